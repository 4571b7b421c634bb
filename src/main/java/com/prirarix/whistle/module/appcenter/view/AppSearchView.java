/*
 * Screen contract for app search: showing result and recommended app lists, a text message, or an
 * empty view.
 */
package com.prirarix.whistle.module.appcenter.view;

import com.prirarix.baselib.swipeback.SwipeBackView;
import com.prirarix.whistle.common.entity.AppBean;

import java.util.List;

public interface AppSearchView extends SwipeBackView {

    void showSearchResults(List<AppBean> results, List<AppBean> recommends);

    void showMessage(String text);

    void showEmptyView();

}
