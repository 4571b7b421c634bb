/*
 * Captures List<AppBean> as a concrete generic type, so Gson can deserialize JSON into that list
 * type.
 */
package com.prirarix.whistle.module.appcenter.drag;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.AppBean;

import java.util.List;

final class AppBeanListTypeToken extends TypeToken<List<AppBean>> {}
