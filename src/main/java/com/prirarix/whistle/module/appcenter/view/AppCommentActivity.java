/*
 * Lets the user give a star rating and a written comment for the app whose id comes from the
 * "app_id" intent extra, and sends both to the server. onCreate binds the views and installs a
 * text watcher that keeps the counter text and the commit button's enabled state in step with the
 * edit box. createRightView builds that commit button, and its click handler checks the input
 * before building the HTTP task. The task's callback either closes the screen with a result or
 * handles the server status codes.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarix.baselib.listener.ThrottleClickListener;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.baselib.swipeback.SwipeBackView;
import com.prirarix.baselib.widget.AnanEditText;
import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.LoadingResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.http.AddCommentResultType;
import com.prirarix.whistle.common.utils.AppAvailabilityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

public class AppCommentActivity extends SwipeBackActivity<SwipeBackView, SwipeBackPresenter<SwipeBackView>> {

    TextView wordsLimitView;
    AnanEditText commentContentEt;
    /**
     * Assigned only in createRightView, not in onCreate; afterTextChanged dereferences it, so the
     * button must already exist before the first text change arrives.
     */
    TextView commitView;
    private RatingBar ratingBar;
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        commentContentEt = $(R.id.comment_content_et);
        ratingBar = $(R.id.comment_ratingBar);
        wordsLimitView = $(R.id.comment_words_limit);
        setIphoneTitle(R.string.comment);
        Intent intent = getIntent();
        appId = intent.getStringExtra("app_id");

        // The initial counter uses the same "n/140" format that afterTextChanged writes. The 140
        // appears here only as display text; the overstep listener below fires whenever
        // AnanEditText itself reports the limit was passed.
        wordsLimitView.setText("0/140");
        commentContentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button, including whitespace only. For example "
                // " enables it, but the click handler trims that to length 0 and shows the
                // comment_et_null toast instead of submitting.
                String content = commentContentEt.getText().toString();
                commitView.setEnabled(!TextUtils.isEmpty(content));

                wordsLimitView.setText(content.length() + "/140");
            }
        });

        commentContentEt.setOnOverstepListener(new AnanEditText.OverstepListener() {

            @Override
            public void onOverstep() {
                showToast(R.string.content_is_too_long);
            }
        });

        commentContentEt.clearFocus();
    }

    @Override
    protected int getAnimType() {
        return 1;
    }

    @Override
    protected View createLeftView() {
        return generateTextLeftView(R.string.cancel);
    }

    @Override
    protected View createRightView() {
        commitView = generateTextRightView(R.string.commit);
        // Starts disabled because the edit box starts empty; only the text watcher turns it on.
        commitView.setEnabled(false);
        commitView.setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order: a zero rating first, then trimmed empty text, then
            // connectivity. Without a network connection this handler neither shows a message nor
            // sends a request.
            @Override
            public void onClick(View v) {
                // 收起键盘
                WhistleUtils.hideSoftInput(AppCommentActivity.this);
                // 处理数据
                if (ratingBar.getRating() == 0) {
                    CustomToast.makeText(AppCommentActivity.this, R.string.comment_rating_null, Toast.LENGTH_SHORT).show();
                } else if (commentContentEt.getText().toString().trim().length() == 0) {
                    CustomToast.makeText(AppCommentActivity.this, R.string.comment_et_null, Toast.LENGTH_SHORT).show();
                } else if (WhistleUtils.isNetworkConnected(AppCommentActivity.this)) {
                    // 设置加载状态
                    setLoadingViewState(1);
                    // 提交数据
                    LoadingResponseCallback o =
                            new LoadingResponseCallback(actLoadingView) {

                                @Override
                                protected String getErrorMessage(int status) {
                                    String errorMsg;
                                    // For status 60028 the activity is finished while the error
                                    // text is being built, and the core_app_comment_ed string is
                                    // returned in place of the default message from the
                                    // superclass.
                                    if (status == 60028) {
                                        AppCommentActivity.this.finish();
                                        errorMsg = getString(R.string.core_app_comment_ed);
                                    } else {
                                        errorMsg = super.getErrorMessage(status);
                                    }
                                    return errorMsg;
                                }

                                @Override
                                public void onSuccess(HttpTask task) {
                                    super.onSuccess(task);
                                    // 弹出一个Toast
                                    showToast(R.string.comment_succeed);
                                    // The intent only carries the result. setResult runs before
                                    // finish, so the launching screen receives result code 100.
                                    Intent intent = new Intent(AppCommentActivity.this, AppCommentFragment.class);
                                    setResult(100, intent);
                                    finish();
                                }

                                @Override
                                public void onFailure(HttpTask task) {
                                    dismissLoadingView();
                                    // The loading view is dismissed first. The result is cast to
                                    // DataObject, and status 60082 goes to AppAvailabilityUtils
                                    // with this appId and a listener that closes the screen. Every
                                    // other status falls back to the superclass failure handling.
                                    DataObject dataObject = (DataObject) task.result;
                                    if (dataObject.getStatus() == 60082) {
                                        AppAvailabilityUtils.handleAppUnavailable(AppCommentActivity.this, appId, new ThrottleClickListener() {
                                            @Override
                                            public void onContinuousClick(View view) {
                                                finish();
                                            }
                                        });
                                    } else {
                                        super.onFailure(task);
                                    }
                                }
                            };
                    o.loadingOnly = true;
                    WhistleHttpApi api = WhistleHttpApi.getInstance();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("app_id", appId);
                    // The trimmed comment is URL-encoded because the request is a GET. The
                    // one-argument URLEncoder.encode uses the platform default charset.
                    params.put("comment", URLEncoder.encode(commentContentEt.getText().toString().trim()));
                    // The float rating is truncated to an int, so 3.5 stars is sent as "3". A zero
                    // rating never gets this far, so the smallest score sent is whatever nonzero
                    // value the bar allows, after truncation.
                    params.put("score", String.valueOf((int) ratingBar.getRating()));
                    Type type = new AddCommentResultType(api).getType();
                    // Request id 400008 and the query string select the comment-add endpoint;
                    // AddCommentResultType supplies the type the response is parsed into.
                    HttpExecutor.execute(new HttpTask(400008, "m=comment&a=add", params, o, type,
                            HttpRequest.HttpMethod.GET));
                }
            }
        });

        return commitView;
    }

    @Override
    public void finish() {
        // The soft keyboard is also hidden here, so every path that closes the screen, including
        // the success and error callbacks, dismisses it.
        super.finish();
        WhistleUtils.hideSoftInput(this);
    }
}
