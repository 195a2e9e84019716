package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

/**
 * Native-backed communication entry of a contact: phone, mobile, email, website, fax, note or SIP.
 * All values live behind communicationPtr.
 */
public class Communication implements IdObject
{
	public static final int KIND_PRIVATE = 0;
	public static final int KIND_BUSINESS = 1;

	/**
	 * Type codes stored by setType. CommunicationUtils maps Android phone, email and website types
	 * onto these.
	 */
	public static final int TYPE_PHONE = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_EMAIL = 2;
	public static final int TYPE_WEBSITE = 3;
	public static final int TYPE_FAX = 4;
	public static final int TYPE_NOTE = 5;
	public static final int TYPE_SIP = 6;

	private int communicationPtr;
	private Contact contact;
	
	/**
	 * Package-private. Instances come from Contact.getCommunication or Contact.newCommunication.
	 */
	Communication(final Contact contact, final int ptr) {
	   this.contact = contact;
	   this.communicationPtr = ptr;
	}
	
	/**
	 * Get the phone number of this communication
	 * 
	 * @return
	 */
	public String number() {
		return TKSuiteJNI.communicationNumber(this.communicationPtr);
	}
	
	/**
	 * Set the number of this communication
	 * 
	 * @param number
	 */
	public void setNumber(String number)
	{
		TKSuiteJNI.communicationSetNumber(this.communicationPtr, number);
	}
	
    /**
     * Get the real phone number of this communication
     *
     * @return
     */
    public String realNumber() {
        return TKSuiteJNI.communicationRealNumber(this.communicationPtr);
    }

    /**
     * Set the real number of this communication
     *
     * @param number
     */
    public void setRealNumber(String number)
    {
        TKSuiteJNI.communicationSetRealNumber(this.communicationPtr, number);
    }
	
	/**
	 * Get the CommuncationType of this Communcation (TYPE_PHONE, TYPE_MOBILE, etc)
	 * 
	 * @return
	 */
	public int type() {
		return TKSuiteJNI.communicationType(this.communicationPtr);
	}

	/**
	 * Get the CommunicationKind of this communication (KIND_BUSINESS or KIND_PRIVATE)
	 * 
	 * @return
	 */
	public int kind() {
		return TKSuiteJNI.communicationKind(this.communicationPtr);
	}
	
	/**
	 * Set the CommunicationType of this communication (TYPE_PHONE, TYPE_FAX, etc)
	 * 
	 * @param type
	 */
	public void setType(int type)
	{
		TKSuiteJNI.communicationSetType(this.communicationPtr, type);
	}
	
	/**
	 * Set the CommunicationKind of this communication (KIND_BUSINESS or KIND_PRIVATE)
	 * 
	 * @param kind
	 */
	public void setKind(int kind) {
		TKSuiteJNI.communicationSetKind(this.communicationPtr, kind);
	}

    public int getPtr()
    {
        return communicationPtr;
    }
    
	/**
	 * Updates only the Java back-reference, not the native ownership.
	 */
	void associateWithContact(final Contact contact)
	{
	   this.contact = contact;
	}

	@Override
	public String id() {
		return TKSuiteJNI.communicationId(this.communicationPtr);
	}
}
