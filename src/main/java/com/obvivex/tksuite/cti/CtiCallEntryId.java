/*
 * Typed key for call entries; equality and hashing come from the base id.
 */
package com.obvivex.tksuite.cti;

public class CtiCallEntryId extends ClientEntityId<CtiCallEntry> {
    public CtiCallEntryId(String accountId, String uid) {
        super(accountId, uid);
    }
}
