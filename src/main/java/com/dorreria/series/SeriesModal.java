/*
 * Value object for one series, holding its id, name, short description, url and image. url is
 * stored but has no getter, so nothing outside the class can read it.
 */
package com.dorreria.series;

public class SeriesModal {

    private int id;
    private String name, smallDesc, url, image;

    public SeriesModal(int id, String name, String smallDesc, String url, String image) {
        this.id = id;
        this.name = name;
        this.smallDesc = smallDesc;
        this.url = url;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSmallDesc() {
        return smallDesc;
    }

    public String getImage() {
        return image;
    }
}
