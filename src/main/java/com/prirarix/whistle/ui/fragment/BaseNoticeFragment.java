/*
 * Base for the notice tabs. Subclasses supply their view through the two-argument onCreateView and
 * call setupListView on their list. The list's touch listener compares finger movement against
 * SWIPE_DISTANCE to hide or show MyNoticeActivity's title bar. Each tab remembers its last request
 * in titleBarHidden, and the host's animationEnabled and animationRunning flags gate the
 * animations. onHide and onHostPause close open swipe menus.
 */
package com.prirarix.whistle.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.widget.FanrRefreshListView;
import com.prirarix.whistle.ui.MyNoticeActivity;
import com.prirarix.whistle.widget.SlideAnimation;
import com.prirarix.whistle.widget.swipemenu.SwipeMenu;
import com.prirarix.whistle.widget.swipemenu.SwipeMenuCreator;
import com.prirarix.whistle.widget.swipemenu.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tab of "my notices". parent is the application, whose notice store the tabs read. A swipe up
 * the list slides the screen's title bar away and a swipe down brings it back; a tab that last
 * showed the bar asks for it again when it is shown. Rows of the received and collected lists have
 * swipe menus.
 */
public abstract class BaseNoticeFragment extends Fragment {

    /** Title of the swipe menu's relay button. */
    static final String MENU_RELAY = "转发";

    /** A swipe this long (in pixels) moves the title bar. */
    private static final int SWIPE_DISTANCE = 30;

    protected Activity activity;

    protected WhistleApplication parent;

    /**
     * May be null until a subclass sets it; onHide and onHostPause check it before use.
     */
    protected FanrRefreshListView listView;

    /** Set once the tab has been shown. */
    public boolean shown;

    /**
     * True after this tab hid the title bar, false after it asked for the bar back; read through
     * shouldShowTitleBar.
     */
    boolean titleBarHidden;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.parent = (WhistleApplication) activity.getApplication();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final, so subclasses override only the two-argument form; the saved state is not passed
        // on.
        return onCreateView(inflater, container);
    }

    public abstract View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup);

    /** Loads what the tab shows besides its notices; nothing by default. */
    protected void loadExtraData() {
    }

    /**
     * The entry that stands for all app messages, when there is one.
     */
    protected final void loadExtra(DataManager.NoticeListCallback callback) {
        NoticeBean entry = parent.appMessageManager.getAppMessageEntry();
        // Always calls back, with an empty list when there is no app message entry, so callers
        // need no null check.
        List<NoticeBean> extra = entry == null ? new ArrayList<NoticeBean>() : Collections.singletonList(entry);
        callback.onNoticesLoaded(extra);
    }

    /**
     * Gives the rows their swipe menus (relay and uncollect for collected notices, delete for
     * received ones; none for the time bars) and lets a swipe along the list move the title bar.
     */
    protected final void setupListView(FanrRefreshListView list) {
        // Other subclasses get no swipe menu, but they still get the title-bar touch handling
        // below.
        if (this instanceof MyCollectedNoticeFragment || this instanceof MyReceivedNoticeFragment) {
            list.setMenuCreator(new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    if (menu.getViewType() == 1) {
                        return;
                    }
                    if (BaseNoticeFragment.this instanceof MyCollectedNoticeFragment) {
                        // Relay appears only when the collected tab's canSend is set; it is added
                        // before the uncollect item, so it sits first.
                        if (((MyCollectedNoticeFragment) BaseNoticeFragment.this).canSend) {
                            addMenuItem(menu, MENU_RELAY, android.R.color.holo_blue_light);
                        }
                        addMenuItem(menu, getString(R.string.cancel_collect_notice), android.R.color.holo_red_light);
                    } else {
                        addMenuItem(menu, getString(R.string.delete), android.R.color.holo_red_light);
                    }
                }
            });
        }
        list.setOnTouchListener(new View.OnTouchListener() {
            float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = event.getY() - lastY;
                        // dy is negative when the finger moves up. A 40-pixel upward move gives
                        // -40 and hides the bar, while 20 pixels either way does nothing.
                        if (dy < -SWIPE_DISTANCE) {
                            hideTitleBar();
                            // Resetting the baseline measures the next step from here, so a long
                            // swipe fires once per 30 pixels, not once per gesture.
                            lastY = event.getY();
                        } else if (dy > SWIPE_DISTANCE) {
                            showTitleBar();
                            lastY = event.getY();
                        }
                        break;
                    default:
                        break;
                }
                // Never consumes the event, so list scrolling and row clicks go on normally.
                return false;
            }
        });
    }

    final void addMenuItem(SwipeMenu menu, String title, int background) {
        SwipeMenuItem item = new SwipeMenuItem(activity);
        item.setTitle(title);
        item.setBackgroundResource(background);
        // The width is 80 dp in pixels; density 2.0 gives 160.
        item.setWidth((int) (80 * getResources().getDisplayMetrics().density));
        menu.addMenuItem(item);
    }

    final void hideTitleBar() {
        // Only MyNoticeActivity has a title bar to move; other hosts are ignored.
        if (!(activity instanceof MyNoticeActivity)) {
            return;
        }
        MyNoticeActivity host = (MyNoticeActivity) activity;
        // Hides only when the host allows it and no animation is running. Clearing
        // animationEnabled afterwards blocks repeated hides until it is set again, and lets
        // showTitleBar act.
        if (host.animationEnabled && !host.animationRunning) {
            SlideAnimation animation = new SlideAnimation(host.titleBarContainer, 0);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            host.titleBarContainer.startAnimation(animation);
            host.animationEnabled = false;
            titleBarHidden = true;
        }
    }

    final void showTitleBar() {
        if (!(activity instanceof MyNoticeActivity)) {
            return;
        }
        MyNoticeActivity host = (MyNoticeActivity) activity;
        // The flag is cleared even when no animation starts, so the tab asks for the bar when it
        // is shown again.
        titleBarHidden = false;
        // Acts only after a hide has cleared animationEnabled and while nothing is animating; the
        // host's animateTitleBar does the rest.
        if (!host.animationEnabled && !host.animationRunning) {
            host.animateTitleBar();
        }
    }

    /** Whether the title bar should be back when this tab is shown. */
    public boolean shouldShowTitleBar() {
        // A tab that has never hidden the bar, such as a freshly created one, reports true.
        return !titleBarHidden;
    }

    /** Another tab is about to be shown: open swipe menus are closed. */
    public void onHide() {
        if (listView != null) {
            listView.closeMenu();
        }
    }

    /** The screen is paused while this tab is shown. */
    public void onHostPause() {
        if (listView != null) {
            listView.closeMenu();
        }
    }
}
