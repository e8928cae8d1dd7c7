package com.galdarix.uhome.uplus.foundation.source;

/**
 * A remote data source of the user domain.
 */
public interface BaseDataSource {
}
