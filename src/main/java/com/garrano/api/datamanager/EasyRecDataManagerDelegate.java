/*
 * Callbacks for EasyRec results: a view action's rating, and poster arrays for recommendations,
 * most-viewed and related items.
 */
package com.garrano.api.datamanager;

import com.garrano.api.data.Poster;

public interface EasyRecDataManagerDelegate {
    void finishGetViewAction(boolean ok, float rating);
    void finishGetRecommendationsForUser(boolean ok, Poster[] posters);
    void finishGetMostViewedItems(boolean ok, Poster[] posters);
    void finishGetRelatedItems(boolean ok, Poster[] posters);
}
