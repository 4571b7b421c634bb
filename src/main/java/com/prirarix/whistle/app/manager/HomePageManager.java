/*
 * Holds no state and does nothing; it has only an empty constructor.
 */
package com.prirarix.whistle.app.manager;

/**
 * Home page state of the older version; nothing in the app reads it any more.
 */
public class HomePageManager {
    public HomePageManager() {
    }
}
