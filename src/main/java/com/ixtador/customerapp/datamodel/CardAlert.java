package com.ixtador.customerapp.datamodel;

/**
 * One alert card on the student home screen: a coloured title, an optional icon and a line of
 * text. A negative icon resource means the card has no icon.
 */
public class CardAlert {

    private String title;
    private int titleColor;
    /**
     * Defaults to -1, so a card built without setIconRes shows no icon. Any negative value counts
     * as no icon.
     */
    private int iconRes = -1;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
