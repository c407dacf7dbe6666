package com.garrano.modules.applink;

/**
 * An app link (a shared link or a deep link into the app) that opens the content it points to.
 */
public interface AppLinkListener {

    void openContent();
}
