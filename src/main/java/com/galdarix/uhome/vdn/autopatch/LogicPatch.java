package com.galdarix.uhome.vdn.autopatch;

import com.galdarix.uhome.vdn.navigator.Page;

/**
 * 跳转逻辑补丁，在页面打开前按优先级（大者先）依次执行。
 * patch 返回 false 表示补丁已接管，原页面不再打开。
 * 补丁执行后 VDN 调用 removeTrigger，同一次跳转中该补丁不会再次触发。
 */
public interface LogicPatch {
    String getName();

    int getPriority();

    boolean isNeedPatch(Page page);

    boolean patch(Page page);

    void removeTrigger(Page page);
}
