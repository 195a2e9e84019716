/*
 * Account base that adds call-control duties on top of the synchronising account and passes all
 * connection settings straight to its parent. Subclasses list extensions, track which extension
 * numbers are unwatched, switch watching on or off by number, expose their CtiManager, and load
 * the call list given a CtiEventListener.
 */
package com.obvivex.tksuite.pbx;

import com.obvivex.tksuite.Extension;
import com.obvivex.tksuite.cti.CtiEventListener;
import com.obvivex.tksuite.cti.CtiManager;
import com.obvivex.tksuitesync.http.ConnectionStateListener;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.Host;

import java.util.List;
import java.util.Set;

public abstract class AbstractTkSuiteCtiAccount extends AbstractTkSuiteAccount {
    
    public AbstractTkSuiteCtiAccount(String login, String password, String accountId, Host host, ConnectionStateListener connectionStateListener, boolean useSsl, boolean withDatabases) {
        super(login, password, accountId, host, connectionStateListener, useSsl, withDatabases);
    }

    public abstract List<Extension> getExtensions();

    public abstract Set<Integer> getUnwatchedExtensions();

    public abstract void unwatchExtension(int extension);

    public abstract void watchExtension(int extension);

    public abstract CtiManager ctiManager();

    public abstract void loadCallList(CtiEventListener listener);
}
