/*
 * Adds nothing to MapListAdapter. Both constructors pass their arguments through unchanged, so
 * binding, image loading and clicks in a grid behave exactly as in the parent.
 */
package com.prirarix.whistle.widget;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

/**
 * MapListAdapter for grids.
 */
public class GridMapListAdapter extends MapListAdapter {

    public GridMapListAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
            Map<Integer, String[]> keys, Map<Integer, int[]> viewIds, DisplayImageOptions options) {
        super(context, data, layouts, keys, viewIds, options);
    }

    /**
     * imageWidth and imageHeight take effect only when both are above zero.
     */
    public GridMapListAdapter(Context context, List<Map<String, Object>> data, int[] layouts,
            Map<Integer, String[]> keys, Map<Integer, int[]> viewIds, int imageWidth, int imageHeight) {
        super(context, data, layouts, keys, viewIds, imageWidth, imageHeight);
    }
}
