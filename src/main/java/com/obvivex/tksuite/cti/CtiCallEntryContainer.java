/*
 * Call-entry container whose factory keys each stored entry with a CtiCallEntryId built from the
 * account id and the entry uid.
 */
package com.obvivex.tksuite.cti;

public class CtiCallEntryContainer extends ClientEntityContainer<CtiCallEntry, CtiCallEntryId> {

    public CtiCallEntryContainer(String accountId) {
        super(accountId);
    }

    @Override
    protected CtiCallEntryId createId(String accountId, String uid) {
        return new CtiCallEntryId(accountId, uid);
    }
}
