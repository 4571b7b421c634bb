/*
 * Subclassing TypeToken keeps the generic List<String> type at run time so Gson can read it.
 */
package com.prirarix.whistle.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type of the saved @-user list of a chat draft: the user names.
 */
final class AtUserListTypeToken extends TypeToken<List<String>> {
    AtUserListTypeToken(ChatActivity activity) {
    }
}
