/*
 * Builds the comment page in code, with a write button above a scrolling list of comment rows and
 * a footer, and fills the list from the server one page at a time. Every load goes through
 * loadComments: offset 0, from refreshData, clears the list once its reply succeeds, while the
 * footer asks for the next page at loadedCount. Rows pile up in commentList, and loadedCount
 * compared with the server's total decides whether the footer is shown and clickable. The host
 * must be an AppDetailActivity, whose appId is read on every request.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.GetAppCommentListResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.utils.DateUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.List;

/**
 * Second page of the app detail: the app's comments, newest page first, and a button to write
 * one. AppCommentActivity answers 100 once a comment is added, and the list loads again.
 */
public class AppCommentFragment extends BaseFragment {
    /**
     * The size asked for per request; loadedCount grows by the number of comments actually
     * returned, not by this.
     */
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_COMMENT = 100;
    AppDetailActivity detailActivity;
    LinearLayout commentList;
    TextView moreView;
    /**
     * The number of rows on screen and the offset of the next page; it is reset to 0 only when a
     * first-page reply succeeds.
     */
    int loadedCount;
    /**
     * The count the server reported in the last successful reply, or 0 when that reply had no
     * body.
     */
    int total;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity.
        detailActivity = (AppDetailActivity) activity;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        int padding = DensityUtils.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(R.color.white));

        TextView writeButton = new TextView(context);
        writeButton.setText(R.string.comment);
        writeButton.setGravity(Gravity.CENTER);
        writeButton.setPadding(padding, padding, padding, padding);
        writeButton.setTextColor(getResources().getColor(R.color.app_theme_color));
        writeButton.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(context, AppCommentActivity.class);
                intent.putExtra("app_id", detailActivity.appId);
                // Started from the fragment, so Android returns the result to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_COMMENT);
            }
        });
        root.addView(writeButton);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, 0, padding, padding);
        commentList = new LinearLayout(context);
        commentList.setOrientation(LinearLayout.VERTICAL);
        content.addView(commentList);
        moreView = new TextView(context);
        moreView.setGravity(Gravity.CENTER);
        moreView.setPadding(0, padding, 0, padding);
        moreView.setTextColor(getResources().getColor(R.color.text_color_88));
        moreView.setText(R.string.pull_up_more);
        // Stays hidden until a reply shows there are more comments or none at all, or until
        // refreshData asks for the loading text.
        moreView.setVisibility(View.GONE);
        moreView.setOnClickListener(new ThrottleClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // The next page starts where the shown rows end; after 20 of 45 rows this asks for
                // offset 20.
                loadComments(loadedCount);
            }
        });
        content.addView(moreView);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        // A height of 0 with weight 1 gives the scroll view all the height left under the write
        // button.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        refreshData(false);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result 100 must match; a comment screen closed without
        // that result reloads nothing.
        if (requestCode == REQUEST_COMMENT && resultCode == 100) {
            refreshData(false);
        }
    }

    /**
     * Loads the first page again; with showLoading the list says so meanwhile.
     */
    public void refreshData(boolean showLoading) {
        // moreView is null until createContentView has run, so an early call only requests the
        // first page.
        if (showLoading && moreView != null) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setText(R.string.loading_wait);
        }
        loadComments(0);
    }

    void loadComments(final int offset) {
        // Without an app id or a network this returns silently, leaving in place any loading text
        // the footer shows.
        if (detailActivity.appId == null || !WhistleUtils.isNetworkConnected(detailActivity)) {
            return;
        }
        WhistleHttpApi.getInstance().getAppComments(detailActivity.appId, offset, PAGE_SIZE, new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                // The reply can come after the fragment has left its activity or before its views
                // exist; in that case nothing is touched.
                if (commentList == null || !isAdded()) {
                    return;
                }
                if (dataObject == null || !dataObject.isOk()) {
                    // The footer gets its "more" text back so a loading message does not stay, but
                    // its visibility and enabled state are left unchanged.
                    moreView.setText(R.string.pull_up_more);
                    if (dataObject != null) {
                        CustomToast.showText(dataObject.getMsg());
                    }
                    return;
                }
                GetAppCommentListResultBean result = (GetAppCommentListResultBean) dataObject.getData();
                // Old rows are cleared only when a first-page reply succeeds, so a failed refresh
                // keeps them on screen.
                if (offset == 0) {
                    commentList.removeAllViews();
                    loadedCount = 0;
                }
                List<GetAppCommentListResultBean.CommentBean> comments = result == null ? null : result.getList_data();
                if (comments != null) {
                    for (GetAppCommentListResultBean.CommentBean comment : comments) {
                        addCommentRow(comment);
                    }
                    loadedCount += comments.size();
                }
                total = result == null ? 0 : result.getTotal();
                // With a total of 45 and pages of 20: after the first reply 20 < 45, so the footer
                // is shown and enabled; after the third, 45 is not below 45, so it is hidden. When
                // there are no rows at all, the footer stays visible but disabled, showing the
                // empty-list text.
                if (loadedCount == 0) {
                    moreView.setVisibility(View.VISIBLE);
                    moreView.setText("暂无评论");
                    moreView.setEnabled(false);
                } else {
                    moreView.setEnabled(loadedCount < total);
                    moreView.setVisibility(loadedCount < total ? View.VISIBLE : View.GONE);
                    moreView.setText(R.string.pull_up_more);
                }
            }
        });
    }

    /**
     * Appends one row to commentList: the name with a read-only five-star rating to its right,
     * then the comment text, then the time.
     */
    private void addCommentRow(GetAppCommentListResultBean.CommentBean comment) {
        int padding = DensityUtils.dip2px(context, 12);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, padding, 0, padding);
        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        TextView nameView = new TextView(context);
        nameView.setText(comment.getName());
        nameView.setTextColor(getResources().getColor(R.color.text_color_50));
        // A width of 0 with weight 1 lets the name take the room the rating bar leaves.
        head.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        RatingBar ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(5);
        ratingBar.setIsIndicator(true);
        ratingBar.setRating(comment.getScore());
        head.addView(ratingBar);
        row.addView(head);
        TextView contentView = new TextView(context);
        contentView.setText(comment.getComment());
        contentView.setTextColor(getResources().getColor(R.color.text_color_66));
        row.addView(contentView);
        TextView timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeView.setTextColor(getResources().getColor(R.color.text_color_88));
        // create_time is in seconds while formatTime takes milliseconds; the 1000L makes the
        // product a long, so large second counts don't overflow int.
        timeView.setText(DateUtils.formatTime(comment.getCreate_time() * 1000L));
        row.addView(timeView);
        commentList.addView(row);
    }
}
