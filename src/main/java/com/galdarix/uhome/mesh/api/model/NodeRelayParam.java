/*
 * Immutable relay settings for a node: a relay state plus a retransmit count and step, each held
 * as one byte.
 */
package com.galdarix.uhome.mesh.api.model;

public class NodeRelayParam {

    private static final byte RELAY_COUNT_DEFAULT = 0x03;
    private static final byte RELAY_STEP_DEFAULT = 0x00;

    private final byte state;

    private final byte count;

    private final byte step;

    /**
     * When only a state is given, the count defaults to 3 and the step to 0.
     */
    public NodeRelayParam(byte state) {
        this.state = state;
        this.count = RELAY_COUNT_DEFAULT;
        this.step = RELAY_STEP_DEFAULT;
    }

    public byte getCount() {
        return count;
    }

    public byte getState() {
        return state;
    }

    public byte getStep() {
        return step;
    }

    /**
     * 中继参数
     *
     * @param state 设置中继状态
     * @param count 中继重发次数
     * @param step  重发间隔
     */
    public NodeRelayParam(byte state, byte count, byte step) {
        this.state = state;
        this.count = count;
        this.step = step;
    }
}
