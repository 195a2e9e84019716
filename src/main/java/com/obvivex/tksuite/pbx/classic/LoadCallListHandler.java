/*
 * Turns a call-list reply into CTI model updates. Each element of "callerlist" becomes a
 * CtiCallEntry and is stored unless it is marked internal, and each element of "contacts" becomes
 * a CtiContact. Both arrays must be present before either is processed. A malformed element is
 * skipped while the rest continue, and every entry is stamped with the account id.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuite.cti.CtiCallEntry;
import com.obvivex.tksuite.cti.CtiContact;
import com.obvivex.tksuite.cti.CtiManager;
import com.obvivex.tksuitesync.util.DateUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCallListHandler extends ClassicResponseHandler {

	private CtiManager ctiManager;
	private ClassicAccount account;
	
	public LoadCallListHandler(ClassicAccount account, CtiManager ctiManager) {
		this.ctiManager = ctiManager;
		this.account = account;
	}

	/**
	 * Only entries whose "internal" value is 0 or less reach the call-entry cache. The rest are
	 * dropped here.
	 */
	private void processCallEntry(JSONObject jsonCallEntry) {
		try {
			CtiCallEntry entry = callEntryFromJSON(jsonCallEntry);
			
			if(!entry.getInternal()) {
			
			
				ctiManager.callEntries().setValue(entry);
			
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void processContact(JSONObject jsonContact) {
		try {
			CtiContact contact = contactFromJSON(jsonContact);
			
			ctiManager.contacts().setValue(contact);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the picking-up extension as text, e.g. winner 23 gives "23". A winner of -1, or a
	 * missing or non-numeric value, gives an empty string.
	 */
	private static String calculatePickupExtensionId(JSONObject jsonCallEntry) {
		try {
			int winner = jsonCallEntry.getInt("winner");
			if (winner != -1) {
				return Integer.toString(winner);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Every field except contact_id is required; a missing one throws, and processCallEntry then
	 * skips the entry. state is true for any nonzero value, while incoming and internal are true
	 * only for positive values, e.g. incoming -1 is false.
	 */
	private CtiCallEntry callEntryFromJSON(JSONObject jsonCallEntry) throws JSONException {
		String entryId = jsonCallEntry.getString("entry_id");

		String extension = jsonCallEntry.getString("extn");
		Date time = DateUtils.fromString(jsonCallEntry.getString("time"));
		String number = jsonCallEntry.getString("number");
		boolean state = jsonCallEntry.getInt("state") != 0;
		boolean incoming = jsonCallEntry.getInt("incoming") > 0;
		boolean internal = jsonCallEntry.getInt("internal") > 0;
		int duration = jsonCallEntry.getInt("duration");
		String winner = calculatePickupExtensionId(jsonCallEntry);
		String line = jsonCallEntry.getString("line");
		String name = jsonCallEntry.getString("name");
		String contactId = jsonCallEntry.has("contact_id") ? jsonCallEntry.getString("contact_id") : null;

		return new CtiCallEntry(entryId, extension, time, number, state, incoming, internal, duration, winner, line, name, account.getAccountId(), contactId);
	}

	/**
	 * The server's "name" field is the last name and "firstname" is the first name. CtiContact
	 * takes them in last, first order.
	 */
	private CtiContact contactFromJSON(JSONObject jsonContact) throws JSONException {
		String contactId = jsonContact.getString("id");
		String first = jsonContact.getString("firstname");
		String last = jsonContact.getString("name");
		String company = jsonContact.getString("company");

		return new CtiContact(contactId, last, first, company);
	}

	private void processCallEntries(JSONArray callEntries) {
		for (int i = 0; i < callEntries.length(); i++) {

			try {
				JSONObject callEntryJSON = callEntries.getJSONObject(i);
				processCallEntry(callEntryJSON);


			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void processContacts(JSONArray contacts) {
		for (int i = 0; i < contacts.length(); i++) {

			try {
				JSONObject contactJSON = contacts.getJSONObject(i);
				processContact(contactJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Both arrays are fetched before processing starts, so a reply without "contacts" stores no
	 * call entries either and returns false.
	 */
	@Override
	public boolean success(JSONObject result) {
		try {
			JSONArray callEntries = result.getJSONArray("callerlist");
			JSONArray contacts = result.getJSONArray("contacts");

			processCallEntries(callEntries);
			processContacts(contacts);

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

}
