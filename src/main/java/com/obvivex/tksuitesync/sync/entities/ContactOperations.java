/*
 * Queues ContentProviderOperations that create, extend or delete one raw contact in the Android
 * contacts provider for the sync account, and appends each one to a shared BatchOperation instead
 * of applying it. A factory picks the mode. A new contact first queues its raw-contact insert, and
 * later data rows point back at it by batch index. An existing contact stamps each data row with
 * its known raw contact id. The add methods reuse one ContentValues buffer, clear it on entry and
 * queue a data-row insert only when something was filled in, and every URI carries the
 * caller-is-sync-adapter flag.
 */
package com.obvivex.tksuitesync.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.obvivex.tksuitesync.Constants;
import com.obvivex.tksuitesync.sync.BatchOperation;

public class ContactOperations {

  /**
   * Scratch buffer shared by every add method; its content is only valid until the next add call,
   * since each one clears it first.
   */
  private final ContentValues mValues;
  private final BatchOperation mBatchOperation;

  /**
   * True only until this instance queues its first operation, so a yield point can fall only
   * before this contact's first operation and never between its rows.
   */
  private boolean mYield;
  private boolean mIsNewContact;
  private long mRawContactId;
  /**
   * Batch index of this contact's raw-contact insert, which the data rows of a new contact use to
   * get the generated raw contact id.
   */
  private int mBackReference;
  private ContentProviderOperation.Builder mBuilder;

  /**
   * Create a new ContactOperations instance for new contact creation.
   * @param context the Authenticator's context
   * @param accountName the account the contact belongs to
   * @param batchOperation the batch that collects the operations
   */
  public static ContactOperations createNewContact(
      Context context, String sourceID, String accountName, BatchOperation batchOperation) {
    return new ContactOperations(context, sourceID, accountName, batchOperation);
  }

  /**
   * Create a new ContactOperations instance to update an existing contact.
   * @param context the Authenticator's context
   * @param rawContactId the unique Id of the existing record to be updated
   * @param batchOperation the batch that collects the operations
   */
  public static ContactOperations updateExistingContact(
      Context context, long rawContactId, BatchOperation batchOperation) {
    return new ContactOperations(context, rawContactId, batchOperation);
  }

  /**
   * Create a new ContactOperations instance to delete an existing contact.
   * @param rawContactId the unique Id of the existing record to be deleted
   */
  public static ContactOperations deleteExistingContact(
      Context context, long rawContactId, BatchOperation batchOperation) {
    // Deletion is queued right away, so the returned instance needs no further calls.
    ContactOperations ops =  new ContactOperations(context, rawContactId, batchOperation);
    ops.addDeleteOp(rawContactId);
    return ops;
  }

  public ContactOperations(Context context, BatchOperation batchOperation) {
    mValues = new ContentValues();
    mYield = true;
    mBatchOperation = batchOperation;
  }

