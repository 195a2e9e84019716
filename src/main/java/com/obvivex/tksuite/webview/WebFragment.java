/*
 * A fragment whose view is the activity's shared web-view container. It forwards tab choice, pause
 * and resume to the activity's WebViewManager. The tab is kept in a field so it can still be
 * applied when the fragment attaches after switchCards was called.
 */
package com.obvivex.tksuite.webview;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvivex.tksuite.TKSuiteActivity;

public class WebFragment extends Fragment {

	private WebViewTab webTab;

	public void switchCards(WebViewTab webTab) {
		this.webTab = webTab;

		TKSuiteActivity tkSuiteActivity = (TKSuiteActivity) getActivity();
		// Before attachment getActivity() returns null, so only the field is set, and onAttach
		// applies the tab later.
		if(tkSuiteActivity!=null) {
			tkSuiteActivity.getWebViewManager().switchCards(webTab);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		((TKSuiteActivity) activity).getWebViewManager().switchCards(this.webTab);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebViewManager wvMgr = ((TKSuiteActivity) getActivity()).getWebViewManager();
		return wvMgr.getView();
	}


	@Override
	public void onPause() {
		((TKSuiteActivity) getActivity()).getWebViewManager().stopTimer();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((TKSuiteActivity) getActivity()).getWebViewManager().handleResume(getActivity());
	}
}
