/*
 * Looks up accounts of the app's account type and picks the one whose stored "id" user data equals
 * the given id, returning null when none matches.
 */
package com.obvivex.tksuitesync.util;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.obvivex.tksuitesync.Constants;

public class AccountUtils {
    public static Account[] getAccounts(final AccountManager accountManager) {
        return accountManager.getAccountsByType(Constants.ACCOUNT_TYPE);
    }

    public static Account getAccount(final AccountManager accountManager, final String accountId) {
        Account[] accounts = getAccounts(accountManager);
        for(Account account : accounts) {
            // Returns the first match, in the order getAccountsByType lists the accounts.
            if (isAccount(accountManager, account, accountId)){
                return account;
            }
        }
        return null;
    }

    private static boolean isAccount(AccountManager accountManager, Account account, String accountId){
        final String userId = accountManager.getUserData(account, "id");
        return userId.equals(accountId);
    }
}
