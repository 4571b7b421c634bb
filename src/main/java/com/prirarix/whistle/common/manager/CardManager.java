/*
 * The constructor loads the card data map at once, while the card list loads lazily through
 * getCachedCardList. Callers change both in memory, and they are written back only when
 * saveCardList or saveCardDataMap is called. clear empties memory and storage together.
 */
package com.prirarix.whistle.common.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The home page cards last loaded (shown when the network is down) and the content shown in each
 * card, by card url; both are kept in AppPreferences.
 */
public final class CardManager {
    static final String KEY_CARD_LIST = "key_card_app_list";
    static final String KEY_CARD_DATA = "key_card_data_list";

    /**
     * Public and set by callers; null until set or loaded from storage.
     */
    public CardListResultBean cardList;
    public final Map<String, String> cardDataMap = new HashMap<String, String>();

    public CardManager() {
        String data = AppPreferences.getString(KEY_CARD_DATA, null);
        if (!TextUtils.isEmpty(data)) {
            Map<String, String> saved = WhistleUtils.gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
            // Gson gives null for the stored text "null", and then nothing is added.
            if (saved != null) {
                cardDataMap.putAll(saved);
            }
        }
    }

    public void saveCardList() {
        // A null cardList is written as "null", which getCachedCardList later reads back as null.
        AppPreferences.putString(KEY_CARD_LIST, WhistleUtils.gson.toJson(cardList));
    }

    public void saveCardDataMap() {
        AppPreferences.putString(KEY_CARD_DATA, WhistleUtils.gson.toJson(cardDataMap));
    }

    public CardListResultBean getCachedCardList() {
        // Storage is read only while nothing is in memory. Once the list is loaded, the in-memory
        // copy is returned even if storage changes later.
        if (cardList == null) {
            String json = AppPreferences.getString(KEY_CARD_LIST, null);
            if (!TextUtils.isEmpty(json)) {
                cardList = WhistleUtils.gson.fromJson(json, CardListResultBean.class);
            }
        }
        return cardList;
    }

    /**
     * Forgets the cards of the user who logged out.
     */
    public void clear() {
        cardList = null;
        cardDataMap.clear();
        AppPreferences.remove(KEY_CARD_LIST);
        AppPreferences.remove(KEY_CARD_DATA);
    }
}
