/*
 * Shows three notice lists (received, sent and collected) as fragments declared in the layout, and
 * switches between them by hiding all three and showing one in a single fragment transaction. The
 * title bar is built by hand inside the layout's own title container. Its publish button and the
 * sent tab are shown only when application.hasNoticePermission is set. onCreate starts on the
 * received list, sends a notice request, and registers a broadcast receiver for authority changes,
 * which onDestroy unregisters. hideAllFragments must always run right before showFragment, because
 * it begins the transaction that showFragment adds to and commits.
 */
package com.prirarix.whistle.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.ui.fragment.BaseNoticeFragment;
import com.prirarix.whistle.ui.fragment.MyCollectedNoticeFragment;
import com.prirarix.whistle.ui.fragment.MyReceivedNoticeFragment;
import com.prirarix.whistle.ui.fragment.MySendedNoticeFragment;
import com.prirarix.whistle.common.utils.BroadcastUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.widget.SlideAnimation;

/**
 * 我的公告
 */
public class MyNoticeActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * The three fragments are not created here; onCreate finds them in the inflated layout by id,
     * and hideAllFragments hides each one, so all three must be present there.
     */
    private MyCollectedNoticeFragment collectedFragment;

    MySendedNoticeFragment sendedFragment;

    MyReceivedNoticeFragment receivedFragment;

    /**
     * hideAllFragments begins this transaction without committing it, and showFragment commits it;
     * a transaction can be committed only once, so every showFragment needs a fresh
     * hideAllFragments first.
     */
    private FragmentTransaction fragmentTransaction;

    View publishView;

    View sendedPanel;

    private TextView sendedTab;

    /**
     * 容器
     */
    public View titleBarContainer;

    TextView receivedTab;

    private TextView collectedTab;

    /**
     * This is null until the first showFragment; it receives onHide when another fragment replaces
     * it and onHostPause when the activity pauses.
     */
    private BaseNoticeFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited title bar and its divider are hidden; the layout's ll_title_container is
        // filled in below and used instead.
        getTitleBarDivider().setVisibility(View.GONE);
        hideIphoneTitleBar();
        setIphoneTitle(R.string.notice);

        setContentView(R.layout.activity_my_notice);
        LogUtils.debug("zzzz", "MyNoticeActivity hasPermission ---> " + application.hasNoticePermission);

        // This lookup goes through mainPanel, so it must come after setContentView or the
        // container is not found.
        titleBarContainer = mainPanel.findViewById(R.id.ll_title_container);
        ((RelativeLayout) titleBarContainer.findViewById(R.id.title_left_panel)).addView(generateDefaultLeftView());
        RelativeLayout rightPanel = (RelativeLayout) titleBarContainer.findViewById(R.id.title_right_panel);
        publishView = generateTextRightView(R.string.publish_notice);
        publishView.setOnClickListener(new PublishNoticeClickListener(this));
        // The publish button takes its natural width and the panel's full height, and is pinned to
        // the right edge and centered vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightPanel.addView(publishView, layoutParams);
        // Visibility follows the permission flag as it is when the activity is created.
        publishView.setVisibility(application.hasNoticePermission ? View.VISIBLE : View.GONE);
        TextView tvTitle = (TextView) titleBarContainer.findViewById(R.id.ivTitleName);
        tvTitle.setText(R.string.notice);
        View titieDivider = titleBarContainer.findViewById(R.id.titie_divider);
        titieDivider.setVisibility(View.GONE);

        // The fragments are declared in activity_my_notice, so after setContentView the fragment
        // manager returns them by their layout ids.
        sendedFragment = (MySendedNoticeFragment) getSupportFragmentManager().findFragmentById(
                R.id.fg_sended_notice_fragment);
        receivedFragment = (MyReceivedNoticeFragment) getSupportFragmentManager().findFragmentById(
                R.id.fg_received_notice_fragment);
        collectedFragment = (MyCollectedNoticeFragment) getSupportFragmentManager().findFragmentById(
                R.id.fg_collected_notice_fragment);

        collectedTab = (TextView) findViewById(R.id.tv_collected_notice);
        receivedTab = (TextView) findViewById(R.id.tv_received_notice);
        sendedTab = (TextView) findViewById(R.id.tv_sended_notice);

        sendedPanel = findViewById(R.id.tv_sended_notice_panel);
        sendedPanel.setOnClickListener(this);
        // The sent tab follows the same permission flag as the publish button, so a user without
        // permission sees only the received and collected tabs.
        sendedPanel.setVisibility(application.hasNoticePermission ? View.VISIBLE : View.GONE);

        (findViewById(R.id.tv_received_notice_panel)).setOnClickListener(this);
        (findViewById(R.id.tv_collected_notice_panel)).setOnClickListener(this);

        // Starts on the received list: hide all, then show and commit received, then mark its tab
        // selected.
        hideAllFragments();
        showFragment(receivedFragment);
        receivedTab.setSelected(true);

        // The callback is given this activity so that the result can reach it.
        application.noticeManager.request(0, 1, new NoticeRequestCallback(this));

        // The receiver is registered for this action string, and onDestroy unregisters the same
        // instance.
        BroadcastUtils.register(noticeAuthorityReceiver, "com.prirarix.whistle.action_notice_authority_changed");
    }

    /**
     * Field initializers run when the object is built, before onCreate, so this receiver already
     * exists when it is registered.
     */
    private BroadcastReceiver noticeAuthorityReceiver = new NoticeAuthorityReceiver(this);

    @Override
    protected void onPause() {
        super.onPause();
        // Only the visible fragment is told that the host paused.
        if (currentFragment != null) {
            currentFragment.onHostPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(noticeAuthorityReceiver);
    }

    /**
     * Begins a new transaction that hides all three fragments, but does not commit it; the hides
     * take effect only when showFragment commits the same transaction.
     */
    final void hideAllFragments() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction()
                .hide(sendedFragment)
                .hide(receivedFragment)
                .hide(collectedFragment);
    }

    @Override
    public void onClick(View view) {
        // On each panel click, the hide-all transaction is begun. The matching case selects one
        // tab, clears the other two, and commits by showing that tab's fragment.
        hideAllFragments();
        switch (view.getId()) {
            case R.id.tv_received_notice_panel:
                receivedTab.setSelected(true);
                collectedTab.setSelected(false);
                sendedTab.setSelected(false);
                showFragment(receivedFragment);
                break;

            case R.id.tv_sended_notice_panel:
                sendedTab.setSelected(true);
                collectedTab.setSelected(false);
                receivedTab.setSelected(false);
                showFragment(sendedFragment);
                break;

            case R.id.tv_collected_notice_panel:
                collectedTab.setSelected(true);
                receivedTab.setSelected(false);
                sendedTab.setSelected(false);
                showFragment(collectedFragment);
                break;
        }
    }

    public boolean animationRunning = false;

    /**
     * 显示出标题栏
     */
    public final void animateTitleBar() {
        // The title container slides over 200 ms and slows down toward the end;
        // TitleBarAnimationListener is given this activity to handle the animation events.
        SlideAnimation animation = new SlideAnimation(titleBarContainer, 1);
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new TitleBarAnimationListener(this));
        titleBarContainer.startAnimation(animation);
    }

    /**
     * 动画是否显示过
     */
    public boolean animationEnabled = true;

    /**
     * The old fragment gets onHide before the commit. commitAllowingStateLoss does not throw if
     * the state has already been saved. currentFragment is replaced last, so onHide always reaches
     * the previous fragment and never the new one.
     */
    private void showFragment(BaseNoticeFragment fragment) {
        if (currentFragment != null) {
            currentFragment.onHide();
        }
        fragmentTransaction.show(fragment).commitAllowingStateLoss();

        fragment.shown = true;
        // getActivity is null while the fragment is detached. The title bar animates only if the
        // fragment asks for it and animationEnabled is false.
        if (fragment.getActivity() != null && fragment.getActivity() instanceof MyNoticeActivity) {
            if (fragment.shouldShowTitleBar() && !((MyNoticeActivity) fragment.getActivity()).animationEnabled) {
                ((MyNoticeActivity) fragment.getActivity()).animateTitleBar();
            }
        }
        currentFragment = fragment;
    }

}
