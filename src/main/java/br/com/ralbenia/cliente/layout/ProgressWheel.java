package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinner: a faint full circle (the rim) with an arc (the bar) that turns while spinning, and an
 * optional text in the middle.
 */
public class ProgressWheel extends View {

    // The bar covers a quarter of the circle and makes one turn per second.
    private static final float BAR_LENGTH = 90f;
    private static final float DEGREES_PER_MS = 360f / 1000f;
    // The rim is drawn at a quarter opacity so the bar stands out even in the same color.
    private static final int RIM_ALPHA = 0x40;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();

    private String mText = "";
    private boolean mSpinning;
    private float mAngle;
    private long mLastFrame;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(4 * density);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(4 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        setBarColor(Color.DKGRAY);
        setRimColor(Color.DKGRAY);
        setTextColor(Color.DKGRAY);
    }

    public void spin() {
        if (!mSpinning) {
            mSpinning = true;
            mLastFrame = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return mSpinning;
    }

    public void setText(String text) {
        mText = (text != null) ? text : "";
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        mRimPaint.setColor(color);
        mRimPaint.setAlpha(RIM_ALPHA);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle fits the smaller side, inset by half the stroke so the stroke is not cut.
        final float inset = mBarPaint.getStrokeWidth() / 2;
        final float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        final float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mCircle.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawArc(mCircle, 0, 360, false, mRimPaint);
        canvas.drawArc(mCircle, mAngle - 90, BAR_LENGTH, false, mBarPaint);
        if (!TextUtils.isEmpty(mText)) {
            canvas.drawText(mText, mCircle.centerX(), mCircle.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }

        if (mSpinning) {
            // The turn follows the elapsed time, so a slow frame does not slow the wheel.
            final long now = SystemClock.uptimeMillis();
            mAngle = (mAngle + (now - mLastFrame) * DEGREES_PER_MS) % 360;
            mLastFrame = now;
            postInvalidateOnAnimation();
        }
    }

}
