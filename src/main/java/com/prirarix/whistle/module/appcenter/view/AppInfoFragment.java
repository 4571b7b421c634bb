/*
 * Builds the app's info page in code and fills it from the server. onAttach writes the host's
 * appId from its intent, createContentView builds the views and calls refreshData, and showApp
 * draws the AppBean that a successful reply stores in app. refreshData also drives the host's
 * loading view, and on the disabled status it shows a dialog whose button finishes the host. Each
 * showApp sets the add button's label and a fresh collect listener, and gives the open button a
 * listener from WhistleUtils.createAppClickListener.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.listener.AppCollectClickListener;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/**
 * First page of the app detail: the app's icon, name, category, popularity, rating and
 * introduction, with buttons to add it to the user's apps and to open it. The app is the
 * detail screen's "app_id" extra.
 */
public class AppInfoFragment extends BaseFragment {
    AppDetailActivity detailActivity;
    AppBean app;
    ImageView iconView;
    TextView nameView;
    TextView categoryView;
    TextView popularityView;
    RatingBar ratingBar;
    TextView describeView;
    TextView addButton;
    TextView openButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        detailActivity = (AppDetailActivity) activity;
        // appId lives on the host and is the same field AppCommentFragment reads; setting it at
        // attach time puts it in place before this fragment's first request in createContentView.
        detailActivity.appId = activity.getIntent().getStringExtra("app_id");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        int padding = DensityUtils.dip2px(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        int iconSize = DensityUtils.dip2px(context, 60);
        header.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setPadding(padding, 0, 0, 0);
        nameView = addText(titles, 17, R.color.text_color_50);
        categoryView = addText(titles, 13, R.color.text_color_88);
        popularityView = addText(titles, 13, R.color.text_color_88);
        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(5);
        // With half-star steps the bar rounds the average: 3.7 is 7.4 half-stars and shows as 3.5,
        // while 3.8 is 7.6 and shows as 4.
        ratingBar.setStepSize(0.5F);
        ratingBar.setIsIndicator(true);
        titles.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(header);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, padding, 0, padding);
        addButton = addText(buttons, 15, R.color.app_theme_color);
        addButton.setGravity(Gravity.CENTER);
        // Equal weights split the row evenly between the add and open buttons.
        addButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        openButton = addText(buttons, 15, R.color.app_theme_color);
        openButton.setGravity(Gravity.CENTER);
        openButton.setText("打开");
        openButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);

        TextView introTitle = addText(content, 15, R.color.text_color_50);
        introTitle.setText(R.string.core_introduction);
        describeView = addText(content, 14, R.color.text_color_66);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(getResources().getColor(R.color.white));
        scrollView.addView(content);
        // Requested with the loading state on; the reply may come after the view is gone, which
        // showApp checks.
        refreshData(true);
        return scrollView;
    }

    /**
     * Makes a text view of the given dp size and color and appends it to parent; callers that need
     * other layout params replace them afterwards, as the two buttons do.
     */
    private TextView addText(LinearLayout parent, int sizeDp, int colorRes) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setTextColor(getResources().getColor(colorRes));
        parent.addView(textView);
        return textView;
    }

    /**
     * Loads the app's detail again; with showLoading the screen shows the loading state meanwhile.
     */
    public void refreshData(boolean showLoading) {
        if (!WhistleUtils.isNetworkConnected(detailActivity)) {
            // When offline, the host switches to state 4 only if no detail was loaded before, so
            // an earlier one stays on screen.
            if (app == null) {
                detailActivity.setLoadingViewState(4);
            }
            return;
        }
        if (showLoading) {
            // The host is set to state 1 while a request runs; the add button's listener below
            // uses the same state for its own request.
            detailActivity.setLoadingViewState(1);
        }
        // The server is told, as "1" or "0", whether the detail was reached from a system message.
        String fromReply = detailActivity.fromSysMsg ? "1" : "0";
        WhistleHttpApi.getInstance().getAppDetail(detailActivity.appId, fromReply, new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject != null && dataObject.isOk()) {
                    // Kept in the field, so a later refresh without a network leaves it on screen.
                    app = (AppBean) dataObject.getData();
                    showApp();
                    detailActivity.dismissLoadingView();
                } else if (dataObject != null && dataObject.getStatus() == 60082) {
                    // The app was disabled: the detail has nothing to show and closes.
                    detailActivity.dismissLoadingView();
                    AppAvailabilityUtils.showAppUnavailableDialog(detailActivity, detailActivity.appId, new ThrottleClickListener() {
                        @Override
                        public void onContinuousClick(View v) {
                            detailActivity.finish();
                        }
                    });
                } else {
                    // Any other outcome, including no reply at all, sets state 2; the server's
                    // message is shown as a toast only when a reply object exists.
                    detailActivity.setLoadingViewState(2);
                    if (dataObject != null) {
                        CustomToast.showText(dataObject.getMsg());
                    }
                }
            }
        });
    }

    void showApp() {
        // Returns when the views are not built yet, no app is stored, or the fragment is detached;
        // the stored app is drawn by the next showApp that gets through.
        if (iconView == null || app == null || !isAdded()) {
            return;
        }
        ImageLoaderUtils.displayImage(iconView, app.getIcon());
        nameView.setText(app.getApp_name());
        categoryView.setText(getCategoryName(app.getCategory()));
        // When the server sent no popularity, getAppPopularity gives "0", so the line reads the
        // label followed by " 0".
        popularityView.setText(getString(R.string.popularity) + " " + app.getAppPopularity());
        // getScore makes an empty Score when none came, so an app without ratings shows 0 stars.
        ratingBar.setRating(app.getScore() == null ? 0 : app.getScore().getAverage());
        describeView.setText(app.getDescribe());
        addButton.setText(app.isCollection() ? R.string.core_app_added : R.string.core_app_add);
        // A new listener is made on each showApp and bound to the AppBean current at that moment,
        // so after a refresh it works on the new object.
        addButton.setOnClickListener(new AppCollectClickListener(app, detailActivity, application.nativeAppManager) {
            @Override
            public void onRequestStart() {
                detailActivity.setLoadingViewState(1);
            }

            @Override
            public void onSuccess() {
                detailActivity.dismissLoadingView();
                // The label and toast follow the collected flag read back after the request, so
                // one handler serves both adding and removing.
                addButton.setText(appBean.isCollection() ? R.string.core_app_added : R.string.core_app_add);
                CustomToast.showResource(detailActivity, appBean.isCollection() ? R.string.add_succeed : R.string.cancel_succeed);
            }

            @Override
            public void onFailure(DataObject<Object> dataObject) {
                detailActivity.dismissLoadingView();
                CustomToast.showText(dataObject.getMsg());
            }
        });
        openButton.setOnClickListener(WhistleUtils.createAppClickListener(detailActivity, app));
    }

    /**
     * Maps five known category keys to their strings; any other value, null included, gives the
     * fixed fallback text.
     */
    private String getCategoryName(String category) {
        if ("study".equals(category)) {
            return getString(R.string.app_category_study);
        } else if ("life".equals(category)) {
            return getString(R.string.app_category_life);
        } else if ("social".equals(category)) {
            return getString(R.string.app_category_social);
        } else if ("fun".equals(category)) {
            return getString(R.string.app_category_fun);
        } else if ("office".equals(category)) {
            return getString(R.string.app_category_office);
        }
        return "其它";
    }
}
