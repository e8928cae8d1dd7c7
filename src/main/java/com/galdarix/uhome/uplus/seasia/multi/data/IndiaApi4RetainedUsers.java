/*
 * Holds hosts matched exactly and interface path prefixes; for a retained user, either match
 * routes the request to the India center.
 */
package com.galdarix.uhome.uplus.seasia.multi.data;

import java.util.ArrayList;

public class IndiaApi4RetainedUsers {
    public ArrayList<String> domain;
    public ArrayList<String> path;
    public IndiaApi4RetainedUsers(){}

    @Override
    public String toString() {
        return "IndiaApi4RetainedUsers{" +
                "domain=" + domain +
                ", path=" + path +
                '}';
    }
}
