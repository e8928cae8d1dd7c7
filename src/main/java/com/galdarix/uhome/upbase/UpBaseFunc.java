package com.galdarix.uhome.upbase;

/**
 * 把 S 转换为 R。
 */
public interface UpBaseFunc<S, R> {
    R doFunc(S source);
}
