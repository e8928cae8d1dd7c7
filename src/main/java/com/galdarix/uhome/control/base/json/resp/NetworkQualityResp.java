/*
 * Device response holding a strength value and four ints keyed lrtt, lplr, rrtt and rplr, all
 * bound to JSON keys by annotation, plus a module name.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

public class NetworkQualityResp extends BasicDeviceResp {
    @JSONField(name = "strength")
    private int strength;

    @JSONField(name = "lrtt")
    private int lrtt;

    @JSONField(name = "lplr")
    private int lplr;

    @JSONField(name = "rrtt")
    private int rrtt;

    @JSONField(name = "rplr")
    private int rplr;

    /**
     * Unlike the five ints above, module carries no JSONField annotation, so its JSON key is not
     * fixed here.
     */
    private String module;

    public int getLplr() {
        return lplr;
    }

    public int getLrtt() {
        return lrtt;
    }

    public String getModule() {
        return module;
    }

    public int getRplr() {
        return rplr;
    }

    public int getRrtt() {
        return rrtt;
    }

    public int getStrength() {
        return strength;
    }

    public void setLplr(int lplr) {
        this.lplr = lplr;
    }

    public void setLrtt(int lrtt) {
        this.lrtt = lrtt;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setRplr(int rplr) {
        this.rplr = rplr;
    }

    public void setRrtt(int rrtt) {
        this.rrtt = rrtt;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    @Override
    public String toString() {
        // Starts with the parent's toString and then lists the five ints; module is left out.
        return "NetworkQualityResp{" + super.toString() +
                ", strength=" + strength +
                ", lrtt=" + lrtt +
                ", lplr=" + lplr +
                ", rrtt=" + rrtt +
                ", rplr=" + rplr +
                '}';
    }
}
