/*
 * UpBaseResult whose data is a list; it adds no behaviour, only fixes the data type, and succeeds
 * only when its code is SUCCESS.
 */
package com.galdarix.uhome.upbase.callback;

import java.util.List;

/**
 * 数据为列表的结果。
 */
public class UpListResult<Data> extends UpBaseResult<List<Data>> {

    public UpListResult(UpBaseCode errorCode, List<Data> extraData) {
        super(errorCode, extraData);
    }

    public UpListResult(UpBaseCode errorCode, List<Data> extraData, String extraCode, String extraInfo) {
        super(errorCode, extraData, extraCode, extraInfo);
    }
}
