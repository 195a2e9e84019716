/*
 * Main screen of the app. It hosts a tabbed action bar with a call list tab and two web view tabs,
 * and an options menu that holds an account spinner and a colored connection indicator. In
 * onResume the accounts are reloaded, and the web views and spinner entries are rebuilt. When no
 * account exists, the account setup screen opens. Picking a spinner entry makes that account
 * current in the app-wide account manager and the web view manager. onPause writes each account's
 * unwatched extensions to a file in that user's storage.
 */
package com.obvivex.tksuite;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvivex.tksuite.authenticator.AuthenticatorActivity;
import com.obvivex.tksuite.pbx.AbstractTkSuiteCtiAccount;
import com.obvivex.tksuite.webview.WebTabListener;
import com.obvivex.tksuite.webview.WebViewManager;
import com.obvivex.tksuite.webview.WebViewTab;
import com.obvivex.tksuitesync.sync.ConnectionState;
import com.obvivex.tksuitesync.util.AccountUtils;
import com.obvivex.tksuitesync.util.FileUtils;

import de.briveno.tksuite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;

public class TKSuiteActivity extends Activity implements AdapterView.OnItemSelectedListener {

    private WebViewManager webviewManager;
    /**
     * Backs the spinner adapter built in initAccountMenu. It is refilled in place, so the adapter
     * always shows the current list.
     */
    private Vector<CharSequence> accountNames;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why refreshConnectionState checks it
     * first.
     */
    private TextView connectionStateIndicator;
    private ConnectionStateObserver connectionStateObserver;
    /**
     * Kept so that onItemSelected can tell whether the call list tab is the one showing.
     */
    private ActionBar.Tab callListTab;
    /**
     * Account whose connection state the indicator shows. It is set only through
     * webviewManager.selectAccount.
     */
    private Account focusedAccount;

    /**
     * Queues five contact, calendar and phone permissions. The collector skips any that are
     * already granted and may show one rationale dialog before the system prompt.
     */
    private void requestPermissions(){
        PermissionCollector collector = new PermissionCollector(this);
        collector.addRequestedPermission(Manifest.permission.READ_CONTACTS,
                R.string.rationale_permission_read_contacts);
        collector.addRequestedPermission(Manifest.permission.WRITE_CONTACTS,
                R.string.rationale_permission_write_contacts);
        collector.addRequestedPermission(Manifest.permission.READ_CALENDAR,
                R.string.rationale_permission_read_calendar);
        collector.addRequestedPermission(Manifest.permission.WRITE_CALENDAR,
                R.string.rationale_permission_write_calendar);
        collector.addRequestedPermission(Manifest.permission.CALL_PHONE,
                R.string.rationale_permission_call_phone);
        collector.exec();
    }

    @SuppressWarnings("deprecation")
    private <T extends Fragment> ActionBar.Tab createTab(TabManager tm, ActionBar.Tab tab, String title,
            AbstractTabListener<T> listener) {
        return tab.setText(title).setTabListener(listener);
    }

    private ActionBar.Tab createCallListTab(TabManager tm, ActionBar.Tab tab, int title) {
        return createTab(tm, tab, getString(title),
                new CallListTabListener(tm, this, "CallList"));
    }

    private ActionBar.Tab createWebTab(TabManager tm, ActionBar.Tab tab, WebViewTab webTab) {
        return createTab(tm, tab, getString(webTab.titleId()),
                new WebTabListener(tm, this, "TkSuiteWebView", webTab));
    }

    /**
     * The call list tab is added first, followed by the DIVERSIONS and SENSORS web tabs in that
     * order. All of them share one TabManager, so a tab switch can detach the fragment the
     * previous tab left behind.
     */
    private void setupActionBar(TabManager tabManager) {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        callListTab = createCallListTab(tabManager, actionBar.newTab(), R.string.tabtitle_calllist);
        actionBar.addTab(callListTab);

        for (WebViewTab tab : new WebViewTab[] { WebViewTab.DIVERSIONS,
                WebViewTab.SENSORS }) {
            actionBar.addTab(createWebTab(tabManager, actionBar.newTab(), tab));
        }
    }

