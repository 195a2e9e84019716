/*
 * List fragment that shows the current account's call history. Each attach creates a fresh
 * CallListAdapter. A refresh loads the call list on a background task that pushes entries through
 * the adapter's listener, then sorts the rows newest first and restores the scroll state saved in
 * onPause. A refresh runs on every resume and can also be triggered from outside.
 */
package com.obvivex.tksuite;

import android.app.Activity;
import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvivex.tksuite.cti.CtiCallEntry;
import com.obvivex.tksuite.pbx.AbstractTkSuiteCtiAccount;

import de.briveno.tksuite.R;

import java.util.ArrayList;
import java.util.Comparator;

public class CallListFragment extends ListFragment {
	private CallListAdapter adapter;
	private Parcelable listState;
	
	private void initAdapter(Activity activity) {
		adapter = new CallListAdapter(activity,R.layout.calllistview_item_row,new ArrayList<CtiCallEntry>());
	}
	
	private void fetchCallList(final AbstractTkSuiteCtiAccount account) {
		if(account == null)
			return;
		// loadCallList runs off the UI thread. Entries reach the adapter through its listener,
		// which posts each addition to the UI thread.
		new AsyncTask<Integer,Integer,Integer>(){
			@Override
			protected Integer doInBackground(Integer... params){
				account.loadCallList(adapter.getListener());
				return 0;
			}
			@Override
			protected void onPostExecute(Integer result){
				onRefreshedCallList();
			}
		}.execute(0);
	}
	
	public synchronized void refresh() {
		Activity activity = getActivity();
		// A detached fragment has no activity to reach the account manager through, so nothing is
		// loaded.
		if(activity != null) {
			TkSuiteAccountManager manager = ((TKSuiteApplication) activity.getApplication()).getTkSuiteAccountManager();
			fetchCallList(manager.getCurrentAccount());
		}
	}
	
	private void onRefreshedCallList() {
		try {
			if(adapter != null) {
				// Comparing obj2 to obj1 gives newest first: timestamps 10 and 20 sort to 20, then
				// 10. Sorting also notifies the list, so appended rows become visible.
				adapter.sort(new Comparator<CtiCallEntry>(){
					@Override
					public int compare(CtiCallEntry obj1,CtiCallEntry obj2) {
						return obj2.getTimestamp().compareTo(obj1.getTimestamp());
					}
				});
			}
			// Brings back the scroll position saved in onPause once the refreshed rows are in
			// place.
			if(this.listState != null && getListView() != null)
				getListView().onRestoreInstanceState(this.listState);
		} catch(IllegalStateException e) {
			// getListView() throws if the content view is not created
		}
	}

	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The adapter must exist before onCreateView hands it to the list.
		initAdapter(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setListAdapter(adapter);
		return view;
	}
	
	@Override
	public void onPause() {
		// Saved here and restored after the refresh that the next onResume starts.
		this.listState = getListView().onSaveInstanceState();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
}
