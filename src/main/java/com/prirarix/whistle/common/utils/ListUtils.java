/*
 * List helpers that tolerate null: a null list counts as empty, and removeLast returns null for it
 * instead of failing.
 */
package com.prirarix.whistle.common.utils;

import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Removes the last element of a non-empty list.
     */
    public static <T> T removeLast(List<T> list) {
        return isEmpty(list) ? null : list.remove(list.size() - 1);
    }
}
