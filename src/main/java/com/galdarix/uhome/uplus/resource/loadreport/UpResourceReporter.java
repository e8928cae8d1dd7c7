/*
 * Declares the hook that records one use of a resource by id, type and version.
 */
package com.galdarix.uhome.uplus.resource.loadreport;

import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

/**
 * 资源被使用时的记录。
 */
public interface UpResourceReporter {

    void track(String id, UpResourceType type, String version);
}
