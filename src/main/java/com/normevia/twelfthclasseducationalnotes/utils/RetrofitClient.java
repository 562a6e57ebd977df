/*
 * Lazily builds one shared Retrofit for AppConstants.notesBaseUrl with a Gson converter, so
 * interfaces created from it turn JSON answers into model objects.
 */
package com.normevia.twelfthclasseducationalnotes.utils;

import android.content.Context;

import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance for the notes server, made on first use.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * Synchronized so that two threads calling at the same moment cannot build two instances.
     */
    public static synchronized Retrofit getClient(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.notesBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
