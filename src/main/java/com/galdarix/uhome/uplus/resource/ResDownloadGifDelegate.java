/*
 * Single-method interface; the implementer returns the UpResDownloadGifType to use.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 由应用决定下载页面显示哪种动画。
 */
public interface ResDownloadGifDelegate {

    UpResDownloadGifType getResDownloadGifType();
}
