package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

/**
 * Java wrapper around a native address handle. Every getter and setter forwards to TKSuiteJNI with
 * addressPtr, so no field values are kept on the Java side.
 */
public class Address implements IdObject
{
	/**
	 * Kind codes used by setKind and kind(). AddressUtils maps a work postal type to KIND_BUSINESS
	 * and every other type to KIND_PRIVATE.
	 */
	public static final int KIND_PRIVATE = 0;
	public static final int KIND_BUSINESS = 1;

	private int addressPtr;
	private Contact contact;
	
	public Address(final Contact contact, final int ptr)
	{
		this.contact = contact;
		this.addressPtr = ptr;
	}
	
	/**
	 * Creates a native address that is not attached to any contact, and contact stays null.
	 * Contact.newAddress instead attaches it through addressAddToContact.
	 */
	public Address()
	{
		this.addressPtr = TKSuiteJNI.addressCreate();
	}

	/**
	 * Get the street of this address
	 *
	 * @return
	 */
	public String street()
	{
		return TKSuiteJNI.addressStreet(addressPtr);
	}

	/**
	 * set the street of this address
	 *
	 * @param street
	 */
	public void setStreet(final String street)
	{
		TKSuiteJNI.addressSetStreet(addressPtr, street);
	}

	/**
	 * Get the zip of this address
	 *
	 * @return
	 */
	public String zip()
	{
		return TKSuiteJNI.addressZip(addressPtr);
	}

	/**
	 * Set the zip of this address
	 *
	 * @param zip
	 */
	public void setZip(String zip)
	{
		TKSuiteJNI.addressSetZip(addressPtr, zip);
	}

	/**
	 * Get the city of this address
	 *
	 * @return
	 */
	public String city()
	{
		return TKSuiteJNI.addressCity(addressPtr);
	}

	/**
	 * Set the city of this address
	 *
	 * @param city
	 */
	public void setCity(String city)
	{
		TKSuiteJNI.addressSetCity(addressPtr, city);
	}

	/**
	 * Get the country of this address
	 *
	 * @return
	 */
	public String country()
	{
		return TKSuiteJNI.addressCountry(addressPtr);
	}

	/**
	 * Set the country of this address
	 *
	 * @param country
	 */
	public void setCountry(String country)
	{
		TKSuiteJNI.addressSetCountry(addressPtr, country);
	}

	/**
	 * Get the state of this address
	 *
	 * @return
	 */
	public String province()
	{
		return TKSuiteJNI.addressProvince(addressPtr);
	}

	/**
	 * Set the state of this address
	 *
	 * @param province
	 */
	public void setProvince(String province)
	{
		TKSuiteJNI.addressSetProvince(addressPtr, province);
	}

	/**
	 * Get the description of this address
	 *
	 * @return
	 */
	public String description()
	{
		return TKSuiteJNI.addressDescription(addressPtr);
	}

	/**
	 * Set the description of this address
	 *
	 * @param description
	 */
	public void setDescription(String description)
	{
		TKSuiteJNI.addressSetDescription(addressPtr, description);
	}

	/**
	 * Get the kind of this address (private/business)
	 *
	 * @return
	 */
	public int kind()
	{
		return TKSuiteJNI.addressKind(addressPtr);
	}

	/**
	 * Set the kind of this addres (private/business)
	 *
	 * @param kind
	 */
	public void setKind(int kind)
	{
		TKSuiteJNI.addressSetKind(addressPtr, kind);
	}

	@Override
	public String id()
	{
		return TKSuiteJNI.addressId(addressPtr);
	}
	
    /**
     * Replaces only the Java back-reference; the native address is not moved to another contact.
     */
    void associateWithContact(final Contact contact) {
       this.contact = contact;
    }
	
	/**
	 * Raw native handle, for passing to TKSuiteJNI calls.
	 */
	public int getPtr() {
		return addressPtr;
	}
}
