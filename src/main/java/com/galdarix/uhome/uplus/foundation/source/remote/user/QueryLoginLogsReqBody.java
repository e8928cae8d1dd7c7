/*
 * Sent by UserApi.queryLoginLogs. Both values are primitive ints that start at 0, and nothing here
 * checks that they are positive.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * A page of login logs.
 */
public class QueryLoginLogsReqBody {
    private int pageNo;
    private int pageSize;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
