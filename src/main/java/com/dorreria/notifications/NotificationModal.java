/*
 * Plain holder for one notification's id, title, image, date and content. The field is named img
 * but is read through getImage, and the date is kept as a string.
 */
package com.dorreria.notifications;

/**
 * One stored notification, as SQL reads it back.
 */
public class NotificationModal {

    private int id;
    private String title, img, date, content;

    public NotificationModal(int id, String title, String img, String date, String content) {
        this.id = id;
        this.title = title;
        this.img = img;
        this.date = date;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return img;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
