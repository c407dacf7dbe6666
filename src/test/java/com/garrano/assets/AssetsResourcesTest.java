/*
 * Checks under Robolectric that the assets library's resource ids equal the app's ids for the same
 * names, and that TextViewCustom takes its typeface from the custom XML attributes. A font-family
 * attribute must yield the very Typeface object the shared FontManager returns for that asset
 * path. A font-style attribute of "bold" must yield a bold style.
 */
package com.garrano.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Typeface;

import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.assets.utils.FontManager;
import com.garrano.uuxassets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsResourcesTest {

    @Test
    public void committedIdsMatchTheResourceTable() {
        // Each pair reads the same resource name from the library's R and from the app's R, so any
        // id that differs between the two tables fails here.
        assertEquals(R.attr.fontFamilyCustom, com.talrimex.mytv.R.attr.fontFamilyCustom);
        assertEquals(R.attr.fontStyleCustom, com.talrimex.mytv.R.attr.fontStyleCustom);
        assertEquals(R.drawable.ic_launcher, com.talrimex.mytv.R.drawable.ic_launcher);
        assertEquals(R.id.bold, com.talrimex.mytv.R.id.bold);
        assertEquals(R.string.font_App_Normal, com.talrimex.mytv.R.string.font_App_Normal);
        assertEquals(R.style.text_bold, com.talrimex.mytv.R.style.text_bold);
        assertEquals(R.style.AppTheme, com.talrimex.mytv.R.style.AppTheme);
    }

    @Test
    public void textViewCustomReadsItsFontAndStyleFromXml() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewCustom withFont = new TextViewCustom(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontFamilyCustom, "@string/font_App_Bold")
                .build());
        // Guards against a false pass: if both the view and the manager fell back to the default
        // typeface, the identity check below would still hold.
        Typeface assetFont = FontManager.sharedInstance(activity).getFont("fonts/bold.ttf");
        assertNotSame(Typeface.DEFAULT, assetFont);
        // assertSame rather than assertEquals, so the view must reuse the manager's cached
        // instance and not load its own copy.
        assertSame(assetFont, withFont.getTypeface());

        TextViewCustom withStyle = new TextViewCustom(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontStyleCustom, "bold")
                .build());
        assertEquals(Typeface.BOLD, withStyle.getTypeface().getStyle());
    }
}
