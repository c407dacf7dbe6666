/*
 * Reports a media URL load's success and result, or requests a permission popup.
 */
package com.garrano.exoplayer.controller;

import com.garrano.exoplayer.model.ExoMediaUrl;

public interface LoadMediaUrlCallback {
    void finishLoadMediaUrl(boolean isSuccess, ExoMediaUrl _exoMediaUrl);
    void needShowPermissionPopup();
}
