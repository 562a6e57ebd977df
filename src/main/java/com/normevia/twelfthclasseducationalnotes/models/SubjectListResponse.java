/*
 * Wraps the reply for the subject list, in which Gson fills one Subject per element of the
 * "ListSubjects" JSON array.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response format for the subject list
 */
public class SubjectListResponse implements Serializable {
    /**
     * Starts as an empty list, so getSubjects returns an empty list, not null, when the key is
     * absent.
     */
    @Expose
    @SerializedName("ListSubjects")
    private List<Subject> subjects = new ArrayList<>();

    public List<Subject> getSubjects() {
        return subjects;
    }
}
