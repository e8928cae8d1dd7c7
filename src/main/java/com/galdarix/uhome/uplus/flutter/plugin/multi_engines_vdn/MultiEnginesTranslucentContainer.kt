package com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn

/**
 * The multi-engine container for pages opened with isTranslucent=true; its theme (manifest) gives
 * it a translucent window, so the page below stays visible.
 */
class MultiEnginesTranslucentContainer : MultiEnginesContainer()
