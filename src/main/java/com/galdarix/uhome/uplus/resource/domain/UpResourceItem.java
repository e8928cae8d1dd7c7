/*
 * Base for stored records: a nullable id plus create and update times. A null id marks a record
 * not yet in the database, and the repository uses that to decide whether to look it up or insert
 * it first. Both times default to 0.
 */
package com.galdarix.uhome.uplus.resource.domain;

import java.io.Serializable;

/**
 * 数据库中一条记录的公共部分：主键与创建、更新时间。
 */
public class UpResourceItem implements Serializable {

    private Long id;
    private long createTime;
    private long updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "UpResourceItem{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
