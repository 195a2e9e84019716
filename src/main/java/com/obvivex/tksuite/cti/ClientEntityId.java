/*
 * Identifies an entity by an account id and a uid, with value equality on both parts, so it works
 * as a hash-map key.
 */
package com.obvivex.tksuite.cti;

class ClientEntityId<T extends Entity> implements Entity {
    private String accountId;
    private String uid;

    public ClientEntityId(String accountId, String uid) {
        this.accountId = accountId;
        this.uid = uid;
    }

    /**
     * Splits at the first colon, so "acc:a:b" gives account "acc" and uid "a:b"; a uid with no
     * colon gives an invalid id with both parts empty.
     */
    public ClientEntityId(T entity) {
        // the entity uid has the form "accountId:uid"
        final String uid = entity.getUid();
        int pos = uid.indexOf(':');

        if (pos != -1) {
            this.accountId = uid.substring(0, pos);
            this.uid = uid.substring(pos + 1);
        } else {
            this.accountId = "";
            this.uid = "";
        }
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getUid() {
        return this.uid;
    }

    public String toString() {
        // An invalid id prints as an empty string.
        return this.isValid() ? this.accountId + ":" + this.uid : "";
    }

    public boolean isValid() {
        return !this.accountId.isEmpty();
    }

    public boolean equals(Object obj) {
        try {
            ClientEntityId sobj = (ClientEntityId) obj;
            return this.accountId.equals(sobj.accountId) && this.uid.equals(sobj.uid);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public int hashCode() {
        // Equal ids have equal parts, so their hash sums also match.
        return this.accountId.hashCode() + this.uid.hashCode();
    }

}