  // Create a new contact
  public ContactOperations(Context context, String sourceId, String accountName,
      BatchOperation batchOperation) {
    this(context, batchOperation);
    // Read before the raw-contact insert is added, so it equals that insert's index; for example,
    // with three operations already queued it is 3, and every data row of this contact references
    // result 3.
    mBackReference = mBatchOperation.size();
    mIsNewContact = true;
    mValues.put(RawContacts.SOURCE_ID, sourceId);
    mValues.put(RawContacts.ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
    mValues.put(RawContacts.ACCOUNT_NAME, accountName);
    mBuilder =
        newInsertCpo(RawContacts.CONTENT_URI, mYield).withValues(mValues);
    // Cleared so that the data rows that follow do not allow yielding.
    mYield = false;
    mBatchOperation.add(mBuilder.build());
  }

  // Update an existing contact
  public ContactOperations(Context context, long rawContactId, BatchOperation batchOperation) {
    this(context, batchOperation);
    // No raw-contact insert is queued in this mode; data rows get mRawContactId instead of a back
    // reference.
    mIsNewContact = false;
    mRawContactId = rawContactId;
  }

  /**
   * Queues one structured-name row holding only the non-empty parts, with the title stored as the
   * name prefix; if all four are empty, nothing is queued.
   */
  public ContactOperations addName(String given, String family, String mid, String title) {
    mValues.clear();
    if (!TextUtils.isEmpty(given)) {
      mValues.put(StructuredName.GIVEN_NAME, given);
    }
    if (!TextUtils.isEmpty(family)) {
      mValues.put(StructuredName.FAMILY_NAME, family);
    }
    if (!TextUtils.isEmpty(mid)) {
      mValues.put(StructuredName.MIDDLE_NAME, mid);
    }
    if (!TextUtils.isEmpty(title)) {
      mValues.put(StructuredName.PREFIX, title);
    }

    // The MIME type is added only after this check, so it can never make an empty name count as
    // content.
    if (mValues.size() > 0) {
      mValues.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
      addInsertOp();
    }
    return this;
  }

  public ContactOperations addNote(String dataNote) {
    mValues.clear();
    if (!TextUtils.isEmpty(dataNote)) {
      mValues.put(Note.NOTE, dataNote);
    }
    if (mValues.size() > 0) {
      mValues.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
      addInsertOp();
    }
    return this;
  }

  public ContactOperations addPhoto(byte[] photo) {
    mValues.clear();

    // A null or zero-length photo queues nothing.
    if (photo != null && photo.length > 0) {
      mValues.put(Photo.PHOTO, photo);
    }
    if (mValues.size() > 0) {
      mValues.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
      addInsertOp();
    }
    return this;
  }

  /**
   * Company and position share one organization row, and the position is stored as the
   * organization title.
   */
  public ContactOperations addCompany(String dataCompany, String dataPosition) {
    mValues.clear();
    if (!TextUtils.isEmpty(dataCompany)) {
      mValues.put(Organization.COMPANY, dataCompany);
    }
    if (!TextUtils.isEmpty(dataPosition)) {
      mValues.put(Organization.TITLE, dataPosition);
    }
    if (mValues.size() > 0) {
      mValues.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
      addInsertOp();
    }
    return this;
  }

  /**
   * The birthday string is stored unparsed as the start date of a birthday-typed event row.
   */
  public ContactOperations addBirthday(String birthday) {
    mValues.clear();
    if (!TextUtils.isEmpty(birthday)) {
      mValues.put(Event.START_DATE, birthday);
      mValues.put(Event.TYPE, Event.TYPE_BIRTHDAY);
      mValues.put(Event.MIMETYPE, Event.CONTENT_ITEM_TYPE);
      addInsertOp();
    }
    return this;
  }

  /**
   * Maps a communication to one email, phone or website row chosen by its type; a private kind
   * gives the home variant and any other kind gives the work variant, and the stored value is
   * always number(), even for emails and URLs.
   */
  public ContactOperations addCommunication(Communication communication) {
    mValues.clear();
    if (!TextUtils.isEmpty(communication.number())) {
      switch(communication.type()) {
      case Communication.TYPE_EMAIL:
        mValues.put(Email.DATA, communication.number());
        if(communication.kind() == Communication.KIND_PRIVATE) {
          mValues.put(Email.TYPE, Email.TYPE_HOME);
        } else {
          mValues.put(Email.TYPE, Email.TYPE_WORK);
        }
        mValues.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        break;
      case Communication.TYPE_FAX:
        mValues.put(Phone.NUMBER, communication.number());
        if(communication.kind() == Communication.KIND_PRIVATE) {
          mValues.put(Phone.TYPE, Phone.TYPE_FAX_HOME);
        } else {
          mValues.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
        }
        mValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        break;
      case Communication.TYPE_MOBILE:
        mValues.put(Phone.NUMBER, communication.number());
        if(communication.kind() == Communication.KIND_PRIVATE) {
          mValues.put(Phone.TYPE, Phone.TYPE_MOBILE);
        } else {
          mValues.put(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
        }
        mValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        break;
      case Communication.TYPE_WEBSITE:
        mValues.put(Website.URL, communication.number());
        if(communication.kind() == Communication.KIND_PRIVATE) {
          mValues.put(Website.TYPE, Website.TYPE_HOME);
        } else {
          mValues.put(Website.TYPE, Website.TYPE_WORK);
        }
        mValues.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        break;
      case Communication.TYPE_PHONE:
        mValues.put(Phone.NUMBER, communication.number());
        if(communication.kind() == Communication.KIND_PRIVATE) {
          mValues.put(Phone.TYPE, Phone.TYPE_HOME);
        } else {
          mValues.put(Phone.TYPE, Phone.TYPE_WORK);
        }
        mValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        break;
      // Note and SIP entries are both stored as custom-typed phone rows, told apart only by their
      // label.
      case Communication.TYPE_NOTE:
        mValues.put(Phone.NUMBER, communication.number());
        mValues.put(Phone.TYPE, Phone.TYPE_CUSTOM);
        if(communication.kind() == Communication.KIND_PRIVATE) {
          mValues.put(Phone.LABEL, "INFO/P");
        } else {
          mValues.put(Phone.LABEL, "INFO/B");
        }
        mValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        break;
      case Communication.TYPE_SIP:
        mValues.put(Phone.NUMBER, communication.number());
        mValues.put(Phone.TYPE, Phone.TYPE_CUSTOM);
        if(communication.kind() == Communication.KIND_PRIVATE) {
          mValues.put(Phone.LABEL, "VOIP/P");
        } else {
          mValues.put(Phone.LABEL, "VOIP/B");
        }
        mValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        break;
      }
    }
    // The buffer stays empty when the number is empty or the type matches no case, so nothing is
    // queued then.
    if (mValues.size() > 0) {
      mValues.put("data_sync1", communication.id());
      addInsertOp();
    }
    return this;
  }

  public ContactOperations addAddress(Address address) {
    mValues.clear();
    // The MIME type is put first, so the buffer is never empty and an address row is queued even
    // when every address field is blank.
    mValues.put(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
    // Only a business address is stored as a work address; every other kind is stored as home.
    if(address.kind() == Address.KIND_BUSINESS) {
      mValues.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
    } else {
      mValues.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
    }
    if(!TextUtils.isEmpty(address.city())) mValues.put(StructuredPostal.CITY, address.city());
    if(!TextUtils.isEmpty(address.country())) mValues.put(StructuredPostal.COUNTRY, address.country());
    TextUtils.isEmpty(address.description());
    if(!TextUtils.isEmpty(address.province())) mValues.put(StructuredPostal.REGION, address.province());
    if(!TextUtils.isEmpty(address.street())) mValues.put(StructuredPostal.STREET, address.street());
    if(!TextUtils.isEmpty(address.zip())) mValues.put(StructuredPostal.POSTCODE, address.zip());
    mValues.put("data_sync1", address.id());
    if(mValues.size() > 0) addInsertOp();
    return this;
  }

  /**
   * Adds an insert operation into the batch
   */
  private void addInsertOp() {
    // For an existing contact, the row gets the known raw contact id directly.
    if (!mIsNewContact) {
      mValues.put(RawContacts.Data.RAW_CONTACT_ID, mRawContactId);
    }
    mBuilder =
        newInsertCpo(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI), mYield);
    mBuilder.withValues(mValues);
    // For a new contact, the raw contact id is filled in at apply time from the result of the
    // insert at mBackReference.
    if (mIsNewContact) {
      mBuilder.withValueBackReference(Data.RAW_CONTACT_ID, mBackReference);
    }
    mYield = false;
    mBatchOperation.add(mBuilder.build());
  }

  /**
   * Queues two deletes for the same id, first all data rows of the raw contact and then the raw
   * contact row itself; only the first of them may yield.
   */
  private void addDeleteOp(long contactId) {
    mBuilder =
            newDeleteCpo(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI), mYield);
    mBuilder.withSelection(RawContacts.Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(contactId) });
    mYield = false;
    mBatchOperation.add(mBuilder.build());
    
    mBuilder =
            newDeleteCpo(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI), mYield);
    mBuilder.withSelection(RawContacts._ID + "=?", new String[] { String.valueOf(contactId) });
    mBatchOperation.add(mBuilder.build());

  }

  /**
   * Builds an insert whose URI is marked as coming from a sync adapter, with yielding allowed as
   * given.
   */
  public static ContentProviderOperation.Builder newInsertCpo(Uri uri, boolean yield) {
    return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri))
        .withYieldAllowed(yield);
  }
  
  /**
   * Delete counterpart of newInsertCpo; callers add the selection.
   */
  public static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean yield) {
    return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri))
            .withYieldAllowed(yield);
  }

  /**
   * Returns a rebuilt URI with the caller-is-sync-adapter query parameter set to true.
   */
  private static Uri addCallerIsSyncAdapterParameter(Uri uri) {
    return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
        .build();
  }

}
