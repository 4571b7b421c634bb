/*
 * Passes one layout to SectionListAdapter as a one-entry layout array, with its keys and view ids
 * in maps keyed by that layout, so every row uses it.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Section adapter with a single row layout, for lists indexed by initial letter.
 */
public class PinnedHeaderAdapter extends SectionListAdapter {

    public PinnedHeaderAdapter(Context context, List<Map<String, Object>> items, List<String> sectionLetters,
            List<Integer> sectionPositions, int layout, String[] itemKeys, int[] itemViewIds) {
        super(context, items, sectionLetters, sectionPositions, new int[]{layout},
                Collections.singletonMap(layout, itemKeys), Collections.singletonMap(layout, itemViewIds));
    }
}
