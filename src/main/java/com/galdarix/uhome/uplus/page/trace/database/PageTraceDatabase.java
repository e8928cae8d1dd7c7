/*
 * Storage contract for page trace records: four queries that return the rows of each table as
 * items, one insert that pairs a lifecycle record with its upload content, handling of uploaded
 * records, and two age-based purges.
 */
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

    /**
     * limit is a string such as "20", as in SQLiteDatabase.query; a null selection or orderBy
     * applies no filter or order.
     */
    List<LifecycleItem> searchLifecycleList(String selection, String[] selectionArgs, String orderBy, String limit);

    List<ClickItem> searchClickList(String selection, String[] selectionArgs, String orderBy, String limit);

    List<LoadTimeItem> searchLoadTimeList(String selection, String[] selectionArgs, String orderBy, String limit);

    List<BigDataItem> searchBigDataList(String selection, String[] selectionArgs, String orderBy, String limit);

    /**
     * 保存一条生命周期记录及其待上报的数据（同一事务）。
     */
    void insertLifecycle(LifecycleItem item, String uploadContent);

    /**
     * 上报成功后：trim 为真时删除这些上报记录，否则标记为已上报。
     */
    void onBigDataUploaded(List<BigDataItem> items, boolean trim);

    /**
     * 删除 time 之前的打点记录，返回删除的行数。
     */
    int deletePageTracesBefore(long time);

    /**
     * 删除 time 之前的已上报记录，返回删除的行数。
     */
    int deleteUploadedBefore(long time);
}
