/*
 * Typed key for contacts; equality and hashing come from the base id.
 */
package com.obvivex.tksuite.cti;

public class CtiContactId extends ClientEntityId<CtiContact> {
    public CtiContactId(String accountId, String uid) {
        super(accountId, uid);
    }
}
