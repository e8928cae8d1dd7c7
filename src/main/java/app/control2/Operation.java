package app.control2;

import app.notify.DeviceSearchNotifier;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import app.scanner.ScanDispatcher;

/**
 * 操作接口定义
 *
 * @param <P> 输入参数类型
 * @param <R> 返回结果类型
 * @param <E> 回调接口类型
 */
public interface Operation<P, R, E extends ICallback<R>> {

    int CODE_GROUP_ONE = 1000;
    /**
     * This is 1004, four above CODE_GROUP_ONE.
     */
    int CODE_GROUP_ONE_ALT = 1000 + 4;
    int CODE_GROUP_TWO = 2000;
    int CODE_GROUP_FOUR = 4000;
    int CODE_GROUP_FIVE = 5000;

    int RETRY_COUNT = 2;
    int MAX_ATTEMPTS = 5;

    int[] RETRYABLE_CODES = {2001, 2002, 2003, 2005, 2007, 2008};

    /**
     * 执行操作
     *
     * @param param  输入参数
     * @param callback 回调接口
     */
    void execute(P param, E callback);

    /**
     * 处理错误
     *
     * @param cloudCode 错误码
     */
    void onError(String cloudCode);

    /**
     * 描述信息非空时发布并通知
     *
     * @param errorCode   错误码
     * @param description 描述信息
     */
    default void reportMessage(String errorCode, String description) {
        // Nothing is published for a null or blank description. Otherwise the same text goes to
        // the scan dispatcher and, with code 7, to the bind-result notification.
        if (StringUtil.isNotBlank(description)) {
            ScanDispatcher.publishBoundDelete(description);
            DeviceSearchNotifier.getInstance().notifyBindResult(description, 7);
        }
    }

    /**
     * 获取错误对象
     *
     * @return uSDKError对象
     */
    default uSDKError getError() {
        // By default there is no error object; callers must handle null.
        return null;
    }

    /**
     * 获取操作优先级
     *
     * @return 优先级（默认0）
     */
    default int getPriority() {
        return 0;
    }
}
