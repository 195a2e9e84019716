/*
 * Holds an account and event id pair as an ObjectDescriptor, without any native calls.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

public class EventDescriptor implements ObjectDescriptor {
  private AbstractTkSuiteAccount account;
  private String id;
  
  public EventDescriptor(AbstractTkSuiteAccount account, String id) {
    this.account = account;
    this.id = id;
  }
  
  @Override
  public String getID() {
    return id;
  }

  @Override
  public AbstractTkSuiteAccount getAccount() {
    return account;
  }
}
