/*
 * Registers the group "service", whose single route is a provider backed by JsonServiceImpl rather
 * than a screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.prirarix.baselib.util.JsonServiceImpl;

import java.util.Map;

/** Routes of the group "service": the JSON service that withObject and @Autowired objects use. */
public class ARouter$$Group$$service implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Type PROVIDER makes the route yield a service object instead of an activity. The same
        // target is also listed in ARouter$$Providers$$app under its interface name.
        atlas.put("/service/json", RouteMeta.build(RouteType.PROVIDER, JsonServiceImpl.class,
                "/service/json", "service", null, -1, -2147483648));
    }
}
