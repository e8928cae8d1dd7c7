package com.google.android.libraries.places.api.model;

/**
 * Stand-in (see Places): an area that search results prefer.
 */
public interface LocationBias {
}
