package device.timeout;

/**
 * 接口类
 * <p>
 * 超时接口
 */

public interface Timeoutable {
    /**
     * 是否超时
     */
    boolean isTimeout();
}
