/*
 * Wraps a native contact record held by pointer, reading and writing its fields through
 * TKSuiteJNI. It also hands out Address and Communication wrappers for the contact's children.
 * Children are reached by index or by a linear id search, or are created natively and then
 * attached to this contact. The native record is destroyed when this wrapper is finalized, and
 * each child wrapper holds a reference back to this contact.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

public class Contact extends NativeObject
{
	Contact(final AbstractTkSuiteAccount account, final String corbaString, final int ptr)
	{
		super(account, ptr, corbaString);
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Frees the native contact when the garbage collector finalizes this wrapper.
		TKSuiteJNI.contactDestroy(getPtr());
	}

	public String firstName()
	{
		return TKSuiteJNI.contactFirstName(getPtr());
	}

	public void setFirstName(String firstName)
	{
		// Each setter ignores null, so a missing value never clears an existing field on the
		// native contact.
		if (firstName == null)
			return;

		TKSuiteJNI.contactSetFirstName(getPtr(), firstName);
	}

	public String middleName()
	{
		return TKSuiteJNI.contactMiddleName(getPtr());
	}

	public void setMiddleName(String middleName)
	{
		if (middleName == null)
			return;

		TKSuiteJNI.contactSetMiddleName(getPtr(), middleName);
	}

	public String lastName()
	{
		return TKSuiteJNI.contactLastName(getPtr());
	}

	public void setLastName(String lastName)
	{
		if (lastName == null)
			return;

		TKSuiteJNI.contactSetLastName(getPtr(), lastName);
	}

	public byte[] photo()
	{
		return TKSuiteJNI.contactPhoto(getPtr());
	}

	public void setPhoto(byte[] photo)
	{
		// An empty byte array is skipped as well as null.
		if (photo == null || photo.length == 0)
			return;

		TKSuiteJNI.contactSetPhoto(getPtr(), photo);
	}

	public String birthday()
	{
		return TKSuiteJNI.contactBirthday(getPtr());
	}

	public void setBirthday(String birthday)
	{
		if (birthday == null)
			return;

		TKSuiteJNI.contactSetBirthday(getPtr(), birthday);
	}

	public String title()
	{
		return TKSuiteJNI.contactTitle(getPtr());
	}

	public void setTitle(String title)
	{
		if (title == null)
			return;

		TKSuiteJNI.contactSetTitle(getPtr(), title);
	}

	public String position()
	{
		return TKSuiteJNI.contactPosition(getPtr());
	}

	public void setPosition(String position)
	{
		if (position == null)
			return;

		TKSuiteJNI.contactSetPosition(getPtr(), position);
	}

	public String company()
	{
		return TKSuiteJNI.contactCompany(getPtr());
	}

	public void setCompany(String company)
	{
		if (company == null)
			return;

		TKSuiteJNI.contactSetCompany(getPtr(), company);
	}

	public String note()
	{
		return TKSuiteJNI.contactNote(getPtr());
	}

	public void setNote(String note)
	{
		if (note == null)
			return;

		TKSuiteJNI.contactSetNote(getPtr(), note);
	}

	public int numberOfCommunications()
	{
		return TKSuiteJNI.contactNumberOfCommunications(getPtr());
	}

	public int numberOfAddresses()
	{
		return TKSuiteJNI.contactNumberOfAddresses(getPtr());
	}

	public Communication getCommunication(int index)
	{
		int communicationPtr = TKSuiteJNI.communicationFetch(getPtr(), index);
		// A zero pointer from the native fetch means there is no communication at that index, and
		// the method returns null.
		if (communicationPtr != 0)
			return new Communication(this, communicationPtr);

		return null;
	}

	public Communication getCommunicationForId(String id)
	{
		int countofCommunications = numberOfCommunications();
		// Scans indices in order and returns the first communication whose id equals the given
		// one, or null if none matches or the id is null.
		for (int i = 0; i < countofCommunications; i++)
		{
			Communication com = getCommunication(i);
			if (com.id().equals(id))
				return com;
		}
		return null;
	}

	public Address getAddress(int index)
	{
		int addressPtr = TKSuiteJNI.addressFetch(getPtr(), index);
		if (addressPtr != 0)
			return new Address(this, addressPtr);

		return null;
	}

	public Address getAddressForId(String id)
	{
		int countofAddresses = numberOfAddresses();
		for (int i = 0; i < countofAddresses; i++)
		{
			Address address = getAddress(i);
			if (address.id().equals(id))
				return address;
		}
		return null;
	}

	public Communication newCommunication()
	{
		// Creates the native communication and wraps it with this contact as owner, then links it
		// into the native contact through communicationAddToContact.
		int communicationPtr = TKSuiteJNI.communicationCreate();
		Communication com = new Communication(this, communicationPtr);
		TKSuiteJNI.communicationAddToContact(communicationPtr, getPtr());
		return com;
	}

	public Address newAddress()
	{
		int addressPtr = TKSuiteJNI.addressCreate();
		Address address = new Address(this, addressPtr);
		TKSuiteJNI.addressAddToContact(addressPtr, getPtr());
		return address;
	}

	/**
	 * Whether this contact is marked as deleted
	 *
	 * @return
	 */
	public boolean isDeleted()
	{
		// Any non-zero native flag counts as deleted.
		return TKSuiteJNI.contactIsDeleted(getPtr()) != 0;
	}

	@Override
	public String objectClass()
	{
		// Fixed class tag that identifies this object type as a contact.
		return "contact";
	}

}
