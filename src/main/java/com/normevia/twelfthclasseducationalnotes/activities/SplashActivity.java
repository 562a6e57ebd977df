/*
 * Shows a full-screen splash layout, stores default preference values, then waits on a background
 * thread before opening ClassesActivity and closing itself. The thread skips that hand-off if the
 * activity is already finishing.
 */
package com.normevia.twelfthclasseducationalnotes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.normevia.twelfthclasseducationalnotes.constants.AppConstants;
import com.normevia.twelfthclasseducationalnotes.utils.AppUtils;
import com.beeducated.pk.twelfthclassnotes.R;

public class SplashActivity extends AppCompatActivity {
    // Splash screen timer
    private int SPLASH_TIME_OUT = 3000;
    private Thread mSplashThread;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        //Default values for the user preferences
        AppUtils.saveInt(getApplicationContext(), AppConstants.defaultString, AppConstants.courseIdKey, 4);
        // These writes run on every launch, so course id 4, class name "12th" and colour "#125ecf"
        // are reset each time; SubjectActivity reads the colour back to tint its layouts.
        AppUtils.saveString(getApplicationContext(), AppConstants.defaultString, AppConstants.classNameKey, "12th");
        AppUtils.saveString(getApplicationContext(), AppConstants.defaultString, AppConstants.colorKey, "#125ecf");

        final SplashActivity splashScreen = this;

        // The thread to wait for splash screen events
        mSplashThread =  new Thread(){
            @Override
            public void run(){
                try {
                    // Nothing calls notify on this thread object, so the wait ends after
                    // SPLASH_TIME_OUT (3000 ms) or on an interrupt. An interrupt is ignored and
                    // falls through to the hand-off.
                    synchronized(this){
                        // Wait given period of time
                        wait(SPLASH_TIME_OUT);
                    }
                }
                catch (InterruptedException ex){
                }

                // Run next activity, unless the user has left with Back
                if (!isFinishing()) {
                    Intent intent = new Intent();
                    intent.setClass(splashScreen, ClassesActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        mSplashThread.start();
    }
}
