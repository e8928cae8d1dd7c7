package com.galdarix.uhome.uplus.resource.domain;

/**
 * 一条待上报的资源加载信息。
 */
public class UpResourceLoadedInfo {
}
