/*
 * Storage contract for three kinds of record: resources keyed by type, name and version; request
 * conditions keyed by source, app version and condition string; and relations that pair a
 * condition id with a resource id. It also exposes begin, mark-successful and end methods for
 * callers to bracket several operations in one transaction.
 */
package com.galdarix.uhome.uplus.resource.delegate.database;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;
import com.galdarix.uhome.uplus.resource.domain.UpResourceRelation;

import java.util.List;

/**
 * 资源信息、请求条件及其关系的本地存储。
 */
public interface UpDatabaseDelegate {

    boolean emptyAllData();

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    /**
     * Takes resource IDs, not relation IDs; the repository passes the distinct IDs of resources it
     * considers useless.
     */
    void batchDeleteRelation(List<Long> resourceIds);

    void batchDeleteResourceInfo(List<UpResourceInfo> list);

    List<UpResourceQuery> batchSearchResourceQuery(List<UpResourceInfo> list);

    List<UpResourceRelation> searchAllRelation();

    List<UpResourceQuery> searchAllCondition();

    boolean insertResourceQuery(UpResourceQuery query);

    boolean deleteResourceQuery(UpResourceQuery query);

    boolean deleteResourceQueryCache(UpResourceQuery query);

    boolean updateResourceQuery(UpResourceQuery query);

    UpResourceQuery searchResourceQuery(int fromFunc, String appVersion, String condition);

    boolean insertResourceInfo(UpResourceInfo info);

    boolean deleteResourceInfo(UpResourceInfo info);

    boolean updateResourceInfo(UpResourceInfo info);

    UpResourceInfo searchResourceInfo(String type, String name, String version);

    List<UpResourceInfo> searchResourceList(String type, String name);

    /**
     * Returns the resources linked to the given condition through its relations.
     */
    List<UpResourceInfo> searchResourceList(UpResourceQuery query);

    boolean insertRelation(UpResourceQuery query, UpResourceInfo info);

    boolean deleteRelation(UpResourceQuery query);

    boolean batchDeleteResourceQuery(List<UpResourceQuery> uselessQueryList);

    List<UpResourceInfo> searchResourceListByStatus(String status, String type, String name, String version);
}
