/*
 * Screen listing the current account's extensions sorted by id, each with a checkbox that controls
 * watching. onCreate builds the list once and hands it to ExtensionArrayAdapter, which toggles
 * these same Extension objects.
 */
package com.obvivex.tksuite;

import android.app.ListActivity;
import android.os.Bundle;

import com.obvivex.tksuite.pbx.AbstractTkSuiteCtiAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExtensionsActivity extends ListActivity {

	private List<Extension> extensions;
	
	private List<Extension> getExtensions(Collection<AbstractTkSuiteCtiAccount> accounts) {
		List<Extension> result = new ArrayList<Extension>();
		TkSuiteAccountManager manager = ((TKSuiteApplication) getApplication()).getTkSuiteAccountManager();
		AbstractTkSuiteCtiAccount account = manager.getCurrentAccount();
		// Only the current account's extensions are taken, so a current account must exist.
		result.addAll(account.getExtensions());
		Collections.sort(result, new Comparator<Extension>() {
			@Override
			public int compare(Extension o1, Extension o2) {
				// Comparing boxed ids orders them numerically, e.g. 20, 3, 11 become 3, 11, 20.
				return ((Integer) o1.getId()).compareTo(o2.getId());
			}
		});
		return result;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TkSuiteAccountManager manager = ((TKSuiteApplication) getApplication()).getTkSuiteAccountManager();
        extensions = getExtensions(manager.getAccounts());
        setListAdapter(new ExtensionArrayAdapter(this, extensions));
    }
}
