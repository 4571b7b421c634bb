/*
 * Hides or updates a loading view and can show a toast when a request finishes. onResult sends a
 * DataObject reply to onSuccess or onFailure by its isOk flag and ignores replies of any other
 * type. onFailure picks an error message, sets the view's failure state from the status code, and
 * toasts either a wording for that code or the chosen message.
 */
package com.prirarix.whistle.common.http;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.prirarix.baselib.widget.CustomToast;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;

public class LoadingResponseCallback<T> extends ResponseCallback<T> {

    /**
     * Once onFailure or setErrorMessageRes fills it, this value is used ahead of the server's
     * message on every later failure too.
     */
    public String errorMessage;

    private int serviceUnavailableRes = R.string.service_unavailable_wording;

    private int networkUnavailableRes = R.string.network_Unavailable;

    protected WhistleLoadingView loadingView;

    private Context context;

    public boolean showToast;

    /**
     * When true, a failure only hides the loading view instead of switching it to an error state.
     */
    public boolean loadingOnly;

    public LoadingResponseCallback(){
        this(null);
    }

    public LoadingResponseCallback(WhistleLoadingView loadingView) {
        this(loadingView, true);
    }

    public LoadingResponseCallback(WhistleLoadingView loadingView, boolean showToast ){
        this.loadingView = loadingView;
        this.showToast = showToast;
        // Strings are read through the application instance, not through an Activity.
        context = WhistleApplication.getInstance();
    }

    //根据结果分发到成功或失败处理
    @Override
    public void onResult(HttpTask<T> task){
        if (task.data instanceof DataObject){
            if (((DataObject)task.data).isOk()){
                onSuccess(task);
            }else {
                onFailure(task);
            }
        }
    }

    public void onSuccess(HttpTask<T> task){
        if (loadingView != null){
            loadingView.hide();
        }
    }

    public void onFailure(HttpTask<T> task){
        DataObject dataObject = (DataObject)task.data;
        errorMessage = TextUtils.isEmpty(errorMessage) ? dataObject.getMsg() : errorMessage;
        errorMessage = TextUtils.isEmpty(errorMessage) ? context.getResources().getString(R.string.network_data_get_failed) : errorMessage;

        //根据状态码选择加载视图的失败状态
        int desState = 2;
        int status = dataObject.getStatus();
        if(loadingView != null){
            if(loadingOnly){
                loadingView.hide();
            }else {
                switch (status){
                    case 404:
                        desState = 4;
                        break;
                    case 408:
                        desState = 5;
                        break;
                }
                loadingView.setState(desState);
            }
        }
        if(showToast){
            // Status 404 and 408 get fixed wordings; any other status returns "" and falls back to
            // errorMessage.
            String message = getErrorMessage(status);
            if(TextUtils.isEmpty(message))
                message = errorMessage;
            CustomToast.showText(message);
        }
    }

    protected String getErrorMessage(int resultCode){
        String message = "";
        switch (resultCode){
            case 404:
                message = context.getResources().getString(networkUnavailableRes);
                break;
            case 408:
                message = context.getResources().getString(serviceUnavailableRes);
                break;
        }
        return message;
    }

    public final void setErrorMessageRes(@StringRes int resid){
        errorMessage = context.getResources().getString(resid);
    }

    public final void setLoadingView(WhistleLoadingView view){
        loadingView = view;
    }
}
