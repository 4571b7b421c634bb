/*
 * Keeps one shared binary WebSocket session whose frames are protobuf WhistleWSProtocol.Message
 * objects. After setUrl and connect, onOpen sends a type 10001 login built from BaseApplication
 * data. The server's 10001 reply sets connectEnable and resets both failure counters.
 * sendHeartbeat and checkHeartbeat time each heartbeat round trip from lastConnect, and they,
 * onFailure and setConnectDisable post delayed codes 20001 and 20002 to heartbeatHandler. Other
 * incoming types go to MessageDispatcher or RecallHandler.
 */
package com.prirarix.baselib.http;

import android.support.annotation.Nullable;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.AnalyticsUtils;
import com.prirarix.baselib.util.AppUtil;
import com.prirarix.baselib.util.MessageDispatcher;
import com.prirarix.baselib.util.LogUtil;

import java.text.SimpleDateFormat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

public class WebSocketManager extends WebSocketListener {
    private final static String TAG = WebSocketManager.class.getSimpleName();
    public static WebSocketManager instance = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private WebSocket webSocket;
    /**
     * Millis of the last open or heartbeat send; checkHeartbeat measures reply time from it, and
     * onFailure logs the time since it.
     */
    private long lastConnect;
    private String url;
    /**
     * Set by the login reply or a timely heartbeat reply; cleared by disconnect, close, failure
     * and setConnectDisable.
     */
    private boolean connectEnable;
    private final HeartbeatHandler heartbeatHandler = new HeartbeatHandler();
    private int heartbeatErrorCount;
    private int reconnectCount;

    private WebSocketManager(){}

