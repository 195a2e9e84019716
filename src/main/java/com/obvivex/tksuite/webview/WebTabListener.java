package com.obvivex.tksuite.webview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.obvivex.tksuite.AbstractTabListener;
import com.obvivex.tksuite.TabManager;

public class WebTabListener extends AbstractTabListener<WebFragment> {
    private WebFragment fragment;
    private final WebViewTab webTab;

    public WebTabListener(TabManager tabManager, Activity activity, String tag, WebViewTab webTab) {
            super(tabManager, activity, tag, WebFragment.class);
            this.webTab = webTab;
    }

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Unless the switch came from the web view, the unselect deferred in onTabUnselected is
		// carried out in this transaction.
		if (!tabManager.comeFromWebView()) {
			tabManager.performDeferredUnselect(ft);
		}

		// Looks up by tag first so that a fragment the FragmentManager already holds is reused.
		if (fragment == null) {
			fragment = (WebFragment) activity.getFragmentManager()
					.findFragmentByTag(tag);
		}

		if (fragment == null) {
			// If not, instantiate and add it to the activity
			fragment = (WebFragment) Fragment.instantiate(activity,
					clazz.getName());
			ft.replace(android.R.id.content, fragment, tag);
		} else {
			// If it exists, simply attach it in order to show it
			ft.attach(fragment);
		}
        		
		// The transaction is not committed yet; if the fragment has no activity, onAttach applies
		// the tab later.
		fragment.switchCards(webTab);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// defer the "real" unselection to the
		// tab manager
		tabManager.deferUnselect(fragment);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
