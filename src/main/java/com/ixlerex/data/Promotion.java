/*
 * Message-centre entry that Gson maps from the promotions reply, or that is filled through the
 * setters. The setters cover the identifier, title, thumbnail and details URL, but not the image
 * or salonIds. dateOfAPICall and clickedOnce have no SerializedName, so Gson maps them by field
 * name when the entry is written as JSON. A reply without them leaves dateOfAPICall null and
 * clickedOnce false.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

/**
 * A message-centre entry: a promotion from the server or a pushed message. dateOfAPICall and
 * clickedOnce are kept on the device only.
 */
public class Promotion {

    @SerializedName("identifier")
    private String identifier;
    @SerializedName("image")
    private String image;
    @SerializedName("salonIds")
    private List<String> salonIds;
    @SerializedName("messageTitle")
    private String messageTitle;
    @SerializedName("messageThumbnailImage")
    private String messageThumbnailImage;
    @SerializedName("messageDetailsUrl")
    private String messageDetailsUrl;
    /**
     * Gson writes a Calendar as its separate date and time fields, so a stored entry keeps the
     * moment it was fetched.
     */
    private Calendar dateOfAPICall;
    /**
     * Starts false; it changes only through setClickedOnce.
     */
    private boolean clickedOnce;

    public Promotion() {

    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getImage() {
        return image;
    }

    public List<String> getSalonIds() {
        // Null when the reply had no salonIds key.
        return salonIds;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageThumbnailImage() {
        return messageThumbnailImage;
    }

    public void setMessageThumbnailImage(String messageThumbnailImage) {
        this.messageThumbnailImage = messageThumbnailImage;
    }

    public String getMessageDetailsUrl() {
        return messageDetailsUrl;
    }

    public void setMessageDetailsUrl(String messageDetailsUrl) {
        this.messageDetailsUrl = messageDetailsUrl;
    }

    public Calendar getDateOfAPICall() {
        return dateOfAPICall;
    }

    public void setDateOfAPICall(Calendar dateOfAPICall) {
        this.dateOfAPICall = dateOfAPICall;
    }

    public boolean getClickedOnce() {
        return clickedOnce;
    }

    public void setClickedOnce(boolean clickedOnce) {
        this.clickedOnce = clickedOnce;
    }
}