    public static WebSocketManager getInstance(){
        if(instance == null){
            instance = new WebSocketManager();
        }
        return instance;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // The field is set only here, so before the first open sendHeartbeat finds null and calls
        // connect instead.
        this.webSocket = webSocket;
        lastConnect = System.currentTimeMillis();
        // The open alone does not set connectEnable; that waits for the server's reply to this
        // login.
        webSocket.send(ByteString.of(getLoginMessage().toByteArray()));
        LogUtil.logDebug(TAG,"onOpen: " + sdf.format(lastConnect));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Only binary frames reach this override; text frames go to WebSocketListener's default,
        // which ignores them.
        try {
            WhistleWSProtocol.Message message = WhistleWSProtocol.Message.parseFrom(bytes.toByteArray());
            int messageType = message.getMessageType();
            LogUtil.logDebug(TAG, "onMessage: message type -- " + messageType);
            switch (messageType) {
                // 10001 is the type getLoginMessage sends, so this is the login reply.
                case 10001:
                    connectEnable = true;
                    heartbeatErrorCount = 0;
                    reconnectCount = 0;
                    MessageDispatcher.dispatch(message);
                    BaseApplication baseApplication = BaseApplication.getInstance();
                    AnalyticsUtils.report(baseApplication,"122",AnalyticsUtils.buildExtra(baseApplication.getSchoolId()));
                    break;

                // 10003 is the type sendHeartbeat sends; checkHeartbeat may cancel the pending
                // 20001.
                case 10003:
                    checkHeartbeat(message);
                    break;

                case 10004:
                    RecallHandler.getInstance().recallMessage(message);
                    // The processed frame is sent back unchanged; a false result, meaning OkHttp
                    // did not enqueue it, is only logged.
                    boolean sendResult = webSocket.send(ByteString.of(message.toByteArray()));
                    LogUtil.logDebug(TAG, "send recall callback  " + sendResult);
                    break;

                case 10011:
                    // unpack throws InvalidProtocolBufferException when the Any holds another
                    // type, and the catch below handles it.
                    WhistleWSProtocol.ErrorMessage msg = message.getMessage().unpack(WhistleWSProtocol.ErrorMessage.class);
                    MessageDispatcher.dispatch(msg);
                    break;

                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        EventBus.getDefault().post("web socket on closing --> code : " + code + " -- reason : " + reason);
        LogUtil.logDebug(TAG,"onClosing:  web socket on closing --> code : " + code + " -- reason : " + reason);
        webSocket.close(code, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        connectEnable = false;
        EventBus.getDefault().post("web socket on closed --> code : " + code + " -- reason : " + reason);
        LogUtil.logDebug(TAG,"onClosed: web socket on closed --> code : " + code + " -- reason : " + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, @Nullable Response response) {
        connectEnable = false;
        String res = response == null ? "null" : response.toString();
        LogUtil.logError(TAG,"onFailure: web socket on failure --> Throwable : " + throwable.getMessage() + " -- Response : " + res);
        LogUtil.logError(TAG,"onFailure: " + sdf.format(lastConnect) + " interval : " + (System.currentTimeMillis() - lastConnect));
        heartbeatHandler.sendEmptyMessageDelayed(20002, 30 * 1000);
        BaseApplication baseApplication = BaseApplication.getInstance();
        AnalyticsUtils.report(baseApplication,"123",AnalyticsUtils.buildExtra(baseApplication.getSchoolId()));
    }

    public void sendHeartbeat(){
        if (webSocket == null) {
            connect();
            LogUtil.logError(TAG, "sendMsg heartbeat : failed !");
        } else {
            WhistleWSProtocol.Message heartBeatMsg = WhistleWSProtocol.Message.newBuilder().setTime(String.valueOf(System.currentTimeMillis())).setVersion("1").setMessageType(10003).build();
            boolean result = webSocket.send(ByteString.of(heartBeatMsg.toByteArray()));
            LogUtil.logDebug(TAG,"sendHeartbeat: " + result);
            // Stamped after each send, so checkHeartbeat measures from this moment.
            lastConnect = System.currentTimeMillis();
            if(result) {
                // Success waits 10 s for code 20001, the same window checkHeartbeat allows; a
                // failed enqueue schedules 20002 after 30 s instead.
                heartbeatHandler.sendEmptyMessageDelayed(20001,10*1000);
            } else {
                heartbeatHandler.sendEmptyMessageDelayed(20002, 30 * 1000);
            }
        }
    }

    public void checkHeartbeat(WhistleWSProtocol.Message message) {
        // getTime() must hold decimal millis, or Long.valueOf throws NumberFormatException.
        // Example: a send at 1000000 and a reply time of 1004000 give 4000 < 10000, so 20001 is
        // cancelled; a reply time of 1012000 leaves it pending.
        if(Long.valueOf(message.getTime()) - lastConnect < 10 * 1000) {
            heartbeatHandler.removeMessages(20001);
            connectEnable = true;
        }
    }

    public void connect(){
        // Does nothing while url is null; each call opens a new socket with this listener,
        // answered through onOpen or onFailure.
        if(null != url) {
            OkHttpClient client = OkHttpHelper.getWssClient(url);
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            client.newWebSocket(request, this);
            client.dispatcher().executorService().shutdown();
        }
    }

    public void disconnect(){
        connectEnable = false;
        if(webSocket != null) {
            webSocket.close(1000,"end");
        }
    }

    public void reconnect(){
        // Counted before the check, so calls one to five since the last login reply disconnect and
        // connect, and later calls do nothing.
        reconnectCount ++;
        if(reconnectCount <= 5) {
            disconnect();
            connect();
        }
    }

    public boolean isConnectEnable() {
        return connectEnable;
    }

    public void setConnectDisable(){
        connectEnable = false;
        heartbeatErrorCount ++;
        // The first three calls since the last login reply only clear connectEnable; the fourth
        // and each later one schedule 20002 after 30 s.
        if(heartbeatErrorCount > 3) {
            heartbeatHandler.sendEmptyMessageDelayed(20002, 30 * 1000);
        }
    }

    private WhistleWSProtocol.Message getLoginMessage(){
        BaseApplication baseApplication = BaseApplication.getInstance();
        // Read from BaseApplication on every call, so each login carries the current verify code,
        // user id and school id.
        WhistleWSProtocol.ClientMessage message = WhistleWSProtocol.ClientMessage.newBuilder()
                .setVerifyToken(baseApplication.getVerifyCode())
                .setDeviceType("android")
                .setVersion(AppUtil.getVersionName(BaseApplication.getInstance()))
                .setUserId(baseApplication.getAid())
                .setDomain(baseApplication.getSchoolId()).build();
        Any any = Any.pack(message);
        return WhistleWSProtocol.Message.newBuilder().setMessage(any).setMessageType(10001).setVersion("1").setTime(String.valueOf(System.currentTimeMillis())).build();
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
