package com.galdarix.library.sumhttp.request;

/**
 * Builds the request factory E from the settings collected so far.
 */
public interface Builder<E> {

    E build();
}
