package com.galdarix.uhome.mesh.http;

import java.util.Map;

/**
 * A module of a mesh device as reported in the bind and version calls: id, type and its
 * software/hardware infos.
 */
public class Module {

    private String id;
    private String type;
    private Map<String, String> infos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getInfos() {
        return infos;
    }

    public void setInfos(Map<String, String> infos) {
        this.infos = infos;
    }
}
