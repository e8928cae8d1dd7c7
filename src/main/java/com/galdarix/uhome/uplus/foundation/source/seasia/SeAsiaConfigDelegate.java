package com.galdarix.uhome.uplus.foundation.source.seasia;

/**
 * Gives the app's current language to the South-East Asia requests.
 */
public interface SeAsiaConfigDelegate {
    String getLanguage();
}
