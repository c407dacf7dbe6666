/*
 * Declares the callbacks that data managers use to hand results back to their callers. The outer
 * interface covers poster lists, EPG load-more pages and a failure message. Nested interfaces
 * group the callbacks for detail, playback, guide, channel, recording, catalog, geoblocking and
 * voucher work. Most of them pair a success flag with the loaded data, which may be absent when
 * the flag is false.
 */
package com.garrano.api.datamanager;

import com.garrano.api.data.Channel;
import com.garrano.api.data.Genre;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.data.Season;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserContent;
import com.garrano.api.data.Voucher;
import com.garrano.api.utils.APIConstant;

import java.util.List;

public interface ContentDataManagerDelegate {
    void finishLoadData(Poster[] posters, String tag);
    //for load more request of infinite horizontal/vertical adapter
    void finishLoadMoreDataForEPG(Poster[] posters, String tag, APIConstant.DIRECTION direction);
    void failLoadData(String msg);

    /**
     * Callbacks for a content detail screen: rights checks, poster and season data, watchlist and
     * rating changes, and the media URL.
     */
    interface DetailDataManagerDelegate {
        void finishLoadUserContentForCheckRight(boolean success, UserContent userContent);
        void finishLoadUserContentForCheckRightSeries(boolean success, UserContent[] userContents);
        void finishLoadPosterDetail(boolean success, Poster poster);
        void finishLoadSeasons(boolean success, List<Season> seasons);
        void finishLoadSeasonEpisodes(boolean success, Poster[] posters);
        void finishLoadCatchupEpisodes(boolean success, Poster[] catchupEpisodes);
        /**
         * An overload that also names the channel, so results for different channels can be told
         * apart.
         */
        void finishLoadCatchupEpisodes(boolean success, Poster[] catchupEpisodes, String channelId);
        void finishAddOrRemoveToWatchList(boolean success);
        void finishStarRating(boolean success);
        void finishLoadChannelDetail(boolean success, Channel channel);
        void finishLoadBookMarkandStarRating(boolean success, UserContent userContent);
        void finishLoadMediaUrlToShowProgressBar(float position, String mediaUrlString);
        void finishLoadAgeRating(int ageRating);
    }

    /**
     * Playback callbacks. Besides the media URL result, the implementer may be asked to offer the
     * given subscription.
     */
    interface PlayActionDelegate {
        void finishLoadMediaUrl(boolean success, MediaUrl mediaUrl);
        void needDisplayPurchasePopup(Subscription subscription);
    }

    interface TVGuideDelegate {
        /**
         * Gives a page of posters together with the page count and the date it covers.
         */
        void finishLoadPosters(boolean success, Poster[] posters, int pageCount, String date);
    }

    interface ChannelsDelegate {
        void finishLoadChannels(boolean success, Channel[] channels);
    }

    interface RecordedTVDelegate {
        void finishLoadRecordChannels(boolean success, Channel[] channels);
        void finishLoadRecordedDataByAllChannels(boolean success, PosterGenre[] posterGenres);
        /**
         * The channel ID is passed back so the implementer can match the result to its request.
         */
        void finishLoadCatalogDataByChannelWithOrder(boolean success, Poster[] posters, String channelID);
    }

    interface CatalogDataDelegate {
        void finishLoadCatalogDataForAllGenre(boolean success, PosterGenre[] posterGenres);
        void finishLoadCatalogDataForGenre(boolean success, Poster[] posters, String tag);
        void finishLoadCatalogGenres(boolean success, Genre[] Genres);
        /**
         * Echoes the genre and order that were requested along with the posters.
         */
        void finishLoadCatalogDataByGenreWithOrder(boolean success, Poster[] posters, String genreId, String order);
    }

    interface PosterDataDelegate {
        void finishLoadChannelOfPoster(boolean success, Channel channel, Poster poster);
    }

    interface GeoblockDelegate {
        /**
         * Success carries no data. Failure passes along the country code.
         */
        void successLoadCurrentCountryCode();
        void failLoadCurrentCountryCode(String countryCode);
    }

    interface VODViewDelegate {
        /**
         * Takes the same arguments as DetailDataManagerDelegate's series rights callback.
         */
        void finishLoadUserContentForCheckRightSeries(boolean success, UserContent[] userContents);
    }

    interface VoucherDelegate {
        void finishActive(boolean success, Voucher voucher);
    }
}
