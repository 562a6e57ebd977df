/*
 * Holds one read-only subject entry that Gson fills from the "ID", "Name" and "Url" keys.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entry of the subject list
 */
public class Subject implements Serializable {
    @Expose
    @SerializedName("ID")
    private int id;
    @Expose
    @SerializedName("Name")
    private String name;
    /**
     * Read as plain text, and this class neither checks it nor builds it into a URL object.
     */
    @Expose
    @SerializedName("Url")
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
