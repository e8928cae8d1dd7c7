package com.galdarix.uhome.uplus.page.trace.database.item;

/**
 * 页面加载时长打点记录。
 */
public class LoadTimeItem {
}
