/*
 * Has no fields or behavior beyond an empty public constructor.
 */
package com.prirarix.whistle.app.manager;

/**
 * Session of the older version; the session's data now lives in AppDataManager.
 */
public class SessionManager {
    public SessionManager() {
    }
}
