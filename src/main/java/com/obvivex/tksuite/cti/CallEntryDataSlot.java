/*
 * Adapts the generic two-value observer to call-entry signals, casting the message's sender to the
 * call-entry container and its payload to the changed entry's id.
 */
package com.obvivex.tksuite.cti;

import com.obvivex.tksuite.cti.util.DataSlot;
import com.obvivex.tksuite.cti.util.SignalMessage;

public abstract class CallEntryDataSlot extends DataSlot<CtiCallEntryContainer, CtiCallEntryId> {

    @Override
    protected CtiCallEntryContainer extractReply(SignalMessage msg) {
        return (CtiCallEntryContainer) msg.reply();
    }

    @Override
    protected CtiCallEntryId extractMessage(SignalMessage msg) {
        return (CtiCallEntryId) msg.message();
    }

    @Override
    public abstract void handle(CtiCallEntryContainer data, CtiCallEntryId key);
}
