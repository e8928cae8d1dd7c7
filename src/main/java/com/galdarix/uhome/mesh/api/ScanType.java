package com.galdarix.uhome.mesh.api;

/**
 * Kind of mesh advert a BLE scan result carries: an unprovisioned device (mesh provisioning
 * service) or a proxy node (mesh proxy service).
 */
public enum ScanType {
    PROV("prov"),
    PROXY("proxy");

    private final String value;

    ScanType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
