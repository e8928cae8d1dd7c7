package com.galdarix.uhome.uplus.lite.hainer;

/**
 * Автосгенерированный класс.
 * <p>
 * Описание полей:
 * <ul>
 *     <li><b>HAINER_VERSION</b> - версия либы;</li>
 *     <li><b>LIBRARY_PACKAGE_NAME</b> - имя пакета библиотеки;</li>
 *     <li><b>BUILD_TYPE</b> - тип сборки;</li>
 *     <li><b>DEBUG</b> - признак отладочной сборки;</li>
 * </ul>
 */

public final class BuildConfig {
    public static final String HAINER_VERSION = "1.1.0." + "20260414161118";

    /**
     * Name of the library package.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.galdarix.uhome.uplus.lite.hainer";

    /**
     * Build type.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Is that a debug build?
     */
    public static final boolean DEBUG = false;
}
