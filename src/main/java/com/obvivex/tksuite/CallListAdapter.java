/*
 * Shows call-history entries as list rows and supplies the listener through which entries arrive.
 * The listener's add slot appends entries for the current account on the UI thread, and its clear
 * slot empties the list. getView fills each recycled row with date, time, duration, a direction
 * and connection icon, the extension, and the caller; the caller is resolved from the device
 * contacts or from the account's own contact store. Tapping a row that has a number opens a call
 * confirmation dialog once the call permission is confirmed.
 */
package com.obvivex.tksuite;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivex.tksuite.cti.CallEntryDataSlot;
import com.obvivex.tksuite.cti.CtiCallEntry;
import com.obvivex.tksuite.cti.CtiCallEntryContainer;
import com.obvivex.tksuite.cti.CtiCallEntryId;
import com.obvivex.tksuite.cti.CtiContact;
import com.obvivex.tksuite.cti.CtiContactId;
import com.obvivex.tksuite.cti.CtiEntrySlot;
import com.obvivex.tksuite.cti.CtiEventListener;
import com.obvivex.tksuite.pbx.AbstractTkSuiteCtiAccount;
import com.obvivex.tksuitesync.util.DateUtils;

import de.briveno.tksuite.R;

import java.util.ArrayList;

public class CallListAdapter extends ArrayAdapter<CtiCallEntry> {
	/**
	 * Name, company and number to display for a call's peer. The one-argument form leaves company
	 * and number empty.
	 */
	private static class CallerInfo {
		String name, company, number;
		
		public CallerInfo(String name, String company, String number) {
			this.name = name;
			this.company = company;
			this.number = number;
		}
		
		public CallerInfo(String name) {
			this(name, "", "");
		}
	}
	
	/**
	 * Caches a row's child views in the row tag, so recycled rows skip the findViewById lookups.
	 */
	private static class CallEntryHolder {
		ImageView imgIcon;
		TextView caller, caller_company, date, time, duration, number, extension;
	}
	
	private final int resource;
	private final ArrayList<CtiCallEntry> calls;
	/**
	 * Created once in the constructor. CallListFragment passes it to the account when loading, and
	 * its slots feed entries back into this adapter.
	 */
	private final CtiEventListener listener;
	private final Activity activity;
	
	public CallListAdapter(Activity activity, int resource, ArrayList<CtiCallEntry> calls) {
		super(activity, resource, calls);
		this.resource = resource;
		this.calls = calls;
		this.listener = createListener();
		this.activity = activity;
	}
	
	private CallEntryHolder createHolder(View convertView) {
		CallEntryHolder holder = new CallEntryHolder();
		holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
		holder.caller = (TextView) convertView.findViewById(R.id.caller);
		holder.caller_company = (TextView) convertView.findViewById(R.id.caller_company);
		holder.date = (TextView) convertView.findViewById(R.id.date);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.duration = (TextView) convertView.findViewById(R.id.duration);
		holder.number = (TextView) convertView.findViewById(R.id.number);
		holder.extension = (TextView) convertView.findViewById(R.id.extension);
		return holder;
	}
	
	private void displayDate(CallEntryHolder holder, CtiCallEntry entry) {
		holder.date.setText(DateUtils.dateFromDate(entry.getTimestamp()));
		holder.time.setText(DateUtils.timeFromDate(entry.getTimestamp()));
	}
	
	private void displayCallIcon(CallEntryHolder holder, CtiCallEntry entry) {
		// Four icons cover incoming or outgoing, each connected or not. An outgoing call that
		// never connected falls through to the last branch.
		if(entry.getIncoming() && entry.getConnected()) {
			holder.imgIcon.setImageResource(R.drawable.call_1_incoming);
		} else if(entry.getIncoming() && !entry.getConnected()) {
			holder.imgIcon.setImageResource(R.drawable.call_0_incoming);
		} else if(!entry.getIncoming() && entry.getConnected()) {
			holder.imgIcon.setImageResource(R.drawable.call_1_outgoing);
		} else {
			holder.imgIcon.setImageResource(R.drawable.call_0_outgoing);
		}
	}
	
