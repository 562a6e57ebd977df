package com.normevia.twelfthclasseducationalnotes.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.beeducated.pk.twelfthclassnotes.R;

/**
 * Base activity that registers a gesture listener and finishes itself on a
 * left-to-right swipe.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private GestureDetector mDetector;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return false;
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent finishEvent, float velocityX,
                               float velocityY) {

            float finishX = finishEvent.getX();
            float startX = startEvent.getX();

            float finishY = finishEvent.getY();
            float startY = startEvent.getY();


            // If the vertical distance exceeds the threshold, this is not a horizontal swipe.
            if (Math.abs(startY - finishY) > 250) {
                return false;
            }

            // If the difference (in the proper direction) is greater than the threshold, take the
            // appropriate action.
            if (finishX - startX > 120) {
                // Left to right.
                if (Math.abs(velocityX) > 200) {


                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);

                    return true;
                }

            }

            return false;
        }
    }

    /**
     * Passes all touch events off to the gesture detector.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The detector sees every touch first. When it reports the event as handled, child views
        // don't get it. The null check covers touches that arrive before onCreate has created it.
        return mDetector != null && mDetector.onTouchEvent(e) || super.dispatchTouchEvent(e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDetector = new GestureDetector(new SwipeListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mDetector.onTouchEvent(e);
    }
}
