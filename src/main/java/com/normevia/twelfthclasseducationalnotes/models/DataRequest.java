/*
 * Outgoing request carrying credentials and up to six numeric IDs; the three constructors each
 * fill more of them, and any ID not passed keeps Java's default of 0.
 */
package com.normevia.twelfthclasseducationalnotes.models;

public class DataRequest {
    private String UserName;
    private String Password;
    /**
     * No constructor here sets BoardID, ProvinceID or YearID, and the class has no setters, so
     * these three stay 0.
     */
    private int CourseID, BoardID, ProvinceID, YearID, ClassID, SubjectID;

    public DataRequest(String userName, String password) {
        UserName = userName;
        Password = password;
    }

    public DataRequest(String userName, String password, int courseId) {
        UserName = userName;
        Password = password;
        CourseID = courseId;
    }

    public DataRequest(String userName, String password, int courseId, int classId, int subjectId) {
        UserName = userName;
        Password = password;
        CourseID = courseId;
        ClassID = classId;
        SubjectID = subjectId;
    }
}