	private void displayDuration(CallEntryHolder holder, CtiCallEntry entry) {
		// A zero duration shows "-": 0 gives "-", while 75 seconds goes through secondsToTime.
		if(entry.getDuration() != 0) {
			holder.duration.setText(DateUtils.secondsToTime(entry.getDuration()));
		} else {
			holder.duration.setText("-");
		}
	}
	
	private void displayCallerAndNumber(CallEntryHolder holder, CtiCallEntry entry) {
		// All three fields are cleared first because rows are recycled. Otherwise an entry without
		// a peer number would keep the previous entry's caller.
		holder.caller.setText("");
		holder.caller_company.setText("");
		holder.number.setText("");
		if (!entry.getPeerNumber().isEmpty()) {
			CallerInfo info = getCallerInfo(entry);
			holder.caller.setText(info.name);
			holder.number.setText(info.number);
			if (info.company != null && !info.company.isEmpty()) {
				holder.caller_company.setVisibility(View.VISIBLE);
				holder.caller_company.setText(info.company);
			} else {
				// INVISIBLE rather than GONE keeps the company's space in the row.
				holder.caller_company.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void displayExtension(CallEntryHolder holder, CtiCallEntry entry) {
		String callerName = entry.getName();
		if (callerName.isEmpty()) {
			// Without a name, the extension is shown by its id, e.g. id 12 gives "#12".
			holder.extension.setText("#" + entry.getExtensionId());
		} else {
			holder.extension.setText(callerName);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CallEntryHolder holder;
		// Only a fresh row is inflated and given a holder. A recycled row reuses the holder stored
		// in its tag.
		if (row == null) {
			LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(resource, parent, false);
			holder = createHolder(row);
			row.setTag(holder);
		} else {
			holder = (CallEntryHolder)row.getTag();
		}
		
		final CtiCallEntry entry = calls.get(position);
		
		displayDate(holder, entry);
		displayDuration(holder, entry);
		displayCallIcon(holder, entry);
		displayCallerAndNumber(holder, entry);
		displayExtension(holder, entry);
		// A new listener is set on every bind because a recycled row now shows a different entry.
		addClickListener(row, entry);
		
		return row;
	}
	
	private void addClickListener(View row, final CtiCallEntry entry) {
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog(entry);
			}
		});
	}
	
	/**
	 * Resolution order: device contacts by phone lookup, then the account's internal contacts if
	 * the entry has a contact id, and otherwise the bare number used as the name, with empty
	 * company and number.
	 */
	private CallerInfo getCallerInfo(CtiCallEntry callEntry) {
		String number = callEntry.getPeerNumber();
		if(number.isEmpty()) {
			return new CallerInfo(callEntry.getPeerNumber());
		}
		
		String name = null;
		String company = "";
		
		// The number is URI-encoded into the path of the phone lookup filter URI.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		
		// Without the contacts permission, the internal contact store is not consulted either.
		if(ContextCompat.checkSelfPermission(getContext(), 
				Manifest.permission.READ_CONTACTS)
				    != PackageManager.PERMISSION_GRANTED) {
			    // If permission is not given, use only the number
			    return new CallerInfo(callEntry.getPeerNumber());
			
		}
		
		ContentResolver contentResolver = getContext().getContentResolver();
		Cursor localCursor = contentResolver.query(uri, new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME, BaseColumns._ID }, null, null, null);
		// Only the first matching contact is used. Its _ID then selects that contact's
		// organization data row.
		if (localCursor.moveToFirst()) {
			name = localCursor.getString(0);
			String[] params = new String[]{ localCursor.getString(1),
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
			Cursor orgCursor = contentResolver.query( 
					ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.CONTACT_ID + " = ? AND " + 
						ContactsContract.Data.MIMETYPE + " = ?", params, null);
			// company stays "" when the contact has no organization row.
			if (orgCursor.moveToFirst()) 
				company = orgCursor.getString( 
					orgCursor.getColumnIndex(
						ContactsContract.CommonDataKinds.Organization.DATA));
			orgCursor.close();
		} 
		localCursor.close();
		
		// name is still empty, try again with internal database
		if(name == null && callEntry.getContactId() != null) {
			AbstractTkSuiteCtiAccount account =
				((TKSuiteApplication) activity.getApplication()).getTkSuiteAccountManager()
					.getAccount(callEntry.getAccount());
			// If the manager no longer knows the entry's account, the name stays unresolved.
			if(account != null) {
				CtiContact contact = account.ctiManager().contacts().getValue(
						new CtiContactId(callEntry.getAccount(), callEntry.getContactId()));
				if(contact != null) {
					name = contact.getFormattedName();
					company = contact.getCompany();
				}
			}
		}
		
		// name could not be found at all, just return number
		if(name == null) {
			// The number becomes the name, and number and company are empty. For 0301234 the
			// caller field shows 0301234 and the number field stays blank.
			return new CallerInfo(callEntry.getPeerNumber());
		}
		return new CallerInfo(name, company, callEntry.getPeerNumber());
	}
	
	private void showCallDialog(CtiCallEntry entry) {
		if(entry.getPeerNumber().isEmpty())
			return;
		
		// Without the call permission, a short toast is shown instead of the dialog.
		if(ContextCompat.checkSelfPermission(getContext(), 
				Manifest.permission.CALL_PHONE)
		    != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(activity, R.string.permission_call_phone_denied, Toast.LENGTH_SHORT).show();
			return;
		}
		
		FragmentManager fm = activity.getFragmentManager();
		// The resolved name equals the number when no contact is found, so the dialog title then
		// shows the number.
		CallDialog callDialog = CallDialog.newInstance(entry.getPeerNumber(), getCallerInfo(entry).name);
		callDialog.show(fm, "calldialog");
	}
	
	private void addEntry(final CtiCallEntry entry) {
		// Entries can arrive from the background load, so the list is changed only on the UI
		// thread. The rows appear at the next data-set notification, such as the sort that follows
		// loading.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				calls.add(entry);
			}
		});
	}
	
	private void clearEntries() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// clear() empties the same list this adapter was built on, and the notify redraws
				// the now empty list.
				clear();
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Events for any other account are ignored. This check needs a current account to exist.
	 */
	private boolean concernsCurrentAccount(CtiCallEntryContainer container) {
		TKSuiteApplication application = (TKSuiteApplication)activity.getApplication();
		return container.getAccountId().equals(application.getTkSuiteAccountManager().getCurrentAccount()
				.getAccountId());
	}
	
	private CtiEventListener createListener() {
		CallEntryDataSlot addSlot = new CallEntryDataSlot() {
			@Override
			public void handle(CtiCallEntryContainer container, CtiCallEntryId key) {
				if(concernsCurrentAccount(container))
					addEntry(container.getValue(key));
			}
		};
		
		CallEntryDataSlot removeSlot = new CallEntryDataSlot() {
			@Override
			public void handle(CtiCallEntryContainer container, CtiCallEntryId key) {
				// Removal of single entries is not handled
			}
		};
		
		CtiEntrySlot clearSlot = new CtiEntrySlot() {
			@Override
			public void handle(CtiCallEntryContainer container) {
				if(concernsCurrentAccount(container))
					clearEntries();
			}
		};
		
		return new CtiEventListener(addSlot, removeSlot, clearSlot);
	}
	
	public CtiEventListener getListener() {
		return this.listener;
	}
	/**
	 * Reads the backing list directly, so the count includes entries added through addEntry.
	 */
	@Override
	public int getCount()
	{
		return calls.size();
	}
}
