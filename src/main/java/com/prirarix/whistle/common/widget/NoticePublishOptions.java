/*
 * Holds state shared by the publish screen's listeners: the activity and two toggle flags.
 */
package com.prirarix.whistle.common.widget;

import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

public final class NoticePublishOptions {
    public NoticePublishActivity activity;
    boolean firstEnabled;
    boolean secondEnabled;
}
