/*
 * Adds a mutable switch state to BaseResult; the constructor leaves it null until setSwitchState
 * is called.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

public class SwitchStateResult extends BaseResult {
    private SwitchState switchState;

    public SwitchStateResult(String extraCode, String extraInfo) {
        super(extraCode, extraInfo);
    }

    public SwitchState getSwitchState() {
        return switchState;
    }

    public void setSwitchState(SwitchState switchState) {
        this.switchState = switchState;
    }
}
