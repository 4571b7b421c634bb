/*
 * Holds a cache of chat participants keyed by the part of an id before the first underscore, plus
 * access to the logged-in user's database. Values are stored as Object, so getUser returns null
 * both for a missing id and for an entry that isn't a UserBean. Both putUser overloads go through
 * put, which uses the same key rule as lookups, so "42_x" and "42" share one entry. MyInfoDao
 * reads userDatabase on every call, so that field must be set before any query.
 */
package com.prirarix.whistle.app.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.db.UserDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The users (and apps) met in chats, cached by id, and the logged-in user's own database. A chat
 * id of the form uid_domain is looked up by its uid.
 */
public final class ChatDataManager {
    public static final String TAG = ChatDataManager.class.getSimpleName();

    public final Context context;
    /**
     * Assigned from outside and null until then; MyInfoDao calls throw NullPointerException while
     * it is null.
     */
    public UserDatabase userDatabase;
    public final Map<String, Object> cache = new HashMap<String, Object>();
    public final MyInfoDao myInfoDao = new MyInfoDao();

    public ChatDataManager(WhistleApplication application) {
        this.context = application;
    }

    /**
     * The directory that holds a user's chat data.
     */
    public static String getUserDirPath(String userKey) {
        return WhistleUtils.getWhistleDir() + File.separator + "users" + File.separator + userKey;
    }

    private static String key(String id) {
        // Null ids and ids without an underscore are used as they are; "7_a_b" becomes "7".
        return id != null && id.contains("_") ? id.substring(0, id.indexOf('_')) : id;
    }

    public UserBean getUser(String id) {
        Object value = cache.get(key(id));
        return value instanceof UserBean ? (UserBean) value : null;
    }

    public UserBean findUser(String id) {
        return getUser(id);
    }

    public void put(String id, Object value) {
        cache.put(key(id), value);
    }

    public void putUser(String id, UserBean user) {
        put(id, user);
    }

    /**
     * A user picked from an org list is cached with the fields the chat shows.
     */
    public void putUser(String id, OrgUserBean orgUser) {
        // Copies only the user id, jid, name, sex and head; the other UserBean fields stay at
        // their defaults.
        UserBean user = new UserBean();
        user.setUser_id(orgUser.getUser_id());
        user.setJid(orgUser.getJid());
        user.setName(orgUser.getName());
        user.setSex(orgUser.getSex());
        user.setHead(orgUser.getHead());
        put(id, user);
    }

    /**
     * Read counts and collected notices are passed on to the application's DataManager.
     */
    public int getReadCount(String msgId) {
        return WhistleApplication.getInstance().dataManager.getReadCount(msgId);
    }

    public void loadCollectedNotices(int offset, DataManager.NoticeListCallback callback) {
        WhistleApplication.getInstance().dataManager.loadCollectedNotices(offset, callback);
    }

    /**
     * The stored profile of the logged-in user (my_info in the user's database).
     */
    public final class MyInfoDao {
        /**
         * Returns an open cursor that the caller must close; rows are matched on info_key.
         */
        public Cursor query(String infoKey) {
            return userDatabase.getWritableDatabase().query("my_info", null, "info_key=?", new String[]{infoKey},
                    null, null, null);
        }

        /**
         * Returns the number of rows changed, which is 0 if no row has that key; no row is
         * inserted.
         */
        public int update(String infoKey, ContentValues values) {
            return userDatabase.getWritableDatabase().update("my_info", values, "info_key=?", new String[]{infoKey});
        }
    }
}
