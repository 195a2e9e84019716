/*
 * Pairs a sender, stored as the reply, with an optional payload; with the one-argument
 * constructor, message() returns null.
 */
package com.obvivex.tksuite.cti.util;

public class SignalMessage {
    Object reply;
    Object msg;

    public SignalMessage(Object reply, Object msg) {
        this.reply = reply;
        this.msg = msg;
    }

    public SignalMessage(Object reply) {
        this.reply = reply;
    }

    public Object reply() {
        return this.reply;
    }

    public Object message() {
        return this.msg;
    }
}
