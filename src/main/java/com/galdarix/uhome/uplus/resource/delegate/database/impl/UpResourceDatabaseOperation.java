/*
 * Package-private unit of work run against an open SQLiteDatabase; it returns a typed value and
 * may throw any exception.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.database.sqlite.SQLiteDatabase;

/**
 * 在一个事务内对数据库的一次操作。
 */
interface UpResourceDatabaseOperation<T> {

    T operate(SQLiteDatabase db) throws Exception;
}
