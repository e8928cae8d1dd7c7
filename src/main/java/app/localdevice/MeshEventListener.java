/*
 * Per-device mesh callbacks: node lists added or removed, plus an event carrying uplus id and
 * token.
 */
package app.localdevice;

import java.util.List;

public interface MeshEventListener {
    void onMeshNodes(String devId, List<Integer> nodes);

    void onMeshEvent(String devId, String uplusId, String token);

    void onMeshNodesRemoved(String devId, List<Integer> nodesId);
}
