/*
 * Shows one walkthrough page with a title, a subtitle and a header image, all taken from a Page
 * stored in the fragment arguments. newInstance packs the Page into those arguments, and
 * onCreateView reads it back, binds the views through mapXmlLayout, sizes the header for tablet or
 * phone, and loads the remote image with Glide. If that load fails, it falls back to the page's
 * local image. The phone header height is computed once and kept in a static field that every
 * instance shares.
 */
package com.garrano.fragments.walkthrough;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

public class WalkthroughPageFragment extends Fragment {
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private ImageView mHeaderIv;
    private static final String EXTRA_PAGE = "EXTRA_PAGE";
    /**
     * Cached header height, shared by every instance; zero means it has not been computed yet.
     */
    private static int imgHeight;
    private Page mCurrentPage;


    /**
     * Build pages through this factory, because onCreateView expects the Page under EXTRA_PAGE and
     * would fail if the arguments were missing.
     */
    public static WalkthroughPageFragment newInstance(Page page) {
        WalkthroughPageFragment wpf = new WalkthroughPageFragment();
        Bundle params = new Bundle();
        params.putParcelable(EXTRA_PAGE, page);
        wpf.setArguments(params);
        return wpf;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough_page, container, false);
        mCurrentPage = getArguments().getParcelable(EXTRA_PAGE);
        mapXmlLayout(view);
        mTitleTv.setText(mCurrentPage.title);
        mSubTitleTv.setText(mCurrentPage.subTitle);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHeaderIv.getLayoutParams();
        // Tablets fix the header width to half of SCREEN_H, while phones fix its height to the
        // computed ratio height.
        if (Util.isTablet(view.getContext())) {
            lp.width = Constant.SIZE.SCREEN_H / 2;
        } else {
            lp.height = getImgHeight();
        }
        mHeaderIv.requestLayout();
        // These are Glide's decode sizes, not view sizes; on a phone with SCREEN_W 1080 the image
        // is requested at 1080x920.
        int width = Util.isTablet(view.getContext()) ? (Constant.SIZE.SCREEN_H / 2+200) : Constant.SIZE.SCREEN_W;
        int height = Util.isTablet(view.getContext()) ? (Constant.SIZE.SCREEN_W) : getImgHeight();
        Glide.with(this).load(mCurrentPage.imgUrl).override(width, height).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Remote image failed, fall back to the bundled one
                Glide.with(mHeaderIv.getContext()).load(mCurrentPage.localImgUrl).override(Constant.SIZE.SCREEN_W, getImgHeight()).into(mHeaderIv);
                // Returning true keeps Glide's own error handling from replacing the fallback
                // once its load starts.
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets Glide put the loaded drawable into the header view as
                // usual.
                return false;
            }
        }).into(mHeaderIv);
        return view;
    }

    private void mapXmlLayout(View view) {
        mHeaderIv = (ImageView) view.findViewById(R.id.page_header_imgIv);
        mTitleTv = (TextView) view.findViewById(R.id.page_titleTv);
        mSubTitleTv = (TextView) view.findViewById(R.id.page_subtitleTv);
    }

    // Header height keeps a 1080x920 aspect ratio relative to screen width
    private int getImgHeight() {
        // For example, SCREEN_W 720 gives 720*920/1080 = 613 after integer division. If SCREEN_W
        // is still 0, the result stays 0, so it is recomputed on the next call.
        if (imgHeight == 0) {
                imgHeight = ((Constant.SIZE.SCREEN_W * 920) / 1080);
        }
        return imgHeight;
    }
}
