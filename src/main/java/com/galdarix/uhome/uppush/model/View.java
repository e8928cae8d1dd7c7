package com.galdarix.uhome.uppush.model;

import java.io.Serializable;
import java.util.List;

/**
 * How a message is shown: its show type (see MessageHelper), title, text and buttons.
 */
public class View implements Serializable {

    private int showType;
    private String title;
    private String content;
    private List<Btn> btns;

    public int getShowType() {
        return showType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<Btn> getBtns() {
        return btns;
    }

    /**
     * A button; its callId names the page or API of the ext data it runs.
     */
    public static class Btn implements Serializable {
        private int callId;
        private String text;

        public int getCallId() {
            return callId;
        }

        public String getText() {
            return text;
        }
    }
}
