/*
 * Status values that UpBaseResult tests; only SUCCESS counts as success.
 */
package com.galdarix.uhome.upbase.callback;

/**
 * 操作结果：成功、失败、参数无效、超时。
 */
public enum UpBaseCode {
    SUCCESS,
    FAILURE,
    INVALID,
    TIMEOUT
}
