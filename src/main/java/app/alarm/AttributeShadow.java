package app.alarm;

import com.galdarix.uhome.control.base.api.DeviceAttribute;

import java.util.List;
import java.util.Map;

public interface AttributeShadow<T> {


    boolean hasAttributes();

    void reset();


    void setVersion(int version);

    int getVersion();


    /**
     * 更新缓存
     *
     * @param newAttributes 期望更新的属性列表
     * @param version       期望更新的属性版本号
     * @param flag          标志位（"1"：增量， 其他：全量）
     * @return 发生变化的属性列表
     */
    Map<String, T> update(List<T> newAttributes, int version, String flag);


    /**
     * 获取属性快照
     */
    Map<String, T> getAll();


    /**
     * create tlv attribute shadow
     *
     * @param listener listener
     * @return shadow
     */
    static AttributeShadow<DeviceAttribute> create(TlvAttributeShadow.ShadowListener listener) {
        // Each call builds a new shadow. A null listener is accepted and only logged.
        return new TlvAttributeShadow(listener);
    }

    /**
     * create empty shadow
     *
     * @return shadow
     */
    static AttributeShadow<DeviceAlarm> createEmpty() {
        // Returns a shadow typed for DeviceAlarm, backed by AttributeCache, with no listener.
        return new AttributeCache();
    }

}
