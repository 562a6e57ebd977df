/*
 * Holds one course entry: Gson fills id, name and color from the "ID", "Name" and "Color" keys,
 * while label is assigned separately through setLabel.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Entry of the course list
 */
public class Course {
    @Expose
    @SerializedName("ID")
    private int id;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Color")
    private String color;
    /**
     * Unlike the three fields above, this field has no Gson annotations, and it stays null until
     * setLabel assigns it.
     */
    String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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
}
