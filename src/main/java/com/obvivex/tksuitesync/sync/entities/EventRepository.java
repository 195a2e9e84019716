/*
 * Maps repository calls onto native event functions: save and delete pass the owning account's
 * pointer with the event's pointer, and load asks the native side to create an event by ID and
 * wraps the result in an Event.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;
import com.obvivex.tksuitesync.util.Logger;

public class EventRepository extends Repository<NativeObject>
{
	
	public EventRepository()
	{
	}
	
	@Override
	public void save(NativeObject aObject)
	{
		TKSuiteJNI.eventSave(aObject.account().getPtr(), aObject.getPtr());
	}

	@Override
	public void delete(NativeObject aObject)
	{
		Logger.log("Deleting event: " + aObject.id());
		TKSuiteJNI.eventDelete(aObject.account().getPtr(), aObject.getPtr());
	}

	@Override
	public Event load(AbstractTkSuiteAccount aAccount, String aEventID)
	{
		Logger.log("Loading event: " + aEventID);
		int eventPtr = TKSuiteJNI.eventCreate(aAccount.getPtr(), aEventID);
		Logger.log("Loaded event pointer: " + eventPtr);
		// A zero pointer means the native side produced no event, so load returns null and callers
		// must check for it before use.
		if(eventPtr == 0)
		{
			return null;
		}
		return new Event(aAccount, aEventID, eventPtr);
	}

	@Override
	public Event create(AbstractTkSuiteAccount aAccount)
	{
		return null;
	}

}
