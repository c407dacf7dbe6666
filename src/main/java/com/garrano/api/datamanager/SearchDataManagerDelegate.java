/*
 * Callbacks for search: auto-suggest gives a list of posters, a full search an array of models.
 */
package com.garrano.api.datamanager;

import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Poster;

import java.util.List;

public interface SearchDataManagerDelegate {
    void finishAutoSuggestSearch(boolean ok, List<Poster> posters);
    void finishSearch(boolean ok, AbstractModel[] results);
}
