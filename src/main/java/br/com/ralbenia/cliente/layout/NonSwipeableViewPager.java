package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager that ignores swipes, so only setCurrentItem changes the page.
 */
public class NonSwipeableViewPager extends CustomViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets the touches reach the page's own views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
