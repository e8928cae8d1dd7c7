package com.galdarix.uhome.uplus.page.trace.database.item;

/**
 * 按钮点击打点记录。
 */
public class ClickItem {
}
