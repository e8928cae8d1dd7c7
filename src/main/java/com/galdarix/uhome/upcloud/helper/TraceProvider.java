package com.galdarix.uhome.upcloud.helper;

import java.util.Map;

/**
 * 事件，这里给出的是一个接口，具体实现交给用户，这里只触发调用事件（比如，收到回调事件的时候）
 */

public interface TraceProvider
{
    /**
     * 事件的回调，因为一个事件可能包含很多数据，所以，事件也用到了map
     *
     * @param eventId   事件ID
     * @param eventMap  事件数据
     */
    void onEventTrace(String eventId, Map<String, Object> eventMap);
}
