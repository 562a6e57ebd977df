/*
 * Wraps the reply for the class list, in which Gson fills one ClassInfo per element of the
 * "ListClasses" JSON array.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response format for the class list
 */
public class ClassListResponse implements Serializable {
    /**
     * Starts as an empty list, so getClasses returns an empty list, not null, when the key is
     * absent.
     */
    @Expose
    @SerializedName("ListClasses")
    private List<ClassInfo> classes = new ArrayList<>();

    public List<ClassInfo> getClasses() {
        return classes;
    }
}
