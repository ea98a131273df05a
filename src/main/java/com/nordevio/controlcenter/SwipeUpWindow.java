/*
 * Shows a thin strip along the bottom of the screen as a system overlay, and opens
 * FullscreenActivity when the user swipes quickly upward on it. A single shared instance, built on
 * the first getInstance call, holds the window parameters. showView inflates the strip on first
 * use and adds it to the window. removeView detaches the strip and drops it, so the next show
 * inflates it again. isShowing reports a static flag that these two calls set.
 */
package com.nordevio.controlcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeUpWindow {

    private WindowManager windowManager;
    private LinearLayout mView;
    private LayoutParams layoutParams;
    private Context mContext;

    private TextView mTextView;
    private float swipeDownY = 0;
    private long swipeDownTime = 0;
    private static SwipeUpWindow mSwipeUpWindow;
    private static boolean isShowing = false;
    private SwipeUpWindow(Context context) {
        init(context);
    }

    /**
     * Only the first caller's context is kept; the context passed in any later call is ignored.
     */
    public static synchronized SwipeUpWindow getInstance(Context context) {
        if (mSwipeUpWindow == null) {
            mSwipeUpWindow = new SwipeUpWindow(context);
        }
        return mSwipeUpWindow;
    }


    @SuppressLint("InflateParams")
    private void init(Context context) {
        mContext = context;
        windowManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new LayoutParams();

        // The system-alert type places the strip above other apps, and the not-focusable flag
        // leaves key input to the windows beneath.
        layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        // The height is computed once, at construction, from the display width at that moment.
        layoutParams.height = getLayoutHeight();

    }

    @SuppressLint("ClickableViewAccessibility")
    public void showView() {
        if (mView == null) {
            mView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.swipe_up_layout, null, false);

            mTextView = (TextView) mView.findViewById(R.id.textview_swipe);
        }

        isShowing = true;
        windowManager.addView(mView, layoutParams);

        // The listener is attached again on every show, which replaces the one from the previous
        // show.
        mTextView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("CC","MotionEvent = " + event.getX() + " , " + event.getY());
                float distance = 0;
                long time_interval = 0;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        swipeDownY = event.getY();
                        swipeDownTime = System.currentTimeMillis();

                        break;
                    case MotionEvent.ACTION_UP:
                        // Y grows downward, so an upward swipe gives a negative distance. With a
                        // display 1440 wide the finger must rise at least 40 px within 200 ms;
                        // with a display 1080 wide, 30 px.
                        distance = event.getY() - swipeDownY;
                        time_interval = System.currentTimeMillis() - swipeDownTime;
                        Log.d("CC","distance = " + distance + " interval = " + time_interval);
                        // a fast upward swipe opens the fullscreen activity
                        if(distance <= -1*getDistance() && time_interval <= 200)
                        {

                            Intent intent = new Intent(mContext, FullscreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                        break;
                }

                // Consuming every event, including the down event, makes sure the matching up
                // event reaches this listener.
                return true;
            }
        });
    }

    public void removeView() {
        if (mView != null) {
            isShowing = false;
            windowManager.removeView(mView);
            mView = null;
        }
    }

    public boolean isShowing()
    {
        return isShowing;
    }

    private int getLayoutHeight()
    {
        // Scales 50 px at width 1440 with integer math. Width 1080 gives 37; width 480 gives 16,
        // which is raised to 25.
        int height = 50*windowManager.getDefaultDisplay().getWidth()/1440;
        if(height < 25)
            height = 25;

        return  height;
    }
    private float getDistance()
    {
        // Uses the same width scaling in float, 40 px at width 1440, with no minimum.
        float distance = 40.0F*windowManager.getDefaultDisplay().getWidth()/1440.0F;
        return  distance;
    }

}
