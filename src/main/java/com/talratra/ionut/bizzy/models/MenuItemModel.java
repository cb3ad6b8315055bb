package com.talratra.ionut.bizzy.models;

/**
 * One entry of the navigation drawer: icon and label resources, and the code the activities
 * switch on ("Home", "Goals", "Upgrade", "Contact", "Logout").
 */
public class MenuItemModel {

    // Drawable resource id.
    private int imageResource;

    // String resource id; the text is rendered as HTML.
    private int stringResource;

    private String itemCode;

    public MenuItemModel() {
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getStringResource() {
        return stringResource;
    }

    public void setStringResource(int stringResource) {
        this.stringResource = stringResource;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
