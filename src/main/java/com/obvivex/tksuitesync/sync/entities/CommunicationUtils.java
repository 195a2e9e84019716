/*
 * Copies phone, email and website rows from an Android contacts cursor into native-backed
 * Communication objects. getCommunication picks the target: it creates a new communication on the
 * contact for an empty id, and otherwise looks one up by id. One fill-in method per data kind then
 * sets the number, type and kind from the cursor's current row. Email and website share setKind.
 */
package com.obvivex.tksuitesync.sync.entities;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obvivex.tksuitesync.util.Logger;

public class CommunicationUtils
{

	static Communication getCommunication(final Contact contact, final String id)
	{
		Communication communication;
		// An empty or null id creates a new communication attached to the contact; otherwise the
		// lookup returns null when no communication has that id.
		if (TextUtils.isEmpty(id))
		{
			Logger.log("Creating new communication");
			communication = contact.newCommunication();
		}
		else
		{
			Logger.log("Getting communication: " + id);
			communication = contact.getCommunicationForId(id);
		}
		return communication;
	}

	static void fillInPhone(final Cursor cursor, final Communication communication)
	{
		final String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		// An empty or null number leaves the communication untouched, including its type and kind.
		if (!TextUtils.isEmpty(phoneNumber))
		{
			communication.setNumber(phoneNumber);

			int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			String phoneCustomType = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

			Logger.log("Filling in phone/type: " + phoneNumber + "/" + phoneType);
			// Home, work, mobile, work mobile, home fax and work fax each map to a type plus a
			// private or business kind. Any other phone type, such as TYPE_OTHER, keeps the number
			// but leaves type and kind as they were.
			if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
			{
				communication.setType(Communication.TYPE_PHONE);
				communication.setKind(Communication.KIND_PRIVATE);
			}
			else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
			{
				communication.setType(Communication.TYPE_PHONE);
				communication.setKind(Communication.KIND_BUSINESS);
			}
			else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
			{
				communication.setType(Communication.TYPE_MOBILE);
				communication.setKind(Communication.KIND_PRIVATE);
			}
			else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
			{
				communication.setType(Communication.TYPE_MOBILE);
				communication.setKind(Communication.KIND_BUSINESS);
			}
			else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME)
			{
				communication.setType(Communication.TYPE_FAX);
				communication.setKind(Communication.KIND_PRIVATE);
			}
			else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
			{
				communication.setType(Communication.TYPE_FAX);
				communication.setKind(Communication.KIND_BUSINESS);
			}
			else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
			{
				// Custom labels are matched by substring. For example, the label "VOIP/B" gives
				// TYPE_SIP and KIND_BUSINESS, while "Pager" gives TYPE_NOTE and KIND_PRIVATE.
				if(phoneCustomType.contains("VOIP")) {
					communication.setType(Communication.TYPE_SIP);
				} else {
					communication.setType(Communication.TYPE_NOTE);
				}
				if(phoneCustomType.contains("/B")) {
					communication.setKind(Communication.KIND_BUSINESS);
				} else {
					communication.setKind(Communication.KIND_PRIVATE);
				}
			}
		}

	}

	static void fillInEmail(final Cursor cursor, final Communication communication)
	{
		// Unlike the phone case, the email address is written even when the column is empty.
		communication.setNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
		communication.setType(Communication.TYPE_EMAIL);

		Logger.log("Filling in email: " + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
		setKind(cursor, communication, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
	}

	static void fillInWebSite(final Cursor cursor, final Communication communication)
	{
		final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
		Logger.log("Filling in website: " + name);
		communication.setNumber(name);
		communication.setType(Communication.TYPE_WEBSITE);
		setKind(cursor, communication, ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOME);
	}

	/**
	 * Maps a type column to a kind: a value equal to typeCode (the home type) gives KIND_PRIVATE,
	 * and every other value gives KIND_BUSINESS. So an email row with TYPE_WORK or TYPE_OTHER
	 * becomes business.
	 */
	private static void setKind(final Cursor cursor, final Communication communication, final String columnName,
			final int typeCode)
	{
		int type = cursor.getInt(cursor.getColumnIndex(columnName));

		Logger.log("Setting communication type: " + typeCode + " for communication with id: " + communication.id());
		if (type == typeCode)
		{
			communication.setKind(Communication.KIND_PRIVATE);
		}
		else
			communication.setKind(Communication.KIND_BUSINESS);
	}
}
