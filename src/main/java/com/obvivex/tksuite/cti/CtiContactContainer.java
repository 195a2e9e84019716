/*
 * Contact container whose factory keys each stored contact with a CtiContactId built from the
 * account id and the contact uid.
 */
package com.obvivex.tksuite.cti;

public class CtiContactContainer extends ClientEntityContainer<CtiContact, CtiContactId> {
    public CtiContactContainer(String accountId) {
        super(accountId);
    }

    @Override
    protected CtiContactId createId(String accountId, String uid) {
        return new CtiContactId(accountId, uid);
    }
}
