/*
 * Carries credentials and a class ID, all fixed by the single constructor.
 */
package com.normevia.twelfthclasseducationalnotes.models;

/**
 * Request format for a class's subject list
 */
public class SubjectRequest {
    private String UserName;
    private String Password;
    private int ClassID;

    public SubjectRequest(String userName, String password, int classId) {
        UserName = userName;
        Password = password;
        ClassID = classId;
    }
}
