package com.garrano.uuxassets;

public final class R {

    public static final class attr {
        public static final int fontFamilyCustom = 2130771971;
        public static final int fontStyleCustom = 2130772132;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837848;
    }

    public static final class id {
        public static final int bold = 2131689531;
        public static final int italic = 2131689532;
        public static final int normal = 2131689488;
    }

    public static final class string {
        public static final int appFontBold = 2131231000;
        public static final int appFontNormal = 2131231001;
        public static final int app_id = 2131231002;
        public static final int app_name = 2131231003;
        public static final int fontArialBold = 2131231065;
        public static final int fontArialNormal = 2131231066;
        public static final int fontAwesome = 2131231067;
        public static final int fontPromoDesc = 2131231068;
        public static final int fontPromoTitle = 2131231069;
        public static final int fontTelenor = 2131231070;
        public static final int fontTelenorBold = 2131231071;
        public static final int fontTelenorIcon = 2131231072;
        public static final int fontTogether = 2131231073;
        public static final int font_App_Bold = 2131231074;
        public static final int font_App_Bold_Italic = 2131231075;
        public static final int font_App_Italic = 2131231076;
        public static final int font_App_Light = 2131231077;
        public static final int font_App_Light_Italic = 2131231078;
        public static final int font_App_Medium = 2131231079;
        public static final int font_App_Medium_Italic = 2131231080;
        public static final int font_App_Normal = 2131231081;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492870;
        public static final int AppTheme = 2131492916;
        public static final int text_bold = 2131493286;
        public static final int text_italic = 2131493287;
        public static final int text_normal = 2131493288;
    }

    public static final class styleable {
        public static final int ButtonCustom_fontFamilyCustom = 0;
        public static final int[] ButtonCustom = {2130771971};
        public static final int EditTextCustom_fontFamilyCustom = 0;
        public static final int[] EditTextCustom = {2130771971};
        public static final int TextViewCustom_fontFamilyCustom = 0;
        public static final int TextViewCustom_fontStyleCustom = 1;
        public static final int[] TextViewCustom = {2130771971, 2130772132};
    }
}
