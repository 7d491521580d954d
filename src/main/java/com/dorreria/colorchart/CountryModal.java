/*
 * Holds one country from the cached list: the id that registration sends as country_id, and a
 * label for the country field.
 */
package com.dorreria.colorchart;

/**
 * A country from the cached country list. toString() is what the country field shows.
 */
public class CountryModal {
    private int id;
    private String name;
    private String countryCode;

    public CountryModal(int id, String name, String countryCode) {
        this.id = id;
        this.name = name;
        this.countryCode = countryCode;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // The name and code are joined as a label, so the name "Kenya" with the code "+254" shows
        // "Kenya (+254)".
        return name + " (" + countryCode + ")";
    }
}
