/*
 * Bundles three observers that match a container's three signals: one for modified entries, one
 * for removed entries, and one for cache invalidation. It is passed to loadCallList and only
 * stores and returns them.
 */
package com.obvivex.tksuite.cti;

public class CtiEventListener {
    CallEntryDataSlot modifiedObserver;
    CallEntryDataSlot removedObserver;
    CtiEntrySlot invalidateObserver;

    public CtiEventListener(CallEntryDataSlot modifiedObserver, CallEntryDataSlot removedObserver, CtiEntrySlot invalidateObserver) {
        this.modifiedObserver = modifiedObserver;
        this.removedObserver = removedObserver;
        this.invalidateObserver = invalidateObserver;
    }
    public CallEntryDataSlot modifiedObserver() {
        return this.modifiedObserver;
    }
    public CallEntryDataSlot removedObserver() {
        return this.removedObserver;
    }
    public CtiEntrySlot invalidateObserver() {
        return this.invalidateObserver;
    }
}
