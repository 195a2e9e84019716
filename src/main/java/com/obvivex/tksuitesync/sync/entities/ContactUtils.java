/*
 * Helpers for moving contacts-provider rows into a Contact. getContact loads an existing contact
 * by id, or creates a new one when the id is null or empty. Each fillIn method reads named columns
 * from the cursor's current row and copies a value into the contact only when it is non-empty, so
 * a blank column leaves the existing field unchanged.
 */
package com.obvivex.tksuitesync.sync.entities;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.util.Logger;

public class ContactUtils {

  static final Contact getContact(ContactRepository repository, AbstractTkSuiteAccount account,
      String id) {
    // Either branch can return null, since load returns null whenever the native pointer is 0.
    if (!TextUtils.isEmpty(id)) {
      return repository.load(account, id);
    } else {
      return repository.create(account);
    }
  }

  static void fillInGivenName(final Cursor cursor, final Contact contact) {
    String name = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
    if (!TextUtils.isEmpty(name)) {
      contact.setFirstName(name);
    }

  }

  static void fillInFamilyName(final Cursor cursor, final Contact contact) {
    String name = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
    if (!TextUtils.isEmpty(name)) {
      contact.setLastName(name);
    }

  }

  static void fillInMiddleName(final Cursor cursor, final Contact contact) {
    String name = cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
    if (!TextUtils.isEmpty(name)) {
      contact.setMiddleName(name);
    }

  }

  static void fillInCompany(final Cursor cursor, final Contact contact) {
    String company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
    // Both columns come from one organization row, and the position is read from its title column.
    String position = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
    if (!TextUtils.isEmpty(company)) {
      contact.setCompany(company);
    }
    if (!TextUtils.isEmpty(position)) {
      contact.setPosition(position);
    }
  }
  
  static void fillInBirthday(final Cursor cursor, final Contact contact) {
    String birthday = cursor.getString(cursor.getColumnIndex(Event.START_DATE));
    if (!TextUtils.isEmpty(birthday)) {
      contact.setBirthday(birthday);
    }
  }

  static void fillInTitle(final Cursor cursor, final Contact contact) {
    // The name prefix column feeds the contact title, the same pairing addName uses when writing.
    String title = cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));
    if (!TextUtils.isEmpty(title)) {
      contact.setTitle(title);
    }

  }

  static void fillInNote(final Cursor cursor, final Contact contact) {
    String note = cursor.getString(cursor.getColumnIndex(Note.NOTE));
    if (!TextUtils.isEmpty(note)) {
      // The note text itself is written to the log.
      Logger.log("Filling in note: " + note);
      contact.setNote(note);
    }
  }
}
