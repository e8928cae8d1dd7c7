package com.galdarix.uhome.uplus.page.trace.database.item;

/**
 * 页面生命周期打点记录。
 */
public class LifecycleItem {
}
