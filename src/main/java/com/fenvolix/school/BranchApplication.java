/*
 * Application subclass whose only customization is handing the framework a BranchConfig as its
 * FeedbackHelper configuration.
 */
package com.fenvolix.school;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.feedback.FeedbackHelper;

public class BranchApplication extends WhistleApplication {
	// 应用配置
	@Override
	protected final FeedbackHelper createAppConfig() {
		return new BranchConfig();
	}
}
