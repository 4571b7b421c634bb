/*
 * Lists each route group by name against the class that registers its routes. Each name is the
 * first path segment of the routes in that group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the app: the groups of the tree's @Route classes, as ARouter's compiler would
 * write it. BaseApplication hands its class name to ARouter.
 */
public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        // A group class that is missing here is never reached, because ARouter finds group classes
        // through this map.
        routes.put("app", ARouter$$Group$$app.class);
        routes.put("core", ARouter$$Group$$core.class);
        routes.put("service", ARouter$$Group$$service.class);
    }
}
