/*
 * A serializable value holder for one received message, filled through its setters and read back
 * by its getters, with no logic beyond toString. Because it implements Serializable,
 * UpBroadcastSender can put the whole object into an intent extra next to the raw message text.
 */
package com.galdarix.uhome.uppush.data;

import java.io.Serializable;

/**
 * One message as a channel received it: the message JSON, how it arrived (CUST_MESSAGE,
 * NOTIFICATION_RECEIVE, NOTIFICATION_OPEN) and the notification's title and text.
 */
public class PushData implements Serializable {

    /**
     * Raw message text. The broadcast sender also copies it into an extra of its own, so receivers
     * can read it without the object.
     */
    private String message;
    private String receiveType;
    private String notificationTitle;
    private String notificationAlert;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationAlert() {
        return notificationAlert;
    }

    public void setNotificationAlert(String notificationAlert) {
        this.notificationAlert = notificationAlert;
    }

    @Override
    public String toString() {
        // Prints the receive type and the notification texts before the message body. A null field
        // prints as null.
        return "PushData{receiveType='" + receiveType + "', title='" + notificationTitle
                + "', alert='" + notificationAlert + "', message=" + message + '}';
    }
}
