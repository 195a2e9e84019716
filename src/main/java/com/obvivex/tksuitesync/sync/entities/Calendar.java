/*
 * Holds one calendar's name, display name, visibility and sync flag, all fixed at construction,
 * together with a mutable list of its events.
 */
package com.obvivex.tksuitesync.sync.entities;

import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

public class Calendar
{
	/**
	 * Column list for querying the calendars table: id, account name, display name and owner
	 * account.
	 */
	public static final String[] EVENT_PROJECTION = new String[]{
			CalendarContract.Calendars._ID,
			CalendarContract.Calendars.ACCOUNT_NAME,
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
			CalendarContract.Calendars.OWNER_ACCOUNT
	};

	private final String mName;
	private final String mDisplayName;
	private final boolean mVisible;
	private final int mSyncEvents;
	private List<Event> mEvents = new ArrayList<>();

	public Calendar(String mName, String mDisplayName, boolean mVisible, int mSyncEvents)
	{
		this.mName = mName;
		this.mDisplayName = mDisplayName;
		this.mVisible = mVisible;
		this.mSyncEvents = mSyncEvents;
	}

	public List<Event> getmEvents()
	{
		return mEvents;
	}

	/**
	 * Replaces the list reference itself, so later addmEvent calls append to whatever list was
	 * passed in.
	 */
	public void setmEvents(List<Event> mEvents)
	{
		this.mEvents = mEvents;
	}

	public void addmEvent(Event mEvent)
	{
		this.mEvents.add(mEvent);
	}

	public String getmName()
	{
		return mName;
	}

	public String getmDisplayName()
	{
		return mDisplayName;
	}

	public boolean ismVisible()
	{
		return mVisible;
	}

	public int getmSyncEvents()
	{
		return mSyncEvents;
	}
}
