/*
 * Base for JS SDK commands. A subclass receives the page's params in execute and reports back only
 * through the four send methods. Each send method forwards to the proxy along with the cmdId and
 * cmdName captured at construction, so every callback is tagged with the call it answers.
 */
package com.prirarix.whistle.module.browser.sdk;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.ui.browser.BrowserProxy;

import org.json.JSONObject;

/**
 * JS SDK命令的基类，BrowserProxy按命令名反射创建子类并调用execute
 */
public abstract class BrowserCommand {

    protected BrowserProxy proxy;

    protected String cmdId;

    protected String cmdName;

    protected WhistleApplication application;

    /**
     * The application is looked up from the singleton once here, so subclasses can use it inside
     * execute without fetching it again.
     */
    public BrowserCommand(BrowserProxy proxy, String cmdId, String cmdName) {
        this.proxy = proxy;
        this.cmdId = cmdId;
        this.cmdName = cmdName;
        this.application = WhistleApplication.getInstance();
    }

    public abstract void execute(JSONObject params);

    /**
     * 向页面回调执行成功的结果
     */
    public void sendSucceedResult(JSONObject result) {
        proxy.sendSucceedResult(cmdId, cmdName, result);
    }

    /**
     * 向页面回调执行失败的原因
     */
    public void sendFailedResult(String errMsg) {
        proxy.sendFailedResult(cmdId, cmdName, errMsg);
    }

    /**
     * 向页面回调用户取消了操作
     */
    public void sendCancelResult() {
        proxy.sendCancelResult(cmdId, cmdName);
    }

    /**
     * 向页面回调执行进度
     */
    public void sendProgressResult(JSONObject result) {
        proxy.sendProgressResult(cmdId, cmdName, result);
    }
}
