/*
 * Wraps the reply for the course list, in which Gson fills one Course per element of the
 * "ListCourse" JSON array.
 */
package com.normevia.twelfthclasseducationalnotes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response format for the course list
 */
public class CourseListResponse implements Serializable {
    /**
     * Starts as an empty list, so getCourses returns an empty list, not null, when the key is
     * absent.
     */
    @Expose
    @SerializedName("ListCourse")
    private List<Course> courses = new ArrayList<>();

    public List<Course> getCourses() {
        return courses;
    }
}
