/*
 * A stored message with its sender's name, title and photo path, a subject, a body and a post
 * time. getPostDateAsDateString renders that time as a short localized date.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

import java.text.DateFormat;

public class FromYourChef extends SugarRecord {
    String messengerName;
    String messengerTitle;
    String messengerPhotoPath;
    String messageSubject;
    String message;
    /**
     * Milliseconds since the epoch, since DateFormat.format reads a Number that way; 0 until set.
     */
    long postDate;

    public FromYourChef() {}

    public String getMessengerName() {
        return messengerName;
    }

    public void setMessengerName(String name) {
        this.messengerName = name;
    }

    public String getMessengerTitle() {
        return this.messengerTitle;
    }

    public void setMessengerTitle(String title) {
        this.messengerTitle = title;
    }

    public String getMessengerPhotoPath() {
        return messengerPhotoPath;
    }

    public void setMessengerPhotoPath(String path) {
        this.messengerPhotoPath = path;
    }

    public String getMessageSubject() {
        return messageSubject;
    }

    public void setMessageSubject(String subject) {
        this.messageSubject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getPostDate() {
        return postDate;
    }

    public void setPostDate(long date) {
        this.postDate = date;
    }

    /**
     * Uses the default locale's SHORT date style, which has no time part. A new formatter is made
     * on each call.
     */
    public String getPostDateAsDateString() {
        final int dateFormatStyle = DateFormat.SHORT;

        return DateFormat.getDateInstance(dateFormatStyle).format(postDate);
    }

}
