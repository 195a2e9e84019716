/*
 * Value object for one extension of an account. The name, id and account are fixed, while the
 * enabled flag can change and defaults to true with the three-argument constructor. Setting the
 * flag changes only this object; ExtensionArrayAdapter informs the account separately.
 */
package com.obvivex.tksuite;

import com.obvivex.tksuite.pbx.AbstractTkSuiteCtiAccount;

public class Extension {
	private final AbstractTkSuiteCtiAccount account;
	private final String name;
	private boolean enabled;
	private final int id;
	
	public Extension(AbstractTkSuiteCtiAccount account, String name, int id,
			boolean enabled) {
		this.account = account;
		this.name = name;
		this.enabled = enabled;
		this.id = id;
	}
	
	public Extension(AbstractTkSuiteCtiAccount account, String name, int id) {
		this(account, name, id, true);
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getId() {
		return id;
	}

	public AbstractTkSuiteCtiAccount getAccount() {
		return account;
	}
}
