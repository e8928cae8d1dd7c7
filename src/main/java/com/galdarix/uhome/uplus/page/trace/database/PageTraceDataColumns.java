/*
 * Table and column name constants for the page trace SQLite schema; PageTraceDatabaseImpl
 * implements this interface to use them unqualified. Each column name carries a short prefix of
 * its table.
 */
package com.galdarix.uhome.uplus.page.trace.database;

/**
 * 页面打点数据表的列名。
 */
public interface PageTraceDataColumns {

    /**
     * Primary key column name in all four tables.
     */
    String ID = "_id";

    String TABLE_LIFECYCLE = "pt_lifecycle";
    String LC_SESSION = "pt_lc_session";
    String LC_USER_ID = "pt_lc_user_id";
    String LC_PAGE_NAME = "pt_lc_page_name";
    String LC_URL = "pt_lc_url";
    String LC_STATIC_URL = "pt_lc_static_url";
    String LC_EXTEND_INFO = "pt_lc_extend_info";
    String LC_APP_EVENT = "pt_lc_app_event";
    String LC_BROWSER = "pt_lc_browser";
    String LC_TIME = "pt_lc_time";

    String TABLE_CLICK = "pt_click";
    String C_SESSION = "pt_c_session";
    String C_TIME = "pt_c_time";

    String TABLE_LOAD_TIME = "pt_load_time";
    String LT_SESSION = "pt_lt_session";
    String LT_TIME = "pt_lt_time";

    String TABLE_BIG_DATA = "pt_big_data";
    String BD_SESSION = "pt_bd_session";
    String BD_CONTENT = "pt_bd_content";
    /**
     * Holds 0 or 1; 1 marks a row as uploaded.
     */
    String BD_UPLOADED = "pt_bd_uploaded";
    String BD_TIME = "pt_bd_time";
}
