/*
 * ViewPager that ignores all touch input, so pages change only through code, and that animates
 * every page change over 350 ms.
 */
package net.galtevan.bluelight.pro.classes;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class NonSwipeAbleViewPager extends ViewPager {

    public NonSwipeAbleViewPager(Context context) {
        super(context);
        initScroller();
    }

    public NonSwipeAbleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Replaces the pager's internal scroller so page changes use a fixed duration
    private void initScroller() {
        try {
            Field mScroller;
            // Finds ViewPager's private mScroller field by reflection. If the field is absent or
            // cannot be set, the exception is printed and the default scroller stays in place.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(getContext());
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both touch methods means no swipe is intercepted or handled.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public class FixedDurationScroller extends Scroller {
        public FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is replaced by 350 ms, using the decelerate interpolator
            // passed in the constructor.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }

}
