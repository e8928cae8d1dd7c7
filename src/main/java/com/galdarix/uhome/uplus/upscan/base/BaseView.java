package com.galdarix.uhome.uplus.upscan.base;

/**
 * BaseView接口，为MVP架构的View层接口
 */
public interface BaseView<T extends BasePresenter> {

    // 设置MVP架构的Presenter层对象
    void setPresenter(T presenter);
}
