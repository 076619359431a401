/*
 * Turns flings into left or right swipes: the detector's listener compares each fling's start and
 * end points and calls one abstract method when the move is wide, mostly horizontal and fast
 * enough.
 */
package jp.cyriria.sdk.utilities;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a horizontal fling into onSwipeLeft or onSwipeRight. Touch events are fed to
 * getGestureDetector(); it must be built on a thread with a Looper.
 */
public abstract class OnSwipeTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Android may pass a null first event when the event stream is incomplete; no swipe is
            // reported then.
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Example: 150 px right and 40 px down at 300 px/s passes; exactly 100 px fails, as
            // each test is strict.
            if (Math.abs(diffX) <= Math.abs(diffY) || Math.abs(diffX) <= SWIPE_THRESHOLD
                    || Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD) {
                return false;
            }
            if (diffX > 0) {
                onSwipeRight();
            } else {
                onSwipeLeft();
            }
            return true;
        }
    });

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();
}
