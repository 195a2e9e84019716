/*
 * Single-value observer for call-entry container signals, casting the message's sender to the
 * container type.
 */
package com.obvivex.tksuite.cti;

import com.obvivex.tksuite.cti.util.SignalMessage;
import com.obvivex.tksuite.cti.util.Slot;

public abstract class CtiEntrySlot extends Slot<CtiCallEntryContainer> {
    @Override
    protected CtiCallEntryContainer extractReply(SignalMessage msg) {
        return (CtiCallEntryContainer)msg.reply();
    }
}
