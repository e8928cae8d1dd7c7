/*
 * Data holder for the widget style configuration that ComponentManager reads. It has three
 * optional sections, each a nested bean of plain getters and setters that store values without
 * checking them. The nested classes are inner (non-static) classes, so each instance belongs to an
 * enclosing UpCommonWidget and, in plain Java, must be created through one, as in outer.new
 * ToastBean(). Until set, int fields read 0 and String fields read null, except
 * ToastBean.singleLine.
 */
package com.galdarix.uhome.uplus.provider;

/**
 * 需要动态更改样式的widget集合
 */

public class UpCommonWidget {

    /**
     * dialog controller
     */
    private DialogButtonBean dialogButton;

    /**
     * toast controller
     */
    private ToastBean toast;

    /**
     * progressDialog controller
     */
    private ProgressDialogBean progressDialog;


    /**
     * Null when the dialog section is absent; ComponentManager passes that null on and skips
     * recolouring.
     */
    public DialogButtonBean getDialogButton() {
        return dialogButton;
    }

    public void setDialogButton(DialogButtonBean dialogButton) {
        this.dialogButton = dialogButton;
    }

    public ToastBean getToast() {
        return toast;
    }

    public void setToast(ToastBean toast) {
        this.toast = toast;
    }

    public ProgressDialogBean getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialogBean progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Style values for the progress dialog. This class enforces no range or unit on its sizes and
     * no format on its strings.
     */
    public class ProgressDialogBean {

        private int layoutPaddingHorizontal;

        private int layoutPaddingVertical;

        private int layoutHeight;

        /**
         * Kept exactly as given; nothing here resolves or validates the value.
         */
        private String icon;

        /**
         * Stored alongside icon with no link between the two enforced here.
         */
        private String iconAnimation;

        private int iconTextMargin;

        private int textSize;

        private String background;

        public int getLayoutPaddingHorizontal() {
            return layoutPaddingHorizontal;
        }

        public void setLayoutPaddingHorizontal(int layoutPaddingHorizontal) {
            this.layoutPaddingHorizontal = layoutPaddingHorizontal;
        }

        public int getLayoutPaddingVertical() {
            return layoutPaddingVertical;
        }

        public void setLayoutPaddingVertical(int layoutPaddingVertical) {
            this.layoutPaddingVertical = layoutPaddingVertical;
        }

        public int getLayoutHeight() {
            return layoutHeight;
        }

        public void setLayoutHeight(int layoutHeight) {
            this.layoutHeight = layoutHeight;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIconAnimation() {
            return iconAnimation;
        }

        public void setIconAnimation(String iconAnimation) {
            this.iconAnimation = iconAnimation;
        }

        public int getIconTextMargin() {
            return iconTextMargin;
        }

        public void setIconTextMargin(int iconTextMargin) {
            this.iconTextMargin = iconTextMargin;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }
    }

    /**
     * Style values for toasts. singleLine starts as true, so a bean whose setter is never called
     * reports single-line text.
     */
    public class ToastBean {

        /**
         * The minimum and maximum margins are not checked against each other, so a maximum smaller
         * than the minimum is stored unchanged.
         */
        private int layoutMinMargin;

        private int layoutMaxMargin;

        private int textPaddingHorizontal;

        private int textPaddingVertical;

        private boolean singleLine = true;

        private int textSize;

        /**
         * Held as a plain int; zero is stored like any other value.
         */
        private int textWidth;

        private String background;

        public int getLayoutMinMargin() {
            return layoutMinMargin;
        }

        public void setLayoutMinMargin(int layoutMinMargin) {
            this.layoutMinMargin = layoutMinMargin;
        }

        public int getLayoutMaxMargin() {
            return layoutMaxMargin;
        }

        public void setLayoutMaxMargin(int layoutMaxMargin) {
            this.layoutMaxMargin = layoutMaxMargin;
        }

        public int getTextPaddingHorizontal() {
            return textPaddingHorizontal;
        }

        public void setTextPaddingHorizontal(int textPaddingHorizontal) {
            this.textPaddingHorizontal = textPaddingHorizontal;
        }

        public int getTextPaddingVertical() {
            return textPaddingVertical;
        }

        public void setTextPaddingVertical(int textPaddingVertical) {
            this.textPaddingVertical = textPaddingVertical;
        }

        public boolean isSingleLine() {
            return singleLine;
        }

        public void setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public int getTextWidth() {
            return textWidth;
        }

        public void setTextWidth(int textWidth) {
            this.textWidth = textWidth;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }
    }

    /**
     * Colour strings for the left, middle and right dialog buttons. ComponentManager hands each
     * non-empty value to Color.parseColor, so a value that method rejects is only logged and
     * leaves the button's colour as it was.
     */
    public class DialogButtonBean {

        private String leftColor;

        private String middleColor;

        private String rightColor;

        public String getLeftColor() {
            return leftColor;
        }

        public void setLeftColor(String leftColor) {
            this.leftColor = leftColor;
        }

        public String getMiddleColor() {
            return middleColor;
        }

        public void setMiddleColor(String middleColor) {
            this.middleColor = middleColor;
        }

        /**
         * Read by both ComponentManager helpers. setRightTextUi substitutes its default colour
         * when this is null or empty.
         */
        public String getRightColor() {
            return rightColor;
        }

        public void setRightColor(String rightColor) {
            this.rightColor = rightColor;
        }
    }
}
