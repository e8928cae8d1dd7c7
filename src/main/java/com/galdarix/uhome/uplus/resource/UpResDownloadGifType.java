/*
 * The two animations the download page can show, as chosen through ResDownloadGifDelegate.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 下载页面显示的动画。
 */
public enum UpResDownloadGifType {
    DEFAULT_GIF, XIAO_YOU_GIF
}
