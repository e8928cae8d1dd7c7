/*
 * Minimal presenter contract with a single start hook.
 */
package com.galdarix.uhome.seasia.google.base;

/**
 * @description: BasePresenter 
 */
public interface BasePresenter {

    void start();

}
