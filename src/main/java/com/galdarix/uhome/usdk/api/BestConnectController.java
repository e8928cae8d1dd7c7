package com.galdarix.uhome.usdk.api;

/**
 * 优选连接控制器: picks a device's control channels by the default local strategy alone, without
 * a cloud-given control strategy.
 */
public class BestConnectController extends LocalDefaultSelectStrategy {
}
