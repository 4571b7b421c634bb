/*
 * Hosts the main page: onCreate reads the module list from MenuManager and builds a vertical
 * layout in code, with an optional calendar title bar, a weighted fragment container, and a tab
 * bar when there is more than one module. It then selects the first or saved tab. selectTab is the
 * single path for switching pages; it creates each page once, hides the previous one and recolours
 * every tab. onCreate also opens notification targets and registers the language and recall
 * receivers and the web socket, which onDestroy releases.
 */
package com.prirarix.whistle.module.mainpage.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.http.WebSocketManager;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.RecallMsgReceiver;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.appmsg.view.AppMessageDetailActivity;
import com.prirarix.whistle.module.mainpage.menu.MenuManager;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;
import com.prirarix.whistle.ui.fragment.UserInfoFragment;
import com.prirarix.whistle.utils.PushRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：上方是当前标签页，下方是由学校配置的模块生成的标签栏（只有一个模块时不显示标签栏）
 */
public class MainActivity extends BaseActivity {

    private static final String KEY_CURRENT_TAB = "current_tab";

    private View contentView;
    private int containerId;
    /**
     * Module keys in tab order; pages, tabViews and every tab index share this order.
     */
    private List<String> modules;
    /**
     * Created only when the module list contains the calendar; selectTab shows it just while the
     * calendar tab is current.
     */
    private View calendarTitleBar;
    /**
     * Stays empty when there is only one module, so selectTab then recolours nothing.
     */
    private List<View> tabViews = new ArrayList<>();
    /**
     * One slot per module, null until that tab is first selected.
     */
    private Fragment[] pages;
    /**
     * -1 means no tab yet, so the first selectTab never returns early and has nothing to hide.
     */
    private int currentIndex = -1;
    private BroadcastReceiver recallReceiver = new RecallMsgReceiver();

    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 语言切换后重建页面以使用新的语言
            recreate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不恢复旧的 Fragment，页面在下面重新创建
        super.onCreate(null);
        WhistleApplication app = WhistleApplication.getInstance();
        // The list is read only here, so a changed school config takes effect only when the
        // activity is created again, for example after the language receiver recreates it.
        modules = MenuManager.getModules(app.schoolConfig);
        pages = new Fragment[modules.size()];

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (modules.contains(MenuManager.MODULE_CALENDAR)) {
            calendarTitleBar = new CalendarTitleBar(this);
            root.addView(calendarTitleBar);
        }
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        // Height 0 with weight 1 lets the container fill whatever the title bar and tab bar leave.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        if (modules.size() > 1) {
            LinearLayout tabBar = new LinearLayout(this);
            tabBar.setOrientation(LinearLayout.HORIZONTAL);
            tabBar.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < modules.size(); i++) {
                View tab = LayoutInflater.from(this).inflate(R.layout.tab_widget_item, tabBar, false);
                ((TextView) tab.findViewById(R.id.tab_label)).setText(MenuManager.getTitle(this, app.schoolConfig, modules.get(i)));
                // A final copy of the loop index, because the click listener captures it.
                final int index = i;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(index);
                    }
                });
                tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                tabViews.add(tab);
            }
            root.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        contentView = root;
        setContentView(root);

        // The saved index is read even though fragments are not restored; an index at or beyond
        // the current module count, for example after the school config shrank, falls back to the
        // first tab.
        int tab = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_CURRENT_TAB, 0);
        selectTab(tab < modules.size() ? tab : 0);

        BroadcastHelper.registerReceiver(languageReceiver, "com.prirarix.whistle.action_app_language_changed");
        // Only a fresh start opens the notification target, since after recreation it was already
        // opened; later notifications arrive through onNewIntent.
        if (savedInstanceState == null) {
            openNotificationTarget(getIntent());
        }

        // 推送：向服务器登记本机的推送 id，连接学校的长连接（撤回等消息由它送达）
        PushRegistrar.register(this);
        BroadcastHelper.registerReceiver(recallReceiver, "recall_message");
        // A missing cloud config passes null as the socket URL.
        WebSocketManager.getInstance().setUrl(app.cloudConfig == null ? null : app.cloudConfig.getUrlWebSocket());
        WebSocketManager.getInstance().connect();
    }

    /**
     * 根视图，首页的弹窗以它为锚点显示
     */
    public View getContentView() {
        return contentView;
    }

    final void selectTab(int index) {
        // Reselecting the current tab does nothing, so tapping it twice neither re-adds nor
        // refreshes the page.
        if (index == currentIndex) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentIndex >= 0 && pages[currentIndex] != null) {
            ft.hide(pages[currentIndex]);
        }
        // A page is added once, tagged with its module key, and afterwards only shown and hidden,
        // so its state survives tab switches.
        if (pages[index] == null) {
            pages[index] = MenuManager.createPage(modules.get(index));
            ft.add(containerId, pages[index], modules.get(index));
        } else {
            ft.show(pages[index]);
            if (pages[index] instanceof UserInfoFragment) {
                // 个人信息可能在其他页面修改过
                ((UserInfoFragment) pages[index]).refresh();
            }
        }
        // The switch is committed even if the state was already saved, at the cost of that change
        // being missing from the saved state.
        ft.commitAllowingStateLoss();
        currentIndex = index;
        if (calendarTitleBar != null) {
            calendarTitleBar.setVisibility(MenuManager.MODULE_CALENDAR.equals(modules.get(index)) ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = i == index;
            View tab = tabViews.get(i);
            // Every tab is redrawn on each switch: the selected one gets the theme colour and the
            // pressed icon variant, the others the grey colour and plain icon.
            int color = getResources().getColor(selected ? R.color.app_theme_color : R.color.text_color_90);
            ((ImageView) tab.findViewById(R.id.tab_icon)).setImageDrawable(
                    new IconicsDrawable(this, MenuManager.getIcon(modules.get(i), selected)).color(color).sizeDp(24));
            ((TextView) tab.findViewById(R.id.tab_label)).setTextColor(color);
        }
    }

    /**
     * 从通知进入时打开通知对应的页面：0 通知详情，1 聊天（chatType 1 为单聊），2 应用消息
     */
    private void openNotificationTarget(Intent intent) {
        if (!intent.hasExtra("message")) {
            return;
        }
        // type defaults to 0, so a message extra without a type opens the notice detail; cases 0
        // and 2 copy the whole incoming intent so the target keeps all its extras.
        switch (intent.getIntExtra("type", 0)) {
            case 0: {
                Intent target = new Intent(intent);
                target.setClass(this, NoticeDetailActivity.class);
                startActivity(target);
                break;
            }
            case 1:
                // chatType defaults to 1, opening a one-to-one chat with uid; any other value
                // opens the chat identified by uid.
                if (intent.getIntExtra("chatType", 1) == 1) {
                    WhistleUtils.openChatWithUser(this, intent.getStringExtra("uid"), "", "");
                } else {
                    WhistleUtils.openChat(this, intent.getStringExtra("uid"));
                }
                break;
            case 2: {
                Intent target = new Intent(intent);
                target.setClass(this, AppMessageDetailActivity.class);
                startActivity(target);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到主页时向服务器要回本机未收到的消息
        WhistleUtils.syncData(this, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest notification.
        setIntent(intent);
        openNotificationTarget(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the same tab.
        outState.putInt(KEY_CURRENT_TAB, currentIndex);
    }

    @Override
    public void onBackPressed() {
        Fragment page = currentIndex >= 0 ? pages[currentIndex] : null;
        // The current page gets the back key first when it is a BaseFragment whose onBackPressed
        // returns true.
        if (page instanceof BaseFragment && ((BaseFragment) page).onBackPressed()) {
            return;
        }
        // 返回键不结束主页，只把应用退到后台
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate set up, the only place these are registered and connected.
        BroadcastHelper.unregisterReceiver(languageReceiver);
        BroadcastHelper.unregisterReceiver(recallReceiver);
        WebSocketManager.getInstance().disconnect();
        super.onDestroy();
    }
}
