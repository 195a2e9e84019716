/*
 * Remembers a fragment whose detach is postponed. The next tab selection detaches it inside its
 * own transaction when that fragment is a WebFragment.
 */
package com.obvivex.tksuite;

import android.app.Fragment;
import android.app.FragmentTransaction;

import com.obvivex.tksuite.webview.WebFragment;

public class TabManager {
    private Fragment lastFragment;

    public boolean comeFromWebView() {
        if (null == lastFragment) {
            return false;
        } else {
            // Compares exact class names, so a subclass of WebFragment does not count.
            return lastFragment.getClass().getName().equals(WebFragment.class.getName());
        }
    }

    public void deferUnselect(Fragment f) {
        lastFragment = f;
    }

    public void performDeferredUnselect(FragmentTransaction ft) {
        if (null != lastFragment) {
            ft.detach(lastFragment);
            lastFragment = null;
        }
    }
}
