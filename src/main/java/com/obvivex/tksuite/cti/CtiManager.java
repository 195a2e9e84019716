/*
 * Creates one call-entry container and one contact container, both scoped to the account's id, and
 * hands them out by getter; the same instances are returned each time.
 */
package com.obvivex.tksuite.cti;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

public class CtiManager {
    private CtiCallEntryContainer callEntries;
    private CtiContactContainer contacts;

    public CtiManager(AbstractTkSuiteAccount account) {
        this.callEntries = new CtiCallEntryContainer(account.getAccountId());
        this.contacts = new CtiContactContainer(account.getAccountId());
    }

    public CtiCallEntryContainer callEntries() {
        return this.callEntries;
    }

    public CtiContactContainer contacts() {
        return this.contacts;
    }
}
