package com.galdarix.uhome.uplus.page.trace.database;

import com.galdarix.uhome.uplus.page.trace.database.item.BigDataItem;
import com.galdarix.uhome.uplus.page.trace.database.item.ClickItem;
import com.galdarix.uhome.uplus.page.trace.database.item.LifecycleItem;
import com.galdarix.uhome.uplus.page.trace.database.item.LoadTimeItem;

import java.util.List;

/**
 * 页面打点记录的存储，由页面打点管理使用。查询参数与 SQLiteDatabase.query 的同名参数相同。
 */
public interface PageTraceDatabase {

    List<LifecycleItem> searchLifecycleList(String selection, String[] selectionArgs, String orderBy, String limit);

    List<ClickItem> searchClickList(String selection, String[] selectionArgs, String orderBy, String limit);

    List<LoadTimeItem> searchLoadTimeList(String selection, String[] selectionArgs, String orderBy, String limit);

    List<BigDataItem> searchBigDataList(String selection, String[] selectionArgs, String orderBy, String limit);
}
