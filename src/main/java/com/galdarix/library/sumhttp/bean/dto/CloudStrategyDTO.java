/*
 * Plain JSON bean for a cloud strategy reply, holding the config strategy, the BLE and QC signal
 * strategies and a short-id list, each bound by its JSONField name; it does no checks and sets no
 * defaults, so a new instance has every field null.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.api.BLERSSIStrategy;
import com.galdarix.uhome.usdk.base.api.QCRSSIStrategy;

import java.util.List;

public class CloudStrategyDTO {

    @JSONField(name = "strategy")
    private StrategyDto mStrategy;
    @JSONField(name = "bleRSSIStrategy")
    private BLERSSIStrategy mBleRSSIStrategy;
    @JSONField(name = "qcRSSIStrategy")
    private QCRSSIStrategy mQcRSSIStrategy;
    /**
     * The JSON key is shortIdList although the field and accessors use swShortIdList, so renaming
     * the accessors does not change the key that is read.
     */
    @JSONField(name = "shortIdList")
    private List<String> swShortIdList;

    public StrategyDto getStrategy() {
        return mStrategy;
    }

    public void setStrategy(StrategyDto strategy) {
        mStrategy = strategy;
    }

    public BLERSSIStrategy getBleRSSIStrategy() {
        return mBleRSSIStrategy;
    }

    public void setBleRSSIStrategy(BLERSSIStrategy bleRSSIStrategy) {
        mBleRSSIStrategy = bleRSSIStrategy;
    }

    public QCRSSIStrategy getQcRSSIStrategy() {
        return mQcRSSIStrategy;
    }

    public void setQcRSSIStrategy(QCRSSIStrategy qcRSSIStrategy) {
        mQcRSSIStrategy = qcRSSIStrategy;
    }

    public List<String> getSwShortIdList() {
        return swShortIdList;
    }

    public void setSwShortIdList(List<String> swShortIdList) {
        this.swShortIdList = swShortIdList;
    }

    @Override
    public String toString() {
        return "CloudStrategyDTO{" + "strategy=" + mStrategy + ", bleRSSIStrategy=" + mBleRSSIStrategy
                + ", qcRSSIStrategy=" + mQcRSSIStrategy + ", swShortIdList=" + swShortIdList + '}';
    }
}
