/*
 * Root of the parsed multi data center JSON: interface path prefixes whose host is never
 * rewritten, retained-user rules for India, and the list of centers.
 */
package com.galdarix.uhome.uplus.seasia.multi.data;

import java.util.ArrayList;

public class MultiDataCenter {
    public ArrayList<String> ignore;
    public IndiaApi4RetainedUsers indiaApi4RetainedUsers;
    public ArrayList<DataCenter> dataCenters;
    public MultiDataCenter(){}

    @Override
    public String toString() {
        return "MultiDataCenter{" +
                "ignore=" + ignore +
                ", indiaApi4RetainedUsers=" + indiaApi4RetainedUsers +
                ", dataCenters=" + dataCenters +
                '}';
    }
}
