/*
 * Stores entities of one kind under account-scoped ids and reports changes through three
 * observable signals, each sending the container itself as sender. setValue keys a value by the
 * container's account id and the value's uid, stores it, then notifies modification observers with
 * that key. Subclasses supply only the id factory.
 */
package com.obvivex.tksuite.cti;

import com.obvivex.tksuite.cti.util.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

abstract class ClientEntityContainer<T extends Entity, U extends ClientEntityId<T>> {
    private String accountId;
    private HashMap<U, T> data;
    private Signal<U> modified;
    private Signal<U> removed;
    private Signal<Void> invalidateCaches;

    public ClientEntityContainer(String accountId) {
        this.accountId = accountId;
        this.data = new HashMap<>();
        this.modified = new Signal<>(this);
        this.removed = new Signal<>(this);
        this.invalidateCaches = new Signal<>(this);
    }

    public boolean isValid() {
        return !this.accountId.isEmpty();
    }

    public List<T> forAccount(String accountId) {
        List<T> result = new ArrayList<>();

        for (U key : this.data.keySet()) {
            // Filters by each key's account id, not by this container's account id; it is a linear
            // scan, and the result order follows the HashMap.
            if (key.getAccountId().equals(accountId)) {
                result.add(data.get(key));
            }
        }

        return result;
    }

    public void setValue(T value) {
        // A value whose uid is already stored replaces the old one, and observers are notified on
        // every call.
        U key = this.createId(this.accountId, value.getUid());
        this.data.put(key, value);
        this.modified.emit(key);
    }

    public T getValue(U key) {
        return this.data.get(key);
    }

    public void registerModificationObserver(Observer observer) {
        this.modified.addObserver(observer);
    }

    public void registerRemovalObserver(Observer observer) {
        this.removed.addObserver(observer);
    }

    public void registerCacheInvalidationObserver(Observer observer) {
        this.invalidateCaches.addObserver(observer);
    }

    public void clearModificationObservers() {
        this.modified.deleteObservers();
    }

    public void clearRemovalObservers() {
        this.removed.deleteObservers();
    }

    public void clearInvalidationObservers() {
        this.invalidateCaches.deleteObservers();
    }

    /**
     * Only invalidation observers learn of a clear, and they run while the data is still present;
     * all observers are dropped afterwards.
     */
    public void clear() {
        this.clearModificationObservers();
        this.clearRemovalObservers();
        this.invalidateCaches.emit();
        this.clearInvalidationObservers();
        this.data.clear();
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void dump() {
        for (Map.Entry<U, T> entry : this.data.entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }
    }

    protected abstract U createId(String accountId, String uid);

}
