package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * The single-login service of the user centre; the data source keeps a client of it.
 */
public interface SynSingleLoginApi {
}
