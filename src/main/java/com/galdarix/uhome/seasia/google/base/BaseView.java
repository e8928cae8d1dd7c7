/*
 * Lets a view receive its presenter, typed by the presenter it pairs with.
 */
package com.galdarix.uhome.seasia.google.base;

/**
 * @description: BaseView 
 */
public interface BaseView<T extends BasePresenter> {

    void setPresenter(T presenter);

}
