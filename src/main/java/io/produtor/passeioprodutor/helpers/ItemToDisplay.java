package io.produtor.passeioprodutor.helpers;

/**
 * One row of user details or devices for display: a label, its data and a message, each with a
 * colour, and the names of the images beside them.
 */
public class ItemToDisplay {
    private String labelText;
    private String dataText;
    private String messageText;
    private int labelColor;
    private int dataColor;
    private int messageColor;
    private int labelImage;
    private String dataDrawable;

    public ItemToDisplay(String labelText, String dataText, String messageText, int labelColor,
                         int dataColor, int messageColor, int labelImage, String dataDrawable) {
        this.labelText = labelText;
        this.dataText = dataText;
        this.messageText = messageText;
        this.labelColor = labelColor;
        this.dataColor = dataColor;
        this.messageColor = messageColor;
        this.labelImage = labelImage;
        this.dataDrawable = dataDrawable;
    }

    public String getLabelText() {
        return labelText;
    }

    public String getDataText() {
        return dataText;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public String getDataDrawable() {
        return dataDrawable;
    }

    public void setDataDrawable(String dataDrawable) {
        this.dataDrawable = dataDrawable;
    }
}
