package app.report;

/**
 * 定义了 SDK 中的一些常量
 */
public interface ValueConstants {
    /**
     * Consecutive values 1, 2 and 3.
     */
    int VALUE_FIRST = 1;
    int VALUE_SECOND =  2;
    int VALUE_THIRD = 3;
}
