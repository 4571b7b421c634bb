/*
 * Fills CreateAgendaActivity's routed fields from the Intent that started it. editBean is parsed
 * from a string extra through the registered SerializationService. mode and startTimeArg are read
 * as int and long extras, and each falls back to the value its field already holds when the extra
 * is absent.
 */
package com.prirarix.calendar.view;

import android.util.Log;

import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.calendar.model.AgendaBean;

public class CreateAgendaActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CreateAgendaActivity substitute = (CreateAgendaActivity)target;
    // Without a registered SerializationService, editBean keeps its previous value and only an
    // error is logged; the int and long extras are still read.
    if (serializationService != null) {
      substitute.editBean = serializationService.parseObject(substitute.getIntent().getStringExtra("key_calender_content"), new TypeWrapper<AgendaBean>(){}.getType());
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'editBean' in class 'CreateAgendaActivity' , then you should implement 'SerializationService' to support object auto inject!");
    }
    substitute.mode = substitute.getIntent().getIntExtra("key_calender_is4", substitute.mode);
    substitute.startTimeArg = substitute.getIntent().getLongExtra("key_calender_start_time", substitute.startTimeArg);
  }
}
