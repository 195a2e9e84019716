/*
 * Shared base for action bar tab listeners. It holds the tab manager, the hosting activity, the
 * tab's tag and the fragment class, all four fixed at construction for subclasses to use.
 */
package com.obvivex.tksuite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;

public abstract class AbstractTabListener<T extends Fragment> implements ActionBar.TabListener {
	protected final TabManager tabManager;
	protected final Activity activity;
	protected final String tag;
	protected final Class<T> clazz;
	
	public AbstractTabListener(TabManager tabManager, Activity activity, String tag, Class<T> clazz) {
		this.tabManager = tabManager;
		this.activity = activity;
		this.tag = tag;
		this.clazz = clazz;
	}
}
