/*
 * Turns a ProtoBufHttpHead into a flat list of EventHeader key/value pairs.
 */
package com.galdarix.uhome.analytics.util;

import com.galdarix.uhome.analytics.dao.EventHeader;
import com.galdarix.uhome.analytics.model.ProtoBufHttpHead;
import com.galdarix.library.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HeaderBuilder {

    /**
     * The order is "aid", then "appKey", each added only when non-empty, then every extended
     * header in the map's iteration order. A null head gives an empty list, never null.
     */
    public static List<EventHeader> buildHeaders(ProtoBufHttpHead protoBufHttpHead){

        List<EventHeader> eventHeaders = new ArrayList<>();

        if(protoBufHttpHead !=null){
            if(!StringUtil.isEmpty(protoBufHttpHead.getAppId())){
                eventHeaders.add(new EventHeader("aid",protoBufHttpHead.getAppId()));
            }
            if(!StringUtil.isEmpty(protoBufHttpHead.getAppKey())){
                eventHeaders.add(new EventHeader("appKey",protoBufHttpHead.getAppKey()));
            }
            if(protoBufHttpHead.getExtendHeaders().size()>0){
                Map<String,String> map = protoBufHttpHead.getExtendHeaders();
                for(Map.Entry<String,String> m : map.entrySet()){
                    eventHeaders.add(new EventHeader(m.getKey(), m.getValue()));
                }
            }
        }

        return eventHeaders;
    }

}
