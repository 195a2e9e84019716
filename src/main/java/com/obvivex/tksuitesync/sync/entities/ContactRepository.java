/*
 * Loads, creates, saves and deletes contacts through the native TKSuite layer, passing the
 * account's native pointer together with the contact's. load wraps the pointer returned for an id
 * in a Contact and returns null when that pointer is 0. create asks the native side for a new id
 * and then loads it, so it can also return null.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;
import com.obvivex.tksuitesync.util.Logger;

public class ContactRepository extends Repository<NativeObject> {

  @Override
  public void save(NativeObject entity) {
    TKSuiteJNI.contactSave(entity.account().getPtr(), entity.getPtr());
  }
  
  @Override
  public void delete(NativeObject entity) {
    Logger.log("Deleting contact: " + entity.id());
    TKSuiteJNI.contactDelete(entity.account().getPtr(), entity.getPtr());
  }
  
  @Override
  public Contact load(AbstractTkSuiteAccount account, String id) {
    Logger.log("Loading contact: " + id);
    int ptr = TKSuiteJNI.contactCreate(account.getPtr(), id);
    Logger.log("Loaded contact pointer: " + ptr);
    if (ptr == 0)
      return null;

    return new Contact(account, id, ptr);
  }

  @Override
  public Contact create(AbstractTkSuiteAccount account) {
    String id = TKSuiteJNI.contactCreateNew(account.getPtr());
    Logger.log("Created new contact: " + id);
    return load(account, id);
  }
}
