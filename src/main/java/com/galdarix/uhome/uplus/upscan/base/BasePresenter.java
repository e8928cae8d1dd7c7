package com.galdarix.uhome.uplus.upscan.base;

/**
 * BasePresenter，定义业务逻辑操作
 */
public interface BasePresenter {

    // 设置初始操作接口
    void start();
}
