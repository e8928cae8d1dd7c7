/*
 * The app-helper delegate handed to the discovery module; it adds nothing.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.delegate

class PackAppUtils : AppUtilsDelegate
