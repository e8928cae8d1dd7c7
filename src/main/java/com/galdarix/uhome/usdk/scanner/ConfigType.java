/*
 * Device configuration types, each with a distinct single-bit mask so several fit in one int, plus
 * a Chinese display name and a second name from getNameV2.
 */
package com.galdarix.uhome.usdk.scanner;

public enum ConfigType {
  BLE(0x01, "蓝牙","Ble"),
  PURE_BLE(0x02,"纯蓝牙","PureBle"),
  HI_ROUTER(0x04, "极路由","HIRouter"),
  SOFT_AP(0x08, "SoftAP","SoftAp"),
  NEW_DIRECT_LINK(0x10, "新直连设备","NewDirectLink"),
  BLE_MESH(0x20,"MESH","BleMesh"),
  BLE_ADV(0x40,"蓝牙广播设备","BleADV"),
  SMARTLINK(0x80,"SmartLink","Smartlink"),
  BIND_WITHOUT_WIFI(0x100, "先绑后配","WithoutWifi"),
  /**
   * Its second name is Other rather than one derived from the constant.
   */
  BATCH_ZIGBEE(0x200,"zigbee批量绑定","Other"),
  /**
   * Masks skip 0x400 and 0x800.
   */
  CLOUD_DIRECT_LINK(0x1000,"云直连绑定","CloudDirectLink");

  private final int mask;
  private final String name;
  private final String nameV2;

  ConfigType(int mask, String name, String nameV2) {
    this.mask = mask;
    this.name = name;
    this.nameV2 = nameV2;
  }

  public int getMask() {
    return mask;
  }
  public String getName() {
    return name;
  }

  public String getNameV2(){
    return nameV2;
  }
}
