/*
 * Value object for one collection row. The id is what a tap passes to SeriesFragment, and the name
 * and colour total are what the row displays.
 */
package com.dorreria.collections;

public class CollectionsModal {

    private int id;
    private String name;
    private int total;

    public CollectionsModal(int id, String name, int total) {
        this.id = id;
        this.name = name;
        this.total = total;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }
}
