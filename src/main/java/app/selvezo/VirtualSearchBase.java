/*
 * Shared state for the virtual-search classes: a devId-keyed map of device lists and the
 * VirtualSearchListener that subclasses call, which stays null until setListener runs.
 */
package app.selvezo;

import app.alarm.AbsControlDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualSearchBase {
    //devId-虚拟搜索的设备列表 key:devId
    protected Map<String, List<AbsControlDevice>> devicesByKey = new ConcurrentHashMap<>();

    /**
     * Mesh设备虚拟搜索监听
     */
    protected VirtualSearchListener listener;

    public void setListener(VirtualSearchListener listener) {
        this.listener = listener;
    }

}
