/*
 * Immutable holder of the four strings MsgDialog hands to its AlertDialog builder: title, message,
 * negative (left) label and positive (right) label. Values are kept as given, null included, and
 * MsgDialog also uses the two labels to decide whether the dialog can be cancelled.
 */
package com.zalbetix.sdk.api.ui.view;

/** Title, message and button labels of a MsgDialog; an empty label hides its button. */
public class MsgDialogModel {

    private final String title;
    private final String message;
    private final String leftButton;
    private final String rightButton;

    public MsgDialogModel(String title, String message, String leftButton, String rightButton) {
        this.title = title;
        this.message = message;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLeftButton() {
        return leftButton;
    }

    public String getRightButton() {
        return rightButton;
    }
}
