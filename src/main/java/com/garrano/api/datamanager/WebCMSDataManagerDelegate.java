/*
 * One callback per CMS load, naming the finished request and its success.
 */
package com.garrano.api.datamanager;

import com.garrano.api.utils.APIConstant;

public interface WebCMSDataManagerDelegate {
    void finishLoadCMS(boolean ok, APIConstant.REQUEST_TAG tag);
}
