package com.garrano.modules.applink;

import android.net.Uri;
import android.text.TextUtils;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Poster;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.utils.EnhanceItemClickUtil;

public class AppLinkFactory {

    /**
     * Never null. The content is the link's pid: a live channel starts the player, a subnav opens
     * the catalog on it, anything else opens its detail page. A link without a pid opens nothing.
     */
    public static AppLinkListener createAppLink(Uri uri) {
        final String pid = uri.getQueryParameter("pid");
        final String title = uri.getQueryParameter("title");
        if (TextUtils.isEmpty(pid)) {
            return new AppLinkListener() {
                @Override
                public void openContent() {
                }
            };
        }
        APIConstant.ContentType type = APIUtil.getContentType(pid);
        if (APIConstant.ContentType.LIVE_CHANNEL.equals(type)) {
            return new AppLinkListener() {
                @Override
                public void openContent() {
                    EnhanceItemClickUtil.getInstance().openPlayer(pid);
                }
            };
        }
        if (APIConstant.ContentType.SUBNAV.equals(type)) {
            return new AppLinkListener() {
                @Override
                public void openContent() {
                    EnhanceItemClickUtil.getInstance().openCatalogCarousel(pid);
                }
            };
        }
        return new AppLinkListener() {
            @Override
            public void openContent() {
                // The detail page loads the content by pid; its share and tracking read the title.
                Poster poster = new Poster();
                poster.pid = pid;
                poster.title = title;
                ScreenNavigation.getInstance().openDetailFragment(poster, true);
            }
        };
    }
}
