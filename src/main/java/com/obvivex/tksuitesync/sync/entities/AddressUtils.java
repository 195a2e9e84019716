/*
 * Copies postal-address fields from the current row of an Android contacts cursor into a
 * native-backed Address. getAddress picks the target: it creates a new address on the contact when
 * the id is empty, and otherwise looks up an existing one by id. The fill-in helpers then each
 * read their own StructuredPostal column from that row. Each text helper writes only non-empty
 * values, so a blank column leaves the address's existing value in place.
 */
package com.obvivex.tksuitesync.sync.entities;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obvivex.tksuitesync.util.Logger;

public class AddressUtils
{
	/**
	 * True only when the street and formatted-address columns are both non-null and hold equal
	 * text; a null in either column gives false.
	 */
	static boolean capturedAddressBug(final Cursor cursor)
	{
		final int data4Index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
		final int data1Index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);

		String streetName = cursor.getString(data4Index);
		String formattedName = cursor.getString(data1Index);

		if (streetName == null || formattedName == null)
			return false;
		else
			return streetName.equals(formattedName);
	}

	static Address getAddress(final Contact contact, final String id)
	{
		Address address;
		// An empty or null id means the row has no known counterpart, so a fresh address is
		// created and attached to the contact.
		if (TextUtils.isEmpty(id))
		{
			Logger.log("Creating new address");
			address = contact.newAddress();
		}
		else
		{
			Logger.log("Getting address: " + id);
			// Returns null if none of the contact's addresses has this id.
			address = contact.getAddressForId(id);
		}
		return address;
	}

	static void fillInCountry(final Cursor cursor, final Address address)
	{
		final String country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
		if (!TextUtils.isEmpty(country))
		{
			Logger.log("Filling in country: " + country);
			address.setCountry(country);
		}
	}

	static void fillInCity(final Cursor cursor, final Address address)
	{
		final String city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
		if (!TextUtils.isEmpty(city))
		{
			Logger.log("Filling in city: " + city);
			address.setCity(city);
		}
	}

	static void fillInProvince(final Cursor cursor, final Address address)
	{
		final String province = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
		if (!TextUtils.isEmpty(province))
		{
			Logger.log("Filling in province: " + province);
			address.setProvince(province);
		}
	}

	static void fillInStreet(final Cursor cursor, final Address address)
	{
		final String street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
		if (!TextUtils.isEmpty(street))
		{
			Logger.log("Filling in street: " + street);
			address.setStreet(street);
		}
	}

	static void fillInZip(final Cursor cursor, final Address address)
	{
		final String zip = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
		if (!TextUtils.isEmpty(zip))
		{
			Logger.log("Filling in zip: " + zip);
			address.setZip(zip);
		}
	}

	static void fillInType(final Cursor cursor, final Address address)
	{
		String contactAddressTypeStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

		// address.id() is a native call made only for this log line.
		Logger.log("Setting address type: " + contactAddressTypeStr + " for address with id: " + address.id());
		// TYPE is read as a string and compared with the text form of TYPE_WORK. Any other value,
		// including null or empty, falls through to KIND_PRIVATE, so the kind is always set.
		if (!TextUtils.isEmpty(contactAddressTypeStr) && contactAddressTypeStr.equals(String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)))
		{
			address.setKind(Address.KIND_BUSINESS);
		}
		else
			address.setKind(Address.KIND_PRIVATE);
	}
}
