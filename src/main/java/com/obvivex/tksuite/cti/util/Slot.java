/*
 * Observer for signals whose payload is ignored, passing only the typed sender to the handler, as
 * payload-free emits need.
 */
package com.obvivex.tksuite.cti.util;

import java.util.Observable;
import java.util.Observer;

public abstract class Slot<T> implements Observer {
    @Override
    public void update(Observable obj, Object arg) {
        SignalMessage msg = (SignalMessage) arg;
        handle(extractReply(msg));
    }

    protected abstract T extractReply(SignalMessage msg);

    public abstract void handle(T data);
}