    /**
     * With one account or none, the spinner is hidden and account 0 is selected directly. With
     * more, the spinner's selection is set. The focused account is then updated through
     * onItemSelected when the spinner reports that selection.
     */
    private void selectAccount(Menu menu, final int newAccountPosition) {
        TKSuiteApplication app = (TKSuiteApplication) getApplication();
        //In case of just one account, we hide the account spinner.
        Pair<MenuItem, Spinner> accountSpinner = getAccountSpinner(menu);
        TkSuiteAccountManager tkSuiteAccountManager = app.getTkSuiteAccountManager();
        MenuItem accountSection = accountSpinner.first;
        Spinner spinner = accountSpinner.second;
        if (accountNames.size() <= 1) {
            accountSection.setVisible(false);
            tkSuiteAccountManager.setCurrentAccount(0);
            focusedAccount = webviewManager.selectAccount(this, 0);
        } else {
            accountSection.setVisible(true);
            tkSuiteAccountManager.setCurrentAccount(newAccountPosition);
            spinner.setSelection(newAccountPosition);
        }
    }

    /**
     * Assumes the accounts_spinner menu item has a Spinner as its action view.
     */
    private Pair<MenuItem, Spinner> getAccountSpinner(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.accounts_spinner);
        Spinner spinner = (Spinner) menuItem.getActionView();
        return new Pair<MenuItem, Spinner>(menuItem, spinner);
    }

    private void initConnectionStateIndicator(Menu menu) {
        connectionStateIndicator = (TextView) menu.findItem(R.id.connection_state).getActionView();
    }

    private void initAccountMenu(Menu menu) {
        //Change the action bar.
        Spinner spinner = getAccountSpinner(menu).second;
        spinner.setAdapter(new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_dropdown_item, accountNames));
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * invalidateOptionsMenu makes the menu be prepared again, so onPrepareOptionsMenu runs
     * selectAccount against the new list.
     */
    private void populateAccountMenu(Account[] androidAccounts) {
        accountNames.clear();
        for (Account account : androidAccounts) {
            accountNames.add(account.name);
        }
        invalidateOptionsMenu();
    }

    private void displayAccountAuthenticator() {
        Intent i = new Intent(this, AuthenticatorActivity.class);
        startActivity(i);
    }

    private void displayExtensionsActivity() {
        Intent i = new Intent(this, ExtensionsActivity.class);
        startActivity(i);
    }

    private void displaySyncSettings() {
        startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
    }

    /**
     * Asks the app-wide account manager for the state of focusedAccount, using the system
     * AccountManager.
     */
    private ConnectionState connectionState() {
        TkSuiteAccountManager accountManager =
                ((TKSuiteApplication) getApplication()).getTkSuiteAccountManager();
        AccountManager accManager = AccountManager.get(this);
        return accountManager.connectionStateOfAccount(accManager,
                focusedAccount);
    }

    /**
     * Colors a large " * " green, yellow or red for connected, transmitting or disconnected. Any
     * other state keeps the previous color. The method does nothing before the menu exists.
     */
    public void refreshConnectionState() {
        if (null != connectionStateIndicator) {
            switch (connectionState()) {
                case CONNECTED:
                    connectionStateIndicator.setTextColor(Color.GREEN);
                    break;
                case TRANSMITTING:
                    connectionStateIndicator.setTextColor(Color.YELLOW);
                    break;
                case DISCONNECTED:
                    connectionStateIndicator.setTextColor(Color.RED);
                    break;
            }
            connectionStateIndicator.setTextSize(40);
            connectionStateIndicator.setText(" * ");
        }
    }

    public WebViewManager getWebViewManager(){
        return webviewManager;
    }

    /**
     * The web view manager and account list are created before super.onCreate and the tab setup.
     * Later menu and resume callbacks rely on them being non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestPermissions();
        TkSuiteAccountManager tkSuiteAccountManager = ((TKSuiteApplication) getApplication())
                .getTkSuiteAccountManager();
        this.webviewManager = new WebViewManager(this);
        this.accountNames = new Vector<CharSequence>();
        connectionStateObserver = new ConnectionStateObserver(this, tkSuiteAccountManager);
        super.onCreate(savedInstanceState);

        setupActionBar(new TabManager());
    }

    /**
     * For each account, the unwatched extension set is serialized to extensions.data in the
     * storage of the user given by the account's "id" user data. The file is created when missing.
     * I/O errors are printed and the loop moves on to the next account.
     */
    @Override
    public void onPause() {
        Collection<AbstractTkSuiteCtiAccount> accounts = ((TKSuiteApplication) getApplication())
                .getTkSuiteAccountManager().getAccounts();
        AccountManager accountManager = AccountManager.get(TKSuiteActivity.this);
        for (AbstractTkSuiteCtiAccount acc : accounts) {
            String userId = accountManager.getUserData(
                    AccountUtils.getAccount(accountManager, acc.getAccountId()),
                    "id");
            Set<Integer> unwatchedExtensions = acc.getUnwatchedExtensions();
            File dir = FileUtils.userStorage(TKSuiteActivity.this, userId);
            try {
                File f = new File(dir, "extensions.data");
                if (f.exists() || f.createNewFile()) {
                    FileOutputStream fout = new FileOutputStream(f);
                    ObjectOutputStream oos = new ObjectOutputStream(fout);
                    oos.writeObject(unwatchedExtensions);
                    oos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Accounts are refreshed before they are read, so accounts added or removed elsewhere show up
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        TkSuiteAccountManager tkSuiteAccountManager = ((TKSuiteApplication) getApplication())
                .getTkSuiteAccountManager();
        tkSuiteAccountManager.refreshAccounts(this);
        Account[] androidAccounts =
                tkSuiteAccountManager.getAndroidAccounts();

        // With no accounts, the setup screen opens and the web views and spinner stay as they
        // were. The indicator is refreshed in both cases.
        if (0 != androidAccounts.length) {
            webviewManager.refreshWebViews(this, androidAccounts);
            populateAccountMenu(androidAccounts);
        } else {
            displayAccountAuthenticator();
        }
        refreshConnectionState();
    }

    /**
     * Runs every time the menu is prepared, including after populateAccountMenu invalidates it.
     * The current account position comes from the web view manager.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        selectAccount(menu, webviewManager.getCurrentAccount());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Wires the spinner to accountNames and this activity as its listener, and grabs the indicator
     * view. After this, refreshConnectionState can draw.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options, menu);
        initAccountMenu(menu);
        initConnectionStateIndicator(menu);
        return true;
    }

    /**
     * Each known item opens its screen or dialog. Every item, known or not, is then passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.accounts_item:
                displaySyncSettings();
                break;
            case R.id.new_account_item:
                displayAccountAuthenticator();
                break;
            case R.id.extensions_item:
                displayExtensionsActivity();
                break;
            case R.id.about_item:
                DialogFragment newFragment = new AboutFragment();
                newFragment.show(getFragmentManager(), "About");
                break;
            case R.id.privacy_item:
                DialogFragment privacyFragment = new PrivacyFragment();
                privacyFragment.show(getFragmentManager(), "Privacy");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key is always consumed and handed to the web view manager. This activity does not
     * close through the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webviewManager.handleBackButton();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The account position becomes current in the account manager before the call list is
     * refreshed, so the refresh sees the new account. The call list is refreshed only when its
     * fragment exists and its tab is selected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final ActionBar actionBar = this.getActionBar();

        TkSuiteAccountManager accMngr =
                ((TKSuiteApplication) getApplication()).getTkSuiteAccountManager();
        Fragment callListFrag = getFragmentManager().findFragmentByTag("CallList");

        accMngr.setCurrentAccount(position);
        if (null != callListFrag) {
            if (actionBar.getSelectedTab().equals(callListTab)) {
                ((CallListFragment) callListFrag).refresh();
            }
        }
        // focusedAccount feeds the connection indicator, which is redrawn for the picked account.
        focusedAccount = webviewManager.selectAccount(this, position);
        refreshConnectionState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
