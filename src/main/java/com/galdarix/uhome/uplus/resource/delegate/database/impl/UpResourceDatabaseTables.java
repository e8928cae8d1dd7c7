/*
 * Booleans are kept in integer columns, 1 for true and 0 for false.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

/**
 * 资源数据库表中布尔值的存储形式。
 */
interface UpResourceDatabaseTables {

    int TRUE_BY_INT = 1;
    int FALSE_BY_INT = 0;
}
