// Stand-in for the StepperIndicator library view, which no package registry here serves.
// Written from this app's calls only: one dot per step, the dots up to the current one filled,
// following the ViewPager it is given.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class StepperIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStepCount;
    private int mCurrentStep;

    public StepperIndicator(Context context) {
        super(context);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the pager's page changes; the step count is the adapter's page count, if it has one.
     */
    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() != null) {
            setStepCount(pager.getAdapter().getCount());
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentStep(position);
            }
        });
    }

    /**
     * As setViewPager(pager), starting at the given step.
     */
    public void setViewPager(ViewPager pager, int currentStep) {
        setViewPager(pager);
        setCurrentStep(currentStep);
    }

    public int getStepCount() {
        return mStepCount;
    }

    public void setStepCount(int stepCount) {
        mStepCount = stepCount;
        invalidate();
    }

    public void setCurrentStep(int currentStep) {
        mCurrentStep = currentStep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStepCount <= 0) {
            return;
        }
        final float slot = (float) getWidth() / mStepCount;
        final float radius = Math.min(slot, getHeight()) / 4f;
        for (int i = 0; i < mStepCount; i++) {
            mPaint.setStyle(i <= mCurrentStep ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(i <= mCurrentStep ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(slot * i + slot / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
