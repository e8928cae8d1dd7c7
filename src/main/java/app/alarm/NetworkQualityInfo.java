/*
 * Mutable holder for signal strength plus round-trip time and packet-loss rate on the local and
 * remote paths. Values are plain ints, 0 until set, and the setters store whatever they receive
 * without checks. toString prints all five fields for logging.
 */
package app.alarm;

public class NetworkQualityInfo {

    public int strength;

    public int localRoundTripTime;
    public int localPacketLossRate;
    public int remoteRoundTripTime;
    public int remotePacketLossRate;

    public int getLocalPacketLossRate() {
        return localPacketLossRate;
    }

    public int getLocalRoundTripTime() {
        return localRoundTripTime;
    }

    public int getRemotePacketLossRate() {
        return remotePacketLossRate;
    }
    public int getRemoteRoundTripTime() {
        return remoteRoundTripTime;
    }

    public int getStrength() {
        return strength;
    }

    @Override
    public String toString() {
        return "NetworkQualityInfo{" +
                "strength=" + strength +
                ", localRoundTripTime=" + localRoundTripTime +
                ", localPacketLossRate=" + localPacketLossRate +
                ", remoteRoundTripTime=" + remoteRoundTripTime +
                ", remotePacketLossRate=" + remotePacketLossRate +
                '}';
    }

    public void setLocalPacketLossRate(int localPacketLossRate) {
        this.localPacketLossRate = localPacketLossRate;
    }

    public void setLocalRoundTripTime(int localRoundTripTime) {
        this.localRoundTripTime = localRoundTripTime;
    }

    public void setRemotePacketLossRate(int remotePacketLossRate) {
        this.remotePacketLossRate = remotePacketLossRate;
    }

    public void setRemoteRoundTripTime(int remoteRoundTripTime) {
        this.remoteRoundTripTime = remoteRoundTripTime;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }
}
