/*
 * Holds one class entry read from JSON by Gson, with the "ID" and "Name" keys filling two fields
 * that code can read through getters but not set.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entry of the class list
 */
public class ClassInfo implements Serializable {
    @Expose
    @SerializedName("ID")
    private int id;
    @Expose
    @SerializedName("Name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
