/*
 * Holds one call-list entry: uid, owning extension, timestamp, peer number, connected, incoming
 * and internal flags, duration, pickup extension, line number, name, account and contact id. All
 * fields are private and set once by the constructor; there are only getters and no setters.
 */
package com.obvivex.tksuite.cti;

import java.util.Date;

public class CtiCallEntry implements Entity {
    private String uid;
    private String extensionId;
    private Date timestamp;
    private String peerNumber;
    private boolean connected;
    private boolean incoming;
    private boolean internal;
    private int duration;
    private String pickupExtensionId;

    private String lineNumber;
    private String name;
    private String account;

    private String contactId;

    /**
     * Arguments are stored as given, with no null or range checks, so the argument order must
     * follow the field list.
     */
    public CtiCallEntry(String uid, String extensionId, Date timestamp, String peerNumber, boolean connected, boolean incoming, boolean internal, int duration, String pickupExtensionId, String lineNumber, String name, String account, String contactId) {
        this.uid = uid;
        this.extensionId = extensionId;
        this.timestamp = timestamp;
        this.peerNumber = peerNumber;
        this.connected = connected;
        this.incoming = incoming;
        this.internal = internal;
        this.duration = duration;
        this.pickupExtensionId = pickupExtensionId;
        this.lineNumber = lineNumber;
        this.name = name;
        this.account = account;
        this.contactId = contactId;
    }

    /**
     * Containers pass this uid to createId as the per-account half of the key, so two entries with
     * the same uid replace each other in one container.
     */
    public String getUid() {
        return this.uid;
    }

    public String getExtensionId() {
        return this.extensionId;
    }

    public Date getTimestamp() {
        // Returns the stored Date object itself, not a copy.
        return this.timestamp;
    }

    public String getPeerNumber() {
        return this.peerNumber;
    }

    public boolean getConnected() {
        return this.connected;
    }

    public boolean getIncoming() {
        return this.incoming;
    }

    public boolean getInternal() {
        return this.internal;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getPickupExtensionId() {
        return this.pickupExtensionId;
    }

    public String getLineNumber() {
        return this.lineNumber;
    }

    public String getName() {
        return this.name;
    }

    public String getAccount() {
        return this.account;
    }

    public String getContactId() {
        return this.contactId;
    }
}
