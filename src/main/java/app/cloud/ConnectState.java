/*
 * Lists connection states, each with a display label. parse maps a constant name to its state and
 * returns UNCONNECTED for null or unknown names.
 */
package app.cloud;

public enum ConnectState {
    UNCONNECTED ("未连接"),
    CONNECTING ("连接中"),
    CONNECTED ("已连接"),
    CONNECT_FAILED ("连接失败");

    private final String description;

    ConnectState(String desc) {
        description = desc;
    }

    public String getDescription() {
        return description;
    }

    public static ConnectState parse (String state) {
        ConnectState result;

        try {
            result = ConnectState.valueOf(state);
        } catch (Exception e) {
            result = UNCONNECTED;
        }

        return result;
    }

}
