/*
 * Lists the two tabs the web view can show. toInteger gives the index passed to the page's
 * switchCards and startTimer scripts, and toString returns a display name that can differ from the
 * constant, as SENSORS prints "Actors".
 */
package com.obvivex.tksuite.webview;

import de.briveno.tksuite.R;

public enum WebViewTab {
	
	DIVERSIONS(0, "Diversions", R.string.tabtitle_diversions),
	SENSORS(1, "Actors", R.string.tabtitle_actors);
	
	private final int index;
	private final String name;
	private final int titleId;
	
	private WebViewTab(int index, String name, int titleId) {
		this.index = index;
		this.name = name;
		this.titleId = titleId;
	}
	
	public int toInteger() {
		return index;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public int titleId() {
		return titleId;
	}
}
