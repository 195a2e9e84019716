/*
 * Observable that wraps each emitted value together with its fixed sender; setChanged must come
 * first, because Observable does not notify otherwise.
 */
package com.obvivex.tksuite.cti.util;

import java.util.Observable;

public class Signal<T> extends Observable {
    Object sender;

    public Signal(Object sender) {
        this.sender = sender;
    }

    public void emit(T val) {
        setChanged();
        notifyObservers(new SignalMessage(sender, val));
    }

    public void emit() {
        setChanged();
        notifyObservers(new SignalMessage(sender));
    }
}
