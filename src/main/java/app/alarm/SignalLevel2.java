/*
 * Four signal-strength levels; ordinals run from 0 for WEAK to 3 for STRONG.
 */
package app.alarm;

/**
 * 网络信号强度
 */
public enum SignalLevel2 {
    WEAK, MIDDLE, GOOD, STRONG;
    SignalLevel2() {}
}
