/*
 * Value object for one colour swatch. It holds the id, name, image, colour string and the red,
 * green and blue components, all taken as strings exactly as they are parsed from the server's
 * JSON.
 */
package com.dorreria.colors;

/**
 * One colour. The product id and name are only set for lists that mix products (favourites, scan
 * matches).
 */
public class ColorsModal {

    private int id, productId;
    private String name, image, color, red, green, blue, productName;

    public ColorsModal(int id, String name, String image, String color, String red, String green, String blue) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.color = color;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public ColorsModal(int id, String name, String image, String color, String red, String green, String blue,
                       int productId, String productName) {
        // This constructor chains to the seven-argument one. Objects built with the shorter
        // constructor keep productId at 0 and productName at null.
        this(id, name, image, color, red, green, blue);
        this.productId = productId;
        this.productName = productName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }
}
