/*
 * Maps service interface names to the providers that implement them, so ARouter can find a service
 * by its type instead of by path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.prirarix.baselib.util.JsonServiceImpl;

import java.util.Map;

/** Providers of the app, by the service interface they are asked for. */
public class ARouter$$Providers$$app implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // The key is the fully qualified name of SerializationService. The RouteMeta repeats the
        // path and group of "/service/json", so both lookups reach JsonServiceImpl.
        providers.put("com.alibaba.android.arouter.facade.service.SerializationService",
                RouteMeta.build(RouteType.PROVIDER, JsonServiceImpl.class, "/service/json", "service", null, -1, -2147483648));
    }
}
