/*
 * Captures List<AppBean> for Gson through its generic superclass and also keeps a ContextHolder.
 */
package com.prirarix.whistle.common.manager;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.AppBean;

import java.util.List;


public final class LocalAppListTypeToken extends TypeToken<List<AppBean>>
{

    public LocalAppListTypeToken(ContextHolder contextholder)
    {
        super();
        holder = contextholder;
    }

    final ContextHolder holder;
}
