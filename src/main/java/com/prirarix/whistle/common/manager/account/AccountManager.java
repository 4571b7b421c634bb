/*
 * Remembers up to five accounts used to log in, most recent first, as one JSON list under
 * "accounts" in the preferences "account_list". Every change reads the whole list, edits it and
 * writes it back with commit. The write is therefore done before the method returns.
 */
package com.prirarix.whistle.common.manager.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.entity.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that have logged in on this phone, newest first, kept in SharedPreferences as
 * JSON. The login screen prefills the name of the first one.
 */
public final class AccountManager {
    private static final String PREFS = "account_list";
    private static final String KEY = "accounts";
    /** At most this many accounts are remembered. */
    private static final int MAX_ACCOUNTS = 5;

    private static final Gson GSON = new Gson();

    private final SharedPreferences prefs;

    public AccountManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A copy of the stored list; empty when nothing is stored or the stored text is unreadable.
     */
    public List<AccountInfo> getAccountList() {
        String json = prefs.getString(KEY, null);
        List<AccountInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Any parse error is printed and treated as an empty list. One corrupt value then
                // loses every remembered account on the next save.
                list = GSON.fromJson(json, new TypeToken<List<AccountInfo>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<AccountInfo>() : list;
    }

    /**
     * Puts the account first; an entry with the same user name is replaced.
     */
    public void addAccount(AccountInfo account) {
        if (account == null || TextUtils.isEmpty(account.username)) {
            return;
        }
        List<AccountInfo> list = getAccountList();
        // Example: with stored [b, a, c], adding a removes the old a and puts the new one first,
        // giving [a, b, c]. Adding a sixth name pushes the oldest off the end.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (account.username.equals(list.get(i).username)) {
                list.remove(i);
            }
        }
        list.add(0, account);
        while (list.size() > MAX_ACCOUNTS) {
            list.remove(list.size() - 1);
        }
        save(list);
    }

    public void removeAccount(String username) {
        List<AccountInfo> list = getAccountList();
        for (int i = list.size() - 1; i >= 0; i--) {
            // TextUtils.equals matches null to null, so removeAccount(null) drops entries without
            // a user name.
            if (TextUtils.equals(username, list.get(i).username)) {
                list.remove(i);
            }
        }
        save(list);
    }

    public void clear() {
        // Removes only the list; other keys in the file stay.
        prefs.edit().remove(KEY).commit();
    }

    private void save(List<AccountInfo> list) {
        prefs.edit().putString(KEY, GSON.toJson(list)).commit();
    }
}
