package device.cache;

import java.util.Collection;
import java.util.List;

/**
 * Keyed cache of entries. The bulk methods return counts, not success flags, so callers can detect
 * partial removal or insertion.
 */
public interface DeviceCache<E> {

    /**
     * 增加一条
     *
     * @param key 非空
     */
    boolean put(String key, E value);

    /**
     * 通过key获取一条数据
     */
    E get(String key);

    /**
     * 通过key删除一条数据
     */
    boolean remove(String key);

    /**
     * 通过id列表删除数据
     *
     * @param keys id列表
     * @return 返回删除条数
     */
    int removeAll(List<String> keys);

    /**
     * 获取所有key
     */
    Collection<String> keys();

    /**
     * 获取所有数据的值
     */
    Collection<E> values();

    /**
     * 删除所有数据
     */
    void clear();

    /**
     * 删除过期数据
     */
    void evictExpired();

    /**
     * 批量增加数据
     *
     * @return 返回增加数
     */
    int putAll(List<E> values);

    void flush();
}
