/*
 * Fills ARouter's route map for the group "core" with its single entry, the search activity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.prirarix.whistle.module.search.SearchActivity;

import java.util.Map;

/** Routes of the group "core": the home page's search. */
public class ARouter$$Group$$core implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The group string passed to build matches the key under which ARouter$$Root$$app lists
        // this class.
        atlas.put("/core/main/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class,
                "/core/main/search", "core", null, -1, -2147483648));
    }
}
