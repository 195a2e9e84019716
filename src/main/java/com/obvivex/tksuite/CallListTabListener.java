/*
 * Tab listener for the call list tab. Selecting the tab defers to the base TabListener.
 * Reselecting it reloads the call list of its fragment, if one exists.
 */
package com.obvivex.tksuite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;

public class CallListTabListener extends TabListener<CallListFragment> {

	public CallListTabListener(TabManager tabManager, Activity activity,String tag) {
		super(tabManager, activity, tag, CallListFragment.class);
	}
	
	private void refresh(FragmentTransaction ft) {
		CallListFragment fragment = (CallListFragment)getFragment();
		// No fragment yet means there is nothing to reload.
		if(fragment != null) {
			fragment.refresh();
		}
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		super.onTabSelected(tab, ft);
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		refresh(ft);
	}
}
