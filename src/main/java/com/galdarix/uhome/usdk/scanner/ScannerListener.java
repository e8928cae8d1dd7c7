package com.galdarix.uhome.usdk.scanner;

/**
 * Told when scanning lacks a permission or a service it needs.
 */
public interface ScannerListener {

    void onPermissionInvalid(Permission permission);
}
