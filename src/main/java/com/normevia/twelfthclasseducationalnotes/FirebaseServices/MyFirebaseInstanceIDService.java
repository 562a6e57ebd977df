/*
 * Registers the device's push token with a notification server whenever the token is refreshed.
 * onTokenRefresh reads the current token, builds a Retrofit client on the configured base URL plus
 * "NotificationService/", then hands the token to sendTokenToServer. That method sends it along
 * with the app's package name and two account values held in string resources, and only logs the
 * outcome.
 */
package com.normevia.twelfthclasseducationalnotes.FirebaseServices;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.normevia.twelfthclasseducationalnotes.api.RegistrationService;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    /**
     * Rebuilt in every onTokenRefresh call; sendTokenToServer relies on it having been set first.
     */
    private RegistrationService notificationApi;
    public MyFirebaseInstanceIDService() { }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        // Gson turns the server's reply into the String the call declares.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getApplicationContext().getResources().getString(R.string.domain_base_url) + "NotificationService/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        notificationApi = retrofit.create(RegistrationService.class);
        sendTokenToServer(refreshedToken);
    }


    private void sendTokenToServer(String token)
    {
        Call<String> firstCall = notificationApi.addRegistration(
                getApplicationContext().getResources().getString(R.string.notification_username),
                getApplicationContext().getResources().getString(R.string.notification_password),
                getPackageName(),
                token
        );
        // enqueue runs the request off the calling thread and reports to the callback later, so
        // this method returns before the server answers; a failed registration is only logged and
        // never retried.
        firstCall.enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.d("MyFirebaseIIDService", String.valueOf(response.body()));
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("MyFirebaseIIDService", "Registration failed", t);
                    }
                }
        );
    }

}
