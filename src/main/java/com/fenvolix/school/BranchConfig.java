/*
 * Supplies this app's fixed settings to the shared FeedbackHelper base: an app name built from
 * manifest meta-data, the feedback version, the query string and path for the conf-info request, a
 * lazily built MessageDbSchema, and isSupported returning false.
 */
package com.fenvolix.school;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.db.DbSchema;
import com.prirarix.whistle.common.feedback.FeedbackHelper;
import com.fenvolix.school.schema.MessageDbSchema;

public final class BranchConfig extends FeedbackHelper {
	// 构造
	public BranchConfig(){}

	// 必要方法
	@Override
	public final String getAppName(){
		WhistleApplication cxt = WhistleApplication.getInstance();
		String domain = "new";

        try {
            ApplicationInfo appInfo = cxt.getPackageManager()
                    .getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            domain = appInfo.metaData == null ? null : appInfo.metaData.getString("CONFIG_DOMAIN");
            if (TextUtils.isEmpty(domain)) {
                domain = "new";
            }
            // The suffix is always appended, so meta-data "abc" gives "abc_Whistle", and an absent
            // or empty value gives "new_Whistle".
            domain += "_Whistle";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the name falls back to the same value as a missing
            // entry.
            domain = "new_Whistle";
            e.printStackTrace();
        }
        return  domain;


    }
	// 获取版本
	@Override
	public final String getFeedbackVersion(){ return "5.3";	}
	// 数据库定义接口
	@Override
	public final DbSchema getHelper(){
		// helper is an inherited field: it is built on the first call and the same instance is
		// returned afterwards.
		if(null == helper)
			helper = new MessageDbSchema();
		return helper;
	}
	// 查询参数
	@Override
	public final String getConfInfoQuery(){	return "?m=confInfo&a="; }
	// 查询路径Path
	@Override
	public final String getConfInfoPath(){ return "/whistlenew/index.php?m=confInfo";	}

	@Override
	public final boolean isSupported(){
		return false;
	};



}
