package org.androidannotations.api.view;

import android.view.View;

/**
 * Replacement for androidannotations-api 3.3.2's HasViews, which declares View findViewById(int).
 * Since API 26, View.findViewById is a final generic method, so a view group's X_ class can't
 * implement that form; this generic form is implemented by View's own method as it is, and by a
 * fragment's X_ findViewById(int) as before. The rest of the library is used from the jar.
 */
public interface HasViews {

    <T extends View> T findViewById(int id);
}
