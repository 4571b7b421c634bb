package com.prirarix.baselib.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Event bus of the app: subscribers register themselves and receive posted objects in their
 * {@code @Subscribe} methods, chosen by the object's type.
 */
public final class MessageDispatcher {
    private static final MessageDispatcher instance = new MessageDispatcher();

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Delivers an event to the subscribers, e.g. a web socket message.
     */
    public static void dispatch(Object event) {
        EventBus.getDefault().post(event);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
