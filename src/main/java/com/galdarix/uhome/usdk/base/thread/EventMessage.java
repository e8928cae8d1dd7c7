package com.galdarix.uhome.usdk.base.thread;

import java.util.Map;

/**
 * An event on the SDK's {@link EventBus}: a message code (what) for the receivers of one sender
 * (token), with an optional object and extra values.
 */
public class EventMessage {

    public String token;
    public int what;
    public Object obj;
    public Map<String, Object> extendInfo;

    public EventMessage(String token, int what) {
        this.token = token;
        this.what = what;
    }

    public EventMessage(String token, int what, Object obj) {
        this(token, what);
        this.obj = obj;
    }

    public EventMessage(String token, Object obj) {
        this.token = token;
        this.obj = obj;
    }

    public EventMessage(Map<String, Object> extendInfo, int what) {
        this.extendInfo = extendInfo;
        this.what = what;
    }

    @Override
    public String toString() {
        return "EventMessage{token='" + token + "', what=" + what + ", obj=" + obj + ", extendInfo=" + extendInfo + '}';
    }
}
