/*
 * Registers the calendar screens of the group "app" with ARouter. loadInto fills the route map
 * with one ACTIVITY RouteMeta per path, built by the private put helper, so looking up a path such
 * as "/app/calendar/voice" yields the activity class to open.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.prirarix.calendar.view.AgendaOptActivity;
import com.prirarix.calendar.view.CalendarSettingActivity;
import com.prirarix.calendar.view.CalendarToDoListActivity;
import com.prirarix.calendar.view.CalendarTypeEditActivity;
import com.prirarix.calendar.view.CalendarTypeSettingActivity;
import com.prirarix.calendar.view.CreateAgendaActivity;
import com.prirarix.calendar.view.ImageInputActivity;
import com.prirarix.calendar.view.VoiceInputActivity;

import java.util.Map;

/** Routes of the group "app": the calendar screens. */
public class ARouter$$Group$$app implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Keys are full paths. A path that extends another, such as agendaOpt under createAgenda,
        // is still a separate entry. A repeated path would overwrite the earlier entry in the map.
        put(atlas, "/app/calendar/createAgenda", CreateAgendaActivity.class);
        put(atlas, "/app/calendar/createAgenda/agendaOpt", AgendaOptActivity.class);
        put(atlas, "/app/calendar/calendarSetting", CalendarSettingActivity.class);
        put(atlas, "/app/calendar/calendarSetting/typeEdit", CalendarTypeEditActivity.class);
        put(atlas, "/app/calendar/calendarTypeSetting", CalendarTypeSettingActivity.class);
        put(atlas, "/app/calendar/todoList", CalendarToDoListActivity.class);
        put(atlas, "/app/calendar/image", ImageInputActivity.class);
        put(atlas, "/app/calendar/voice", VoiceInputActivity.class);
    }

    /**
     * Every route here gets the same group and the same trailing build arguments. The path is used
     * both as the map key and inside the RouteMeta, so the two always agree.
     */
    private static void put(Map<String, RouteMeta> atlas, String path, Class<?> activity) {
        atlas.put(path, RouteMeta.build(RouteType.ACTIVITY, activity, path, "app", null, -1, -2147483648));
    }
}
