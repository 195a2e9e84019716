package com.obvivex.tksuite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Gives each tab one fragment. It is created on first selection and afterwards only attached and
 * detached, so its state is kept between selections.
 */
public class TabListener<T extends Fragment> extends AbstractTabListener<T> {
    private Fragment fragment;

    public TabListener(TabManager tm, Activity activity, String tag, Class<T> clazz) {
        super(tm, activity, tag, clazz);
    }

    protected Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When leaving a web tab, that fragment's detach was postponed. It is done here, in the
        // same transaction as this tab's attach.
        if (tabManager.comeFromWebView()) {
            tabManager.performDeferredUnselect(ft);
        }
        // Check if the fragment is already initialized
        if (fragment == null) {
            // Looking up by tag reuses a fragment the FragmentManager already holds instead of
            // creating a second one.
            fragment = activity.getFragmentManager().findFragmentByTag(tag);
        }
        if (fragment == null) {
            // If not, instantiate and add it to the activity
            fragment = Fragment.instantiate(activity, clazz.getName());
            // replace removes any fragment already in the content container.
            ft.replace(android.R.id.content, fragment, tag);
        } else {
            // If it exists, simply attach it in order to show it
            ft.attach(fragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            // Detach the fragment, because we're switching away from it
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // User selected the already selected tab. Usually do nothing.
    }
}
