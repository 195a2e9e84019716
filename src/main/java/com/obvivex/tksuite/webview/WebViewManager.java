/*
 * Keeps one WebView per account stacked in a single FrameLayout, with at most one made visible,
 * and drives the page by loading javascript: URLs. refreshWebViews builds or reuses views for an
 * account list, selectAccount shows one of them by index, and switchCards records the tab and
 * tells the shown page to display it and restart its timer. currentAccount is an index into
 * webViews, with -1 for none; the currentWebView and currentAccount helpers return null for -1 or
 * a stale index.
 */
package com.obvivex.tksuite.webview;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Vector;

public class WebViewManager {

	/**
	 * Each pair ties an account to its view, in the order of the last accounts array, and that
	 * order is what selection indexes address.
	 */
	private Vector<Pair<Account, WebView>> webViews;
	private int currentAccount;
	private FrameLayout view;
	private WebViewTab webTab;
	private UIJavaScriptInterface uiHandler;

	public WebViewManager(Activity activity) {
		this.webViews = new Vector<Pair<Account, WebView>>();

		this.view = new FrameLayout(activity);
		this.currentAccount = -1;
		this.uiHandler = new UIJavaScriptInterface(this, activity);
	}

	private WebView webViewForAccount(Activity activity, Account acc) {
		for (Pair<Account, WebView> entry : webViews) {
			if (acc.name.equals(entry.first.name)) {
				// A reused view is hidden again, so after a refresh nothing shows until
				// selectAccount picks a view.
				entry.second.setVisibility(View.GONE);
				return entry.second;
			}
		}
		return initWebView(activity, acc);
	}

	public int getCurrentAccount() {
		return currentAccount;
	}

	/**
	 * Views for accounts no longer listed are destroyed, while the others keep their loaded page.
	 * currentAccount keeps its index, so after a change it may refer to another account or lie
	 * past the end.
	 */
	public void refreshWebViews(Activity activity, Account[] accounts) {
		// recreate web view array
		Vector<Pair<Account, WebView>> newWV = new Vector<Pair<Account, WebView>>();
		view.removeAllViews();
		for (Account account : accounts) {
			WebView wv = webViewForAccount(activity, account);
			view.addView(wv);
			newWV.add(new Pair<Account, WebView>(account, wv));
		}
		for (Pair<Account, WebView> entry : webViews) {
			// Views not re-added for the new list are no longer children of the container, which
			// is how the old ones to destroy are found.
			if (view.indexOfChild(entry.second) < 0) {
				entry.second.destroy();
			}
		}
		webViews = newWV;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView initWebView(Activity activity, Account account) {
		WebView web = new WebView(activity);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAllowUniversalAccessFromFileURLs(true);

		web.setWebChromeClient(new WebChromeClient() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
			}
		});

		// adding js interfaces
		web.addJavascriptInterface(new AccountJavaScriptInterface(activity
				.getApplicationContext(), account), "TKSuiteAccount");
		// This one UIJavaScriptInterface instance is shared by every account's view.
		web.addJavascriptInterface(uiHandler, "TKSuiteUI");

		web.setVisibility(View.GONE);
		loadJavaScript(activity, account, web);
		return web;
	}

	public FrameLayout getView() {
		return view;
	}

	private WebView currentWebView() {
		if (currentAccount != -1 && currentAccount < webViews.size())
			return webViews.get(currentAccount).second;
		else
			return null;
	}

	private Account currentAccount() {
		if (currentAccount != -1 && currentAccount < webViews.size())
			return webViews.get(currentAccount).first;
		else
			return null;
	}

	private void loadJavaScript(Activity activity, Account acc, WebView web) {

		web.loadUrl("file:///android_asset/wv/index.html");
	}

	private void loadWebTab() {
		WebView wv = currentWebView();
		if (wv != null && webTab != null) {
		// The tab's index becomes the argument: SENSORS gives javascript:switchCards(1).
		wv.loadUrl("javascript:switchCards(" + webTab.toInteger()
					+ ")");
		}
	}
	
	public void refresh() {
		switchCards(webTab);
	}

	public void switchCards(WebViewTab tab) {
		this.webTab = tab;
		if (currentWebView() != null) {
			if(webTab != null) {
				loadWebTab();
				// The timer is stopped and started again so that it runs with the new tab's index.
				stopTimer();
				startTimer();
			}
		}
	}

	private void unselectCurrent() {
		WebView cur = currentWebView();
		if (cur != null) {
			stopTimer();
			cur.setVisibility(View.GONE);
		}
	}

	private void selectCurrent(Activity activity, int index) {
		WebView cur = currentWebView();
		if (cur != null) {
			view.bringChildToFront(cur);
			cur.setVisibility(View.VISIBLE);
			switchCards(webTab);
			startTimer();
		}
	}

	public Account selectAccount(Activity activity, int accPos) {
		// An index at or past the end falls back to the first view without hiding the previous
		// one. For example, with two views accPos 3 selects index 0; with no views currentAccount
		// becomes 0, nothing shows, and null is returned.
		if (accPos >= webViews.size()) {
			currentAccount = 0;
			selectCurrent(activity, 0);
		} else {
			unselectCurrent();
			currentAccount = accPos;
			selectCurrent(activity, accPos);
		}
		return currentAccount();
	}

	public void startTimer() {
		final WebView cur = currentWebView();
		// isShown() is false while the container is detached or hidden, so no timer starts in the
		// background; stopping has no such check.
		if (cur != null && webTab != null && view.isShown()) {
			cur.loadUrl("javascript:startTimer(" + webTab.toInteger()
					+ ");");
		}
	}

	public void stopTimer() {
		final WebView cur = currentWebView();
		if (cur != null) {
			cur.loadUrl("javascript:stopTimer();");
		}
	}

	public void handleResume(Activity activity) {
		// Reselecting the stored index re-shows the view and reapplies the tab. Before any
		// selection the index is -1, so nothing shows.
		selectAccount(activity, currentAccount);
	}
	
	public void handleBackButton() {
		WebView currentWebView = currentWebView();
		// Only the SENSORS tab passes the press to the page; every other case acts as unhandled
		// and moves the task to the back.
		if(	currentWebView != null && 
			webTab != null && 
			webTab.equals(WebViewTab.SENSORS)) {
						
			currentWebView.loadUrl("javascript:handleBackButton();");			
		} else {
			uiHandler.backButtonHandled(false);
		}
	}

}
