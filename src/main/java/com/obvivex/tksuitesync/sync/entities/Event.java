/*
 * Wraps a native TKSuite calendar event behind a pointer, reads each field through a JNI call on
 * demand and frees the native event when the object is finalized. Start and end dates are parsed
 * from native strings and raise ContentException naming the field when parsing gives null. The
 * recurrence getters feed getAndroidRRule, which turns the native rule code, count or end date,
 * weekday mask and interval into an Android RRULE string. calID is the only state held in Java and
 * is never passed to the native side.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;
import com.obvivex.tksuitesync.util.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class Event extends NativeObject {
  
  private static final String RECURRENCE_DAILY = "DAILY";
  private static final String RECURRENCE_WEEKLY = "WEEKLY";
  private static final String RECURRENCE_MONTHLY = "MONTHLY";
  private static final String RECURRENCE_YEARLY = "YEARLY";
  private long calID;
  
  /**
   * Maps weekday index to RRULE day code; getAndroidRRule reads it with bit indexes 0 to 6.
   */
  private static final Map<Integer, String> recurrenceDays;
  static {
    Map<Integer, String> aMap = new HashMap<>();
    aMap.put(0, "MO");
    aMap.put(1, "TU");
    aMap.put(2, "WE");
    aMap.put(3, "TH");
    aMap.put(4, "FR");
    aMap.put(5, "SA");
    aMap.put(6, "SU");
    recurrenceDays = Collections.unmodifiableMap(aMap);
  }
  
  Event(AbstractTkSuiteAccount account, String id, int ptr) {
    super(account, ptr, id);
  }

  @Override
  protected void finalize() throws Throwable {
    TKSuiteJNI.eventDestroy(getPtr());
  }
  
  public String summary() {
    return TKSuiteJNI.eventSummary(getPtr());
  }
  
  public String location() {
    return TKSuiteJNI.eventLocation(getPtr());
  }
  
  public String description() {
    return TKSuiteJNI.eventDescription(getPtr());
  }
  
  public Date startDate() throws ContentException {
    Date date = DateUtils.fromString(TKSuiteJNI.eventStartDate(getPtr()));
    if (date == null)
      throw new ContentException("startDate");
    
    return date;
  }
  
  public Date endDate() throws ContentException {
    Date date = DateUtils.fromString(TKSuiteJNI.eventEndDate(getPtr()));
    if (date == null)
      throw new ContentException("endDate");
      
    return date;
  }
  
  public long getCalID() {
    return calID;
  }

  public void setCalID(long calID) {
    this.calID = calID;
  }

  public String folderId() {
    return TKSuiteJNI.eventFolderId(getPtr());
  }

  public boolean isDeleted() {
    return TKSuiteJNI.eventIsDeleted(getPtr()) != 0;
  }
  
  /**
   * Returns null when the event has no folder id; folderId() is called twice here, and each call
   * goes to the native side.
   */
  public Folder getFolder() {
    return (folderId() != null) ? new Folder(new FolderDescriptor(account, folderId())) : null;
  }
  
  public String getAndroidRRule() {
    // A non-recurring event returns null rather than an empty rule.
    if(!isRecurring()) return null;
    StringBuilder sb = new StringBuilder();
    sb.append("FREQ=" + recurrenceRule());
    int count = recurrenceCount();
    // A count of -1 means no count, so the end date is tried instead; a count is written one
    // higher, for example a native 2 becomes COUNT=3, and when neither a count nor an end date
    // exists the rule has no limit.
    if(count != -1) {
      sb.append(";COUNT=" + (count + 1));
    } else {
      java.util.Calendar c = recurrenceEndDate();
      if(c != null) {
        // UNTIL is laid out as yyyyMMdd, then T, then HHmmss, taken from the calendar's local
        // fields with no zone suffix; Calendar months start at 0, hence the +1.
        sb.append(";UNTIL=" + 
                  String.format("%04d", c.get(java.util.Calendar.YEAR)) +
                  String.format("%02d", c.get(java.util.Calendar.MONTH) + 1) +
                  String.format("%02d", c.get(java.util.Calendar.DAY_OF_MONTH)) + "T" + 
                  String.format("%02d", c.get(java.util.Calendar.HOUR_OF_DAY)) +
                  String.format("%02d", c.get(java.util.Calendar.MINUTE)) +
                  String.format("%02d", c.get(java.util.Calendar.SECOND)));
      }
    }
    if(recurrenceRule() == RECURRENCE_WEEKLY) {
      int mask = recurrenceDayMask();
      StringBuilder dayList = new StringBuilder();
      // one bit per weekday, lowest bit is Monday
      for(int i = 0; i < 7; i++) {
        // A bit is set when shifting right and back left loses it; for mask 5 (binary 101) this
        // yields MO and then WE, giving BYDAY=MO,WE.
        int shifted = mask >> 1;
        if((shifted << 1) != mask) {
          if(dayList.length() > 0) {
            dayList.append(",");
          }
          dayList.append(recurrenceDays.get(i));
        }
        mask = shifted;
      }
      sb.append(";BYDAY=" + dayList.toString());
    }
    sb.append(";INTERVAL=" + recurrenceInterval());
    return sb.toString();
  }
  
  public String recurrenceRule() {
    // Native codes 1 to 4 map to the frequency constants, and any other code means the event does
    // not recur.
    switch(TKSuiteJNI.eventRecurrenceRule(getPtr())) {
    case 1:
      return RECURRENCE_DAILY;
    case 2:
      return RECURRENCE_WEEKLY;
    case 3:
      return RECURRENCE_MONTHLY;
    case 4:
      return RECURRENCE_YEARLY;
    default:
      return null;
    }
  }
  
  public boolean isRecurring() {
    return recurrenceRule() != null;
  }
  
  public int recurrenceCount() {
    return TKSuiteJNI.eventRecurrenceCount(getPtr());
  }
  
  public java.util.Calendar recurrenceEndDate() {
    java.util.Calendar cal = new GregorianCalendar();
    String time = TKSuiteJNI.eventRecurrenceEndDate(getPtr());
    // An empty native string means there is no end date, which is reported as null.
    if(!time.isEmpty()) {
      cal.setTime(DateUtils.fromString(time));
    } else {
      return null;
    }
    return cal;
  }
  
  public int recurrenceInterval() {
    return TKSuiteJNI.eventRecurrenceInterval(getPtr());
  }

  public int recurrenceDayMask() {
    return TKSuiteJNI.eventRecurrenceDayMask(getPtr());
  }

  public int numberOfAlarms() {
    return TKSuiteJNI.eventNumberOfAlarms(getPtr());
  }
  
  public Alarm getAlarm(int n) {
    int ptr = TKSuiteJNI.alarmFetch(getPtr(), n);
    // A 0 pointer for alarm n gives null.
    return (ptr != 0) ? new Alarm(this, ptr) : null;
  }
  
  @Override
  public String objectClass() {
    return "event";
  }
  
  /**
   * Inner class, so each instance is tied to an enclosing Event; it carries only the failing field
   * name and no message.
   */
  public class ContentException extends Exception {
    private String fieldName;
    public ContentException(String field) {
      super();
      this.fieldName = field;
    }
    
    public String getField() {
      return fieldName;
    }
  }
}
