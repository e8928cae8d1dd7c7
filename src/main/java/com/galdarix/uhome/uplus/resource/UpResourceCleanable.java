/*
 * clean returns whether cleaning worked, and it may throw instead of returning false.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 可清理本地数据的对象。
 */
public interface UpResourceCleanable {

    boolean clean() throws Exception;
}
