/*
 * A dialog that lists the currently valid announcements, one row each with a dismiss button. Only
 * the first constructor sizes the window, inflates the layout and builds the rows. The other two
 * only call the superclass, leave the dialog empty and leave mParentFragment null. Dismissing a
 * row records its id through AnnouncementHelper, removes the row, closes the dialog once no rows
 * remain and asks the parent HeaderFragment to refresh its announcement icon. The close icon
 * dismisses the dialog without recording anything.
 */
package com.garrano.customcontrols;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.fragments.HeaderFragment;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Arrays;
import java.util.List;

public class AnnouncementDiaglog extends Dialog {
    /**
     * These fields are static, so every instance shares the size from the most recent
     * initLayoutSize call. initContentView reads them, so initLayoutSize must run first.
     */
    private static int sPopupWidth;
    private static int sPopupHeight;
    HeaderFragment mParentFragment;

    public AnnouncementDiaglog(Context context, HeaderFragment parentFragment) {
        super(context);
        mParentFragment = parentFragment;
        // With a transparent window background, only the inflated layout draws a background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The title feature must be requested before setContentView, which initContentView calls.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initLayoutSize();
        initContentView();
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }


    public AnnouncementDiaglog(Context context, int theme) {
        super(context, theme);
    }

    public AnnouncementDiaglog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initLayoutSize() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // For example, with SCREEN_H 1920 and SCREEN_W 1080, the popup is 1536 high and 864 wide.
        sPopupHeight = Constant.SIZE.SCREEN_H * 80 / 100;
        sPopupWidth = (int) (Constant.SIZE.SCREEN_W * 0.8);
        // On tablets the width is capped at 400 dp in pixels, and the window is anchored to the
        // top. It is offset by half the leftover height so it still sits centred vertically. For
        // example, SCREEN_H 2048 gives a height of 1638 and a y of 205.
        if ("tab".equals(Util.getDevice())) {
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            sPopupWidth = (int) (Math.min(sPopupWidth, Util.convertDPIToPixel(400, OTTApplication.sContext)));
            lp.y = (Constant.SIZE.SCREEN_H - sPopupHeight) / 2;
        }

        lp.width = sPopupWidth;
        lp.height = sPopupHeight;
        getWindow().setAttributes(lp);
    }

    private void initContentView() {
        LayoutInflater inflater = LayoutInflater.from(OTTApplication.sContext);
        View contentView = inflater.inflate(R.layout.custom_annoucement, null);
        setContentView(contentView);
        // The view was inflated with a null parent and has no params of its own. The params are
        // non-null only because setContentView has just attached it with default ones, so this
        // lookup must follow that call.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.width = sPopupWidth;
        params.height = sPopupHeight;
        contentView.setLayoutParams(params);
        TextView title = (TextView) contentView.findViewById(R.id.message_center_title);
        title.setText(MessageUtil.getMessage("message_center_header"));
        ImageView imgView = (ImageView) contentView.findViewById(R.id.message_center_close);
        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                GAFlurryHandler.getInstance().analyticsLogEvent(
                        "Announcements",
                        "Announcements: User clicks on X button", "");
            }
        });
        final LinearLayout msgLit = (LinearLayout) contentView.findViewById(R.id.message_list);
        // Rows follow the order of the filtered array. If no announcement is valid, the dialog
        // opens with an empty list.
        List<CMSAnnoucementLNK> announcementLNKList = Arrays.asList(Util.filterValidAnnoucementLNK(WebCMSDataManager.getInstance().mAnnouncementsLNK));
        for (CMSAnnoucementLNK annouce : announcementLNKList) {
            final View announceItem = inflater.inflate(R.layout.custom_annoucement_item, null);
            TextView txt = (TextView) announceItem.findViewById(R.id.msg_text);
            txt.setText(annouce.description);
            // Held in a final local so the anonymous listener can capture this row's id.
            final String annouceId = annouce.pId;
            Button btnDismiss = (Button) announceItem.findViewById(R.id.btn_dismiss);
            btnDismiss.setText(MessageUtil.getMessage("dismiss"));
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is saved before the row is removed, so the dismissal persists even if
                    // the dialog then closes.
                    AnnouncementHelper.saveDismissAnnoucement(annouceId);
                    msgLit.removeView(announceItem);
                    // Removing the last row closes the whole dialog.
                    if (msgLit.getChildCount() == 0) {
                        dismiss();
                    }
                    // Runs after every dismissal, not just the last, so the parent can recheck its
                    // icon each time.
                    mParentFragment.showAnnoucementIcon();

                }
            });
            msgLit.addView(announceItem);
        }
    }
}
