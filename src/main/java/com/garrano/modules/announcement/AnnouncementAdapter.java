/*
 * Binds announcement entries to list rows, each with an optional title, a description, an optional
 * image and an optional button caption. Rows are recycled through a ViewHolder stored as the view
 * tag. For that reason getView sets every visibility and padding on each bind, undoing whatever a
 * previous row left. Images with a gif extension load into a GifWebView, and others load through a
 * NetworkImageView using the shared Volley image loader.
 */
package com.garrano.modules.announcement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garrano.api.data.CMSAnnoucement;
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.customcontrols.GifWebView;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.List;

public class AnnouncementAdapter extends BaseAdapter {
    private List<CMSAnnoucementLNK> mAnnouncements;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Set only by the three-argument constructor and null otherwise.
     */
    private OnButtonClickLister mListener;
    private int mWidthImg;
    private int mHeightImg;

    public AnnouncementAdapter(List<CMSAnnoucementLNK> annoucements, Context cotext) {
        this.mAnnouncements = annoucements;
        this.mContext = cotext;
        mInflater = LayoutInflater.from(mContext);

        // Image width is 90% of the subscription panel width, and the height keeps a 73:41 ratio,
        // both by integer division. For example, a panel width of 800 gives 720, and 720 × 41 / 73
        // gives a height of 404.
        mWidthImg = Constant.SIZE.SUBSCRIPTION_WIDTH * 9 / 10;
        mHeightImg = mWidthImg * 41
                / 73;
    }

    /**
     * Same sizing as the two-argument constructor, plus storing the click listener.
     */
    public AnnouncementAdapter(List<CMSAnnoucementLNK> annoucements, Context cotext,
            OnButtonClickLister listener) {
        this.mAnnouncements = annoucements;
        this.mContext = cotext;
        this.mListener = listener;
        mInflater = LayoutInflater.from(mContext);

        mWidthImg = Constant.SIZE.SUBSCRIPTION_WIDTH * 9 / 10;
        mHeightImg = mWidthImg * 41
                / 73;
    }

    @Override
    public int getCount() {
        return mAnnouncements.size();
    }

    @Override
    public CMSAnnoucementLNK getItem(int pos) {
        return mAnnouncements.get(pos);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the row ID, so IDs do not stay with an entry if the list
        // changes.
        return id;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Views are looked up and image heights fixed only when a new row is inflated. A recycled
        // row reuses the holder from its tag and keeps those heights.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_announcement, parent, false);

            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.announcement_title_item);

            holder.tvDetail = (TextView) view.findViewById(R.id.announcement_detail_item);
            holder.imgItem = (NetworkImageView) view.findViewById(R.id.announcement_img_item);
            holder.gifWebView = (GifWebView)view.findViewById(R.id.gif_annoucement);

            holder.btnItem = (TextView) view.findViewById(R.id.announcement_btn_item);
            holder.mainView = (LinearLayout)view.findViewById(R.id.announcement_main_view);
                            
            holder.imgItem.getLayoutParams().height = mHeightImg;
            holder.gifWebView.getLayoutParams().height = mHeightImg;

            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // Every row gets 20 dp of top padding, and only the last row also gets 20 dp at the
        // bottom. Both cases set padding on each bind because a recycled former last row may be
        // reused in the middle.
        if (pos == getCount() - 1) {
            int padding = Util.convertDpToPixel(20, mContext);
            holder.mainView.setPadding(0, padding, 0, padding);
        } else {
            int padding = Util.convertDpToPixel(20, mContext);
            holder.mainView.setPadding(0, padding, 0, 0);
        }

        final CMSAnnoucementLNK annoucement = getItem(pos);
        // TextUtils.isEmpty treats null and empty alike, so the title is hidden in both cases.
        if (!TextUtils.isEmpty(annoucement.title)) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(annoucement.title);
        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }
        
        holder.tvDetail.setText(annoucement.description);

        if (!TextUtils.isEmpty(annoucement.image)) {
            // The extension comparison ignores case, so a ".GIF" image also goes to the web view
            // and the Volley image view is hidden.
            String imgExtendsion = GifWebView.getImgExtension(annoucement.image);
            if ("gif".equalsIgnoreCase(imgExtendsion)) {
                holder.imgItem.setVisibility(View.GONE);
                holder.gifWebView.setVisibility(View.VISIBLE);
                holder.gifWebView.loadGifImg(annoucement.image);                    
            } else {
                holder.imgItem.setVisibility(View.VISIBLE);
                holder.gifWebView.setVisibility(View.GONE);
                ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
                holder.imgItem.setImageUrl(annoucement.image, loader);                  
            }
        } else {
            // With no image both views are hidden, and the row shows only text.
            holder.imgItem.setVisibility(View.GONE);
            holder.gifWebView.setVisibility(View.GONE);
        }
      
        // The short description serves as the button caption, and without one the button is
        // hidden.
        if (!TextUtils.isEmpty(annoucement.shortDescription)) {
            holder.btnItem.setVisibility(View.VISIBLE);
            holder.btnItem.setText(annoucement.shortDescription);
        } else {
            holder.btnItem.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        private TextView tvTitle;
        private TextView tvDetail;
        private NetworkImageView imgItem;
        private GifWebView gifWebView;
        private TextView btnItem;
        private LinearLayout mainView;
    }
    
    /**
     * Two overloads let a callback receive either announcement type.
     */
    public interface OnButtonClickLister {
        void onClick(CMSAnnoucement annoucement);
        void onClick(CMSAnnoucementLNK annoucement);
    }
}
