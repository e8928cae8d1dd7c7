/*
 * Integer codes for kinds of cellular network: 2 to 5 match the generation number, 1 marks a
 * generic type and -1 a connection error.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

public class CellInfo extends NetworkBaseInfo {
    /**
     * 网络连接错误
     */
    public static final int CELL_ERR = -1;
    /**
     * 2G网络
     */
    public static final int CELL_TYPE_2G = 2;

    /**
     * 3G网络
     */
    public static final int CELL_TYPE_3G = 3;

    /**
     * 4G网络
     */
    public static final int CELL_TYPE_4G = 4;

    /**
     * 5G网络
     */
    public static final int CELL_TYPE_5G = 5;

    /**
     * 通用类型
     */
    public static final int CELL_TYPE_GENERIC = 1;
}
