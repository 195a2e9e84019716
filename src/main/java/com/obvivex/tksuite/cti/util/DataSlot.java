/*
 * Observer that unpacks a SignalMessage into a typed sender and a typed payload; subclasses define
 * both casts and the handler. An argument that is not a SignalMessage throws ClassCastException.
 */
package com.obvivex.tksuite.cti.util;

import java.util.Observable;
import java.util.Observer;

public abstract class DataSlot<T, U> implements Observer {
    @Override
    public void update(Observable obj, Object arg) {
        SignalMessage msg = (SignalMessage) arg;
        handle(extractReply(msg), extractMessage(msg));
    }

    protected abstract T extractReply(SignalMessage msg);

    protected abstract U extractMessage(SignalMessage msg);

    public abstract void handle(T data, U key);
}
