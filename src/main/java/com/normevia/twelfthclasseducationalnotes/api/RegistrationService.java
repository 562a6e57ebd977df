/*
 * Declares one form-encoded POST that sends a user name, password, package name and token as form
 * fields and reads the answer body back as a String.
 */
package com.normevia.twelfthclasseducationalnotes.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The notification service's registration call, relative to domain_base_url +
 * "NotificationService/".
 */
public interface RegistrationService {
    @FormUrlEncoded
    @POST("AddRegistration")
    Call<String> addRegistration(@Field("UserName") String userName, @Field("Password") String password,
                                 @Field("PackageName") String packageName, @Field("Token") String token);
}
