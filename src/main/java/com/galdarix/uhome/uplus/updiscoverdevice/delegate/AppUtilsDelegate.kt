package com.galdarix.uhome.uplus.updiscoverdevice.delegate

/**
 * App helpers the discovery module may use; it needs none of its own so far.
 */
interface AppUtilsDelegate
