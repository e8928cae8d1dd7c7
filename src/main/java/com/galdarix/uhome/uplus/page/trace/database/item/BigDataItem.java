package com.galdarix.uhome.uplus.page.trace.database.item;

/**
 * 上报打点记录。
 */
public class BigDataItem {
}
