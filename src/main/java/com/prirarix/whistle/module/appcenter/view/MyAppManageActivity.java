/*
 * Runs a screen for managing the user's apps as two four-column grids. Apps can be reordered by
 * dragging, moved from the bottom grid into the top one, dropped on a removal panel, or dropped on
 * a cancel-collect panel. A long press on a plain item starts an ItemDragHelper drag. From then on
 * dispatchTouchEvent sends every touch to the helper: it moves the floating shadow, edits the
 * adapters' lists and asks dragListener to resize the removal panel. On release,
 * dragListener.restoreItemVisibility picks the outcome from the expanded flag, the panel positions
 * and the top grid's size. The presenter holds the app lists, removed apps and change state, and
 * the save button posts the new order and deleted ids.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.util.LogUtil;
import com.prirarix.baselib.view.BasePresenter;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.SaveMyAppsResultType;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.adapter.ViewHolder;
import com.prirarix.whistle.common.utils.adapter.base.MultiItemAdapter;
import com.prirarix.whistle.module.appcenter.drag.AppListBuilder;
import com.prirarix.whistle.module.appcenter.drag.DragShadow;
import com.prirarix.whistle.module.appcenter.drag.ItemDragHelper;
import com.prirarix.whistle.module.appcenter.drag.MyAppManageAdapter;
import com.prirarix.whistle.module.appcenter.drag.RecyclerTouchListener;
import com.prirarix.whistle.module.appcenter.drag.ViewLocator;
import com.prirarix.whistle.module.appcenter.presenter.MyAppManagerPresenter;
import com.prirarix.whistle.module.appcenter.presenter.SaveMyAppsCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAppManageActivity extends IphoneTitleBarActivity implements AppSearchView {
    private final String tag = MyAppManageActivity.class.getSimpleName();

    /**
     * The top grid is the one the drag helper treats as its primary list; same-list reordering
     * only happens here.
     */
    private RecyclerView topRecyclerView;
    /**
     * The bottom grid's items can be dragged into the top grid or onto the removal panel, but are
     * not reordered among themselves.
     */
    private RecyclerView bottomRecyclerView;
    MyAppManageAdapter topAdapter;
    MyAppManageAdapter bottomAdapter;

    /**
     * Both panels are shown when a drag starts and hidden again in restoreItemVisibility. Only a
     * top-grid drag shows cancelCollectPanel, so its visibility tells the drop logic where the
     * drag began.
     */
    LinearLayout removeAppPanel, cancelCollectPanel;
    private View saveButton;
    /**
     * Window y coordinate past which a dragged item counts as over the removal area. It is
     * computed in onResume as the content view's bottom minus deleteHeight.
     */
    private int deleteThreshold;
    /**
     * deleteHeight and deleteMaxHeight are the collapsed and expanded pixel heights of
     * removeAppPanel, read from dimension resources.
     */
    private int deleteHeight;
    private int deleteMaxHeight;
    ItemDragHelper dragTouchHelper;
    private RelativeLayout rootLayout;
    /**
     * expanded is set only when the grow or shrink animation ends. animating blocks a second
     * animation from starting while one runs.
     */
    boolean expanded;
    boolean animating;

    @Override
    public BasePresenter initPresenter() {
        return new MyAppManagerPresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app_manage_layout);
        setIphoneTitle(R.string.manage);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_app_manager_root);
        cancelCollectPanel = (LinearLayout) findViewById(R.id.cancel_collect_panel);
        removeAppPanel = (LinearLayout) findViewById(R.id.remove_app_panel);

        topRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_top);
        topAdapter = new MyAppManageAdapter(this, new ArrayList<AppBean>());
        GridLayoutManager topLayoutManager = new GridLayoutManager(this, 4);
        // In the four-column grid, item types 1, 3 and 4 span the whole row and every other type
        // takes one cell. With four cells per row, four plain apps fill a row.
        topLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                switch (topAdapter.getData().get(i).getItemType()) {
                    case 1:
                    case 3:
                    case 4:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        topAdapter.setDragEventListener(new MultiItemAdapter.DragEventListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                // Only type 0 items can be dragged. Returning false for others leaves the long
                // press unhandled.
                if (topAdapter.getData().get(position).getItemType() != 0) {
                    return false;
                }
                // Starting the drag makes dispatchTouchEvent route all later touches to the helper
                // until the finger lifts. A drag from the top grid also shows the cancel-collect
                // panel.
                dragTouchHelper.startDrag((ViewHolder) vh);
                cancelCollectPanel.setVisibility(View.VISIBLE);
                removeAppPanel.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onItemClick(int position) {

            }
        });
        topRecyclerView.setAdapter(topAdapter);
        topRecyclerView.setLayoutManager(topLayoutManager);

        bottomRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_bottom);
        bottomAdapter = new MyAppManageAdapter(this, new ArrayList<AppBean>());
        GridLayoutManager bottomLayoutManager = new GridLayoutManager(this, 4);
        bottomLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                switch (bottomAdapter.getData().get(i).getItemType()) {
                    case 1:
                    case 3:
                    case 4:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        bottomAdapter.setDragEventListener(new MultiItemAdapter.DragEventListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                // Same rule as the top grid, but only the removal panel is shown. A bottom drag
                // therefore leaves cancelCollectPanel hidden, which restoreItemVisibility uses to
                // tell the two apart.
                if (bottomAdapter.getData().get(position).getItemType() != 0) {
                    return false;
                }
                dragTouchHelper.startDrag((ViewHolder) vh);
                removeAppPanel.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onItemClick(int position) {

            }
        });
        bottomRecyclerView.setAdapter(bottomAdapter);
        bottomRecyclerView.setLayoutManager(bottomLayoutManager);

        setLoadingViewListener(new WhistleLoadingView.ActionListener() {
            @Override
            public void onRetry() {
                // A retry only reloads when a network connection is present; otherwise the tap
                // does nothing.
                if (WhistleUtils.isNetworkConnected((Context) MyAppManageActivity.this)) {
                    ((MyAppManagerPresenter) mPresenter).loadData(actLoadingView, MyAppManageActivity.this);
                }
            }

            @Override
            public void onEmptyClick(View view) {

            }
        });

        // The guide dialog appears until the preference flag is set true; this file only reads
        // that flag and never writes it.
        boolean checked = AppPreferences.getBoolean("key_my_app_manage_guide_flag", false);
        if (!checked) {
            new GuideDialog(this).show();
        }
        deleteHeight = getResources().getDimensionPixelSize(R.dimen.app_manager_del_height);
        deleteMaxHeight = getResources().getDimensionPixelSize(R.dimen.app_manager_del_max_height);
        // The helper is wired after both grids exist. touchListener points at dragListener, which
        // dispatchTouchEvent calls on every move and on release.
        dragTouchHelper = new ItemDragHelper(rootLayout);
        dragTouchHelper.recyclerView = topRecyclerView;
        dragTouchHelper.secondaryRecycler = bottomRecyclerView;
        dragTouchHelper.touchListener = dragListener;
    }

    @Override
    protected View createLeftView() {
        View textLeftView = generateTextLeftView(R.string.cancel);
        textLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved changes the user must confirm before leaving; otherwise the screen
                // closes at once.
                if (((MyAppManagerPresenter) mPresenter).hasChanges()) {
                    showAbandonDialog();
                } else {
                    finish();
                }
            }
        });
        return textLeftView;
    }

    @Override
    protected View createRightView() {
        saveButton = generateTextRightView(R.string.save);
        // The button starts disabled. showSearchResults enables it only when both loaded lists are
        // non-empty.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onContinuousClick(View v) {
                MyAppManagerPresenter presenter = (MyAppManagerPresenter) mPresenter;
                MyAppManageActivity activity = MyAppManageActivity.this;
                WhistleHttpApi api = WhistleHttpApi.getInstance();
                List sortList = new ArrayList<>();
                // Only the normal apps of the presenter's appList are sent. Each gets a sort value
                // counting down from the list size, so with three apps the values are "3", "2",
                // "1".
                List apps = AppListBuilder.filterNormalApps(presenter.appList);
                // Earlier apps get a higher sort value
                for (int i = 0; i < apps.size(); i++) {
                    MyAppManagerPresenter.SortBean sortBean = presenter.new SortBean();
                    AppBean appBean = (AppBean) apps.get(i);
                    sortBean.setSort("" + (apps.size() - i));
                    sortBean.setApp_id(appBean.getApp_id());
                    sortList.add(sortBean);
                }
                // The order goes as JSON in "data", and the presenter's deleted ids go in "del".
                // SaveMyAppsCallback receives the POST result.
                String data = WhistleUtils.gson.toJson(sortList);
                String del = presenter.getDeletedAppIds();
                SaveMyAppsCallback callback = new SaveMyAppsCallback(presenter, activity);
                HashMap<String, String> params = new HashMap<>();
                params.put("data", data);
                params.put("del", del);
                Type type = new SaveMyAppsResultType(api).getType();
                HttpExecutor.execute(new HttpTask(400047, "m=collection&a=addMain", params, callback, type,
                        HttpRequest.HttpMethod.POST));
            }
        });
        return saveButton;
    }


    @Override
    public void showSearchResults(List<AppBean> appList, List<AppBean> tabList) {
        // When the tab list has more than two entries and its second-to-last entry is a type 3
        // item named "1", that entry is removed before display. With five entries, index 3 is
        // checked.
        if (!CollectionUtils.isEmpty(tabList) && tabList.size() > 2) {
            AppBean dividerBean = tabList.get(tabList.size() - 2);
            if (dividerBean.getItemType() == 3 && "1".equals(dividerBean.getApp_name())) {
                tabList.remove(tabList.size() - 2);
            }
        }
        topAdapter.setData(appList);
        bottomAdapter.setData(tabList);
        topAdapter.notifyDataSetChanged();
        bottomAdapter.notifyDataSetChanged();
        // Saving is allowed only when both the app list and the tab list have items.
        saveButton.setEnabled(!CollectionUtils.isEmpty(appList) && !CollectionUtils.isEmpty(tabList));
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    private void showAbandonDialog() {
        // Only the confirm button gets a listener, and it closes the screen; the cancel side
        // passes null.
        WhistleUtils.showConfirmDialog(context, R.string.tips,
                R.string.are_you_sure_to_abandon_the_change, R.string.ok, R.string.cancel, false, new ThrottleClickListener(500) {
                    @Override
                    public void onContinuousClick(View v) {
                        finish();
                    }
                }, null, 0);
    }

    @Override
    public void onBackPressed() {
        if (((MyAppManagerPresenter) mPresenter).hasChanges()) {
            showAbandonDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showEmptyView() {
        // An empty result closes the screen instead of showing an empty state.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MyAppManagerPresenter) mPresenter).loadData(actLoadingView, this);
        // The content view's position and height are read 500 ms later. Example: content top at
        // 100, height 1800 and deleteHeight 150 give a threshold of 1750.
        application.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View contentView = getContentView();
                int[] pos = new int[2];
                contentView.getLocationInWindow(pos);
                LogUtil.logDebug(tag, "onResume: " + pos[1] + "  :  " + contentView.getHeight());
                deleteThreshold = pos[1] + contentView.getHeight() - deleteHeight;
            }
        }, 500L);
    }

    /**
     * Receives drag moves and the final drop from dispatchTouchEvent. It grows and shrinks the
     * removal panel while moving and applies the drop result on release.
     */
    private RecyclerTouchListener dragListener = new RecyclerTouchListener() {


        @Override
        public void onViewTouch(View dragView, MotionEvent event) {
            int[] pos = new int[2];
            dragView.getLocationInWindow(pos);
            final boolean isExpand;
            // The item counts as over the removal area when its vertical midpoint passes the
            // threshold. With threshold 1750, finger y 1700 and item height 200, the point is
            // 1800, so the panel expands.
            if (event.getRawY() + dragView.getHeight() * 0.5 > deleteThreshold) {
                isExpand = true;
            } else {
                isExpand = false;
            }
            LogUtil.logError(tag, "onDragItem:  del --> " + deleteThreshold + "  : float --> " + dragView.getHeight() + "  end : " + (event.getRawY() +
                    dragView.getHeight() * 0.5));
            // An animation starts only when the wanted state differs from expanded and none is
            // running. Since expanded changes only at animation end, moves during the 100 ms run
            // are ignored.
            if (!animating && expanded != isExpand) {
                // Expanding animates from deleteHeight to deleteMaxHeight; collapsing runs the
                // reverse.
                ValueAnimator animator = ValueAnimator.ofInt(isExpand ? deleteHeight : deleteMaxHeight, isExpand ? deleteMaxHeight : deleteHeight);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        removeAppPanel.getLayoutParams().height = val;
                        removeAppPanel.requestLayout();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        expanded = isExpand;
                    }
                });
                animator.setDuration(100L);
                animator.start();
            }
        }

        @Override
        public void restoreItemVisibility(RecyclerView recyclerView, int itemPos, MotionEvent event) {
            // The dropped item's bean is made visible again in whichever grid the drag ended in.
            super.restoreItemVisibility(recyclerView, itemPos, event);
            LogUtil.logError(tag, "onDragFinish: " + recyclerView + " itemPos : " + itemPos);
            LogUtil.logError(tag, "onDragFinish:  isExpand --> " + expanded);
            if (recyclerView == topRecyclerView) {
                topAdapter.getData().get(itemPos).setVisibility(View.VISIBLE);
            } else if (recyclerView == bottomRecyclerView) {
                bottomAdapter.getData().get(itemPos).setVisibility(View.VISIBLE);
            }

            int[] pos = new int[2];
            // The top grid's window position is used later to check whether a bottom-grid item was
            // dropped over the top grid.
            topRecyclerView.getLocationInWindow(pos);
            // Dropping while the panel is expanded removes the app. It is recorded once in the
            // presenter's removedApps, even on repeated drops.
            if (expanded) {
                List<AppBean> data;
                if (recyclerView == topRecyclerView) {
                    data = topAdapter.getData();
                } else {
                    data = bottomAdapter.getData();
                }
                AppBean appBean = data.get(itemPos);
                MyAppManagerPresenter presenter = (MyAppManagerPresenter) mPresenter;
                if (!presenter.removedApps.contains(appBean)) {
                    presenter.removedApps.add(appBean);
                }
                data.remove(appBean);
                recyclerView.getAdapter().notifyItemRemoved(itemPos);
                // After removal from the bottom grid its adapter reloads. After removal from the
                // top grid, the bean from getDraggedBean is re-inserted before the last entry if
                // the list lacks it.
                if (recyclerView == bottomRecyclerView) {
                    bottomAdapter.reloadData();
                } else {
                    if (!topAdapter.getData().contains(((MyAppManagerPresenter)mPresenter).getDraggedBean())) {
                        List<AppBean> topList = topAdapter.getData();
                        int insertPos = topList.size() - 1;
                        topList.add(insertPos, ((MyAppManagerPresenter)mPresenter).getDraggedBean());
                        topAdapter.notifyItemInserted(insertPos);
                    }
                }
                // The panel is reset to its collapsed height directly, with no animation, and
                // expanded is cleared for the next drag.
                removeAppPanel.getLayoutParams().height = deleteHeight;
                removeAppPanel.requestLayout();
                expanded = false;
            } else {
                // The cancel-collect panel is visible only for drags that began in the top grid. A
                // drop whose y falls strictly between the panel's top and bottom cancels
                // collection of that app.
                if (cancelCollectPanel.getVisibility() == View.VISIBLE) {
                    int[] maskPos = new int[2];
                    cancelCollectPanel.getLocationInWindow(maskPos);
                    LogUtil.logError(tag, "onDragFinish:  mask " + maskPos[0] + "  :  " + maskPos[1] + "  height --> " +
                            cancelCollectPanel.getHeight());
                    boolean inMask = event.getRawY() > maskPos[1] && event.getRawY() < maskPos[1] + cancelCollectPanel.getHeight();
                    LogUtil.logError(tag, "onDragFinish:  is in mask : " + inMask);
                    if (inMask) {
                        ((MyAppManagerPresenter) mPresenter).cancelCollect(topAdapter.getData().get(itemPos), MyAppManageActivity.this);
                    }
                } else {
                    // Reached when the drag ended in the top grid but began in the bottom one. The
                    // limit of 13 counts all top-grid entries, including the bean from
                    // getDraggedBean.
                    if (recyclerView == topRecyclerView && cancelCollectPanel.getVisibility() == View.GONE) {
                        MyAppManageAdapter adapter = (MyAppManageAdapter) recyclerView.getAdapter();
                        List<AppBean> data = adapter.getData();
                        // Below the limit, the bean from getDraggedBean is put back two places
                        // before the end. With 10 entries, it goes in at index 8.
                        if (data.size() < 13 && !data.contains(((MyAppManagerPresenter)mPresenter).getDraggedBean())) {
                            int insertPos = data.size() - 2;
                            data.add(insertPos, ((MyAppManagerPresenter)mPresenter).getDraggedBean());
                            adapter.notifyItemInserted(insertPos);
                        } else if (data.size() == 13 && data.contains(((MyAppManagerPresenter)mPresenter).getDraggedBean())) {
                            int pos1 = data.indexOf(((MyAppManagerPresenter)mPresenter).getDraggedBean());
                            data.remove(pos1);
                            adapter.notifyItemRemoved(pos1);
                        } else {
                            // Otherwise the grid is over the limit: the just-dropped app is taken
                            // back out of the top grid, its collection is cancelled and the user
                            // is told of the limit.
                            if (data.size() > 13 || (data.size() == 13 && !data.contains(((MyAppManagerPresenter)mPresenter).getDraggedBean()))) {
                                AppBean appBean = topAdapter.getData().get(itemPos);
                                topAdapter.getData().remove(appBean);
                                topAdapter.notifyItemRemoved(itemPos);
                                ((MyAppManagerPresenter) mPresenter).cancelCollect(appBean, MyAppManageActivity.this);
                                CustomToast.showResource(context, R.string.homepage_can_add_at_most_11_apps);
                            }
                        }
                    } else if (recyclerView == bottomRecyclerView && event.getRawY() > pos[1] && event.getRawY() < pos[1] +
                            topRecyclerView.getHeight()) {
                        AppBean appBean = bottomAdapter.getData().get(itemPos);
                        MyAppManageAdapter adapter = topAdapter;
                        List<AppBean> data = adapter.getData();
                        if (!data.contains(appBean)) {
                            if (data.size() > 12 || (data.size() == 12 && !data.contains(((MyAppManagerPresenter)mPresenter).getDraggedBean()))) {
                                CustomToast.showResource(context, R.string.homepage_can_add_at_most_11_apps);
                            } else {
                                // index is taken before any insert. With 10 entries and no dragged
                                // bean, that bean goes in at 8 and the app is then placed at 8,
                                // just ahead of it.
                                int index = data.size() - 2;
                                if (data.size() < 12 && !data.contains(((MyAppManagerPresenter)mPresenter).getDraggedBean())) {
                                    int insertPos = data.size() - 2;
                                    data.add(insertPos, ((MyAppManagerPresenter)mPresenter).getDraggedBean());
                                    adapter.notifyItemInserted(insertPos);
                                } else if (data.size() == 12 && data.contains(((MyAppManagerPresenter)mPresenter).getDraggedBean())) {
                                    int indexOf = data.indexOf(((MyAppManagerPresenter)mPresenter).getDraggedBean());
                                    data.remove(indexOf);
                                    adapter.notifyItemRemoved(indexOf);
                                    index = data.size() - 1;
                                }
                                data.add(index, appBean);
                                adapter.notifyItemInserted(index);
                                // The app's index is read before removal so the bottom adapter can
                                // be told which row went away. The adapter then reloads its data.
                                int removeIndex = bottomAdapter.getData().indexOf(appBean);
                                if (bottomAdapter.getData().remove(appBean)) {
                                    bottomAdapter.notifyItemRemoved(removeIndex);
                                }
                                bottomAdapter.reloadData();
                            }
                        }
                    }
                }
            }
            // Both panels are hidden after every drop, so the next drag starts from a clean state.
            cancelCollectPanel.setVisibility(View.GONE);
            removeAppPanel.setVisibility(View.GONE);
        }
    };

    /**
     * Replaces the presenter's savedApps contents with the given list, keeping the same list
     * object.
     */
    public void syncAppsToPresenter(List<AppBean> appList) {
        MyAppManagerPresenter presenter = (MyAppManagerPresenter) this.mPresenter;
        presenter.savedApps.clear();
        presenter.savedApps.addAll(appList);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获取事件，给到TouchHelper 并 重定向至当前拖动的View
        boolean consumed;
        ItemDragHelper helper = this.dragTouchHelper;
        // The raw touch position is recorded on every event, even when no drag is active.
        helper.touchX = ev.getRawX();
        helper.touchY = ev.getRawY();
        Log.e("ItemTouchHelper", "onTouch: " + helper.touchX + " -- " + helper.touchY);
        // Without an active drag, the event goes to the normal view tree through super.
        if (!helper.dragging) {
            consumed = false;
        } else {
            DragShadow shadow = helper.shadow;
            int x = (int) helper.touchX;
            int y = (int) helper.touchY;
            // The shadow is moved so the point where it was grabbed stays under the finger: its
            // window position is the touch point minus the stored offsets.
            if (shadow.view != null) {
                shadow.params.x = x - shadow.offsetX;
                shadow.params.y = y - shadow.offsetY;
                shadow.windowManager.updateViewLayout(shadow.view, shadow.params);
            }
            helper.touchListener.onViewTouch(helper.shadow.view, ev);
            float touchX = helper.touchX;
            float touchY = helper.touchY;
            // Works out which RecyclerView in the helper's parent is under the finger, if any, so
            // items can be reordered or moved between grids.
            View touchedView = ViewLocator.findChildAt(helper.parent, touchX, touchY);
            if (touchedView != null && touchedView instanceof RecyclerView) {
                RecyclerView targetRecycler = (RecyclerView) touchedView;
                float[] touchPos = new float[2];
                int[] location = new int[2];
                targetRecycler.getLocationOnScreen(location);
                touchPos[0] = touchX - location[0];
                touchPos[1] = touchY - location[1];
                int paddingTop = targetRecycler.getPaddingTop();
                int bottomLimit = targetRecycler.getHeight() - targetRecycler.getPaddingBottom();
                // The y inside the grid is clamped to its padded content area. A finger slightly
                // above or below the grid then still finds the edge row.
                touchPos[1] = Math.min(Math.max(touchPos[1], paddingTop), bottomLimit);
                View targetView = targetRecycler.findChildViewUnder(touchPos[0], touchPos[1]);
                RecyclerView lastRecycler = helper.currentRecycler;
                int targetPos = ItemDragHelper.getViewPosition(targetView);
                Log.e("ItemTouchHelper", "getTargetItemPos:1 " + targetPos);
                if (targetPos != -1) {
                    Log.e("ItemTouchHelper", "getTargetItemPos: " + targetPos + " -- " + helper.dragPosition);
                    // Hovering over the item's own slot in the same grid is treated as no target,
                    // so it is never moved onto itself.
                    if (targetPos == helper.dragPosition && lastRecycler == targetRecycler) {
                        targetPos = -1;
                    }
                }
                Log.e("ItemTouchHelper", "moveIfNecessary: target" + targetPos);
                // A helper without a drag position takes the current target and grid as its
                // starting point.
                if (helper.dragPosition == -1) {
                    helper.dragPosition = targetPos;
                    helper.currentRecycler = targetRecycler;
                    Log.e("ItemTouchHelper", "moveIfNecessary: position" + helper.dragPosition);
                }
                if (targetPos != -1) {
                    int lastPos = helper.dragPosition;
                    boolean needChange;
                    if (targetView != null && lastPos != -1 && targetPos != -1 && lastPos != targetPos) {
                        int top = targetView.getTop();
                        int moveLimit = (int) (top + targetView.getHeight() * 0.5F);
                        Log.e("ItemTouchHelper",
                                new StringBuilder("isItemNeedChange: ").append(top).append("==height:")
                                .append(targetView.getHeight()).append(" width: ").append(targetView.getWidth())
                                .append("  touchX : ").append(touchPos[0]).append("==touchY:").append(touchPos[1])
                                .append("moveLimit==").append(moveLimit).append("lastItemPos > itemPos===").append(lastPos > targetPos)
                                .toString());
                        // A move is skipped only when the finger is within half an item height of
                        // the target's top and at least half its width from its left. Example: for
                        // a 200 by 150 item, y 50 and x 100 from its corner give no move, while x
                        // 30 gives a move.
                        if (!(Math.abs(touchPos[1] - targetView.getTop()) > targetView.getHeight() * 0.5F)
                                && !(Math.abs(touchPos[0] - targetView.getLeft()) < targetView.getWidth() * 0.5F)) {
                            needChange = false;
                        } else {
                            needChange = true;
                        }
                    } else {
                        needChange = false;
                    }
                    Log.e("ItemTouchHelper", "moveIfNecessary: " + needChange);
                    if (needChange) {
                        ViewHolder holder = (ViewHolder) targetRecycler.findViewHolderForAdapterPosition(targetPos);
                        Log.e("ItemTouchHelper", "moveIfNecessary: can move" + holder.canMove);
                        if (holder.canMove) {
                            // Reordering happens only when the drag is in the top grid and stays
                            // there. The bean is taken out at the old index and put back at the
                            // target, and the target becomes the new drag position.
                            if (helper.currentRecycler == helper.recyclerView && helper.currentRecycler == targetRecycler) {
                                // Reorder inside the same list
                                MyAppManageAdapter adapter = (MyAppManageAdapter) targetRecycler.getAdapter();
                                List<AppBean> list = adapter.getData();
                                list.add(targetPos, list.remove(helper.dragPosition));
                                adapter.notifyItemMoved(helper.dragPosition, targetPos);
                                helper.dragPosition = targetPos;
                                Log.e("ItemTouchHelper", "notifyItemMoved: " + helper.dragPosition + "  :  " + targetPos);
                            } else if (helper.currentRecycler == helper.secondaryRecycler && targetRecycler == helper.recyclerView) {
                                // Move the item from the bottom list into the top list
                                MyAppManageAdapter fromAdapter = (MyAppManageAdapter) helper.secondaryRecycler.getAdapter();
                                List<AppBean> fromList = fromAdapter.getData();
                                AppBean bean = fromList.get(helper.dragPosition);
                                boolean removed = fromList.remove(bean);
                                MyAppManageAdapter toAdapter = (MyAppManageAdapter) helper.recyclerView.getAdapter();
                                List<AppBean> toList = toAdapter.getData();
                                boolean inserted;
                                if (!toList.contains(bean)) {
                                    toList.add(targetPos, bean);
                                    inserted = true;
                                } else {
                                    inserted = false;
                                }
                                if (inserted) {
                                    toAdapter.notifyItemInserted(targetPos);
                                    fromAdapter.reloadData();
                                }
                                if (removed) {
                                    fromAdapter.notifyItemRemoved(helper.dragPosition);
                                }
                                // From here the drag is tracked as a top-grid drag at the new
                                // index. Later moves reorder the top list, and the drop runs the
                                // top-grid rules in restoreItemVisibility.
                                helper.currentRecycler = helper.recyclerView;
                                helper.dragPosition = targetPos;
                            }
                        }
                    }
                }
            }
            // On release, cancel or an outside touch, the drop logic runs with the grid and
            // position reached. The original view is shown again and the floating shadow is
            // removed from the window.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || ev.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                if (helper.dragging) {
                    helper.touchListener.restoreItemVisibility(helper.currentRecycler, helper.dragPosition, ev);
                    helper.draggedView.setVisibility(View.VISIBLE);
                    DragShadow dragShadow = helper.shadow;
                    if (dragShadow.view != null && dragShadow.windowManager != null) {
                        dragShadow.windowManager.removeView(dragShadow.view);
                    }
                }
                helper.dragging = false;
            }
            // While a drag is active every event is consumed here, so the grids and other views
            // never receive it.
            consumed = true;
        }
        return (consumed || super.dispatchTouchEvent(ev));
    }
}
