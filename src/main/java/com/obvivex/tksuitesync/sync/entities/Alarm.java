package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

/**
 * Wraps a native alarm handle and keeps a reference to the owning event for getEvent.
 */
public class Alarm implements IdObject
{
	private Event event;
	private int alarmPtr;

	Alarm(Event event, int ptr)
	{
		this.event = event;
		this.alarmPtr = ptr;
	}

	/**
	 * Get the alarm id
	 *
	 * @return
	 */
	@Override
	public String id()
	{
		return TKSuiteJNI.alarmId(alarmPtr);
	}
	
	/**
	 * Get the minutes of the alarm
	 * @return
	 */

	public String getMinutes()
	{
		String alarmRes = null;
		// Only alarms with start() == 1 get a value; all others return null. The trigger is
		// negated and divided by 60 with integer division: -900 gives "15" and -90 gives "1".
		if(start() == 1) {
			int alarm = trigger();
			alarmRes = Integer.toString(alarm * -1 / 60);
		}
		return alarmRes;
	}

	/**
	 * Get the start of the alarm
	 * @return
	 */
	private int start()
	{
		return TKSuiteJNI.alarmStart(alarmPtr);
	}
	
	/**
	 * Get the trigger of the alarm
	 * @return
	 */
	private int trigger()
	{
		return TKSuiteJNI.alarmTrigger(alarmPtr);
	}
	
	/**
	 * get id of the user the alarm is for
	 * @return
	 */
	public String userId()
	{
		return TKSuiteJNI.alarmUserId(alarmPtr);
	}

	/**
	 * Get an reference of the event
	 * @return
	 */
	public Event getEvent()
	{
		return event;
	}
}
