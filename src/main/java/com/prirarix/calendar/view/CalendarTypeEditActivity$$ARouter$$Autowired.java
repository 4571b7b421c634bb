/*
 * Fills CalendarTypeEditActivity.contentBean when ARouter.getInstance().inject is called on that
 * activity. It looks up the SerializationService and parses the "key_item_content_data" string
 * extra into a SettingItemView.ContentBean.
 */
package com.prirarix.calendar.view;

import android.util.Log;

import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prirarix.calendar.widget.SettingItemView;

public class CalendarTypeEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CalendarTypeEditActivity substitute = (CalendarTypeEditActivity)target;

    if (null != serializationService) {
      substitute.contentBean = (SettingItemView.ContentBean) serializationService.parseObject(substitute.getIntent().getStringExtra("key_item_content_data"), new TypeWrapper<SettingItemView.ContentBean>(){}.getType());
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'contentBean' in class 'CalendarTypeEditActivity' , then you should implement 'SerializationService' to support object auto inject!");
    }
  }
}
