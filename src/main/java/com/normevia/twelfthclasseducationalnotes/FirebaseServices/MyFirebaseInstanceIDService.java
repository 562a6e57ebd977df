package com.normevia.twelfthclasseducationalnotes.FirebaseServices;

import android.util.Log;

import c.b_2;
import c.d;
import c.l;
import c.m;

import com.normevia.twelfthclasseducationalnotes.api.RegistrationService;
import com.beeducated.pk.twelfthclassnotes.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Registers the current instance token with the notification service each time the token is
 * refreshed.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private RegistrationService notificationApi;
    public MyFirebaseInstanceIDService() { }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        // The service path is appended directly to domain_base_url, so that resource must end with
        // "/", or the path runs into the host.
        m retrofit = new m.a_2()
                .a(getApplicationContext().getResources().getString(R.string.domain_base_url) + "NotificationService/")
                .a(c.a.a.a_2.a()).a();
        // notificationApi is only set here, so sendTokenToServer depends on this line running
        // first.
        notificationApi = retrofit.a(RegistrationService.class);
        sendTokenToServer(refreshedToken);
    }


    private void sendTokenToServer(String token)
    {
        // Sends the account name and password from string resources, the package name and the
        // token; only the response body is logged.
        b_2<String> firstCall = notificationApi.addRegistration(
                getApplicationContext().getResources().getString(R.string.notification_username),
                getApplicationContext().getResources().getString(R.string.notification_password),
                getPackageName(),
                token
        );
        firstCall.a(
                new d<String>() {
                    @Override
                    public void a(b_2<String> call, l<String> response) {
                        Log.d("MyFirebaseIIDService", response.a());
                    }

                    @Override
                    public void a(b_2<String> call, Throwable t) {

                    }
                }
        );
    }

}
