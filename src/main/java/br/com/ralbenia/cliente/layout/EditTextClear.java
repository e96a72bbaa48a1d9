package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Edit text with a clear icon on the right. A tap on its left or right compound drawable goes to
 * the DrawableClickListener instead of being handled as a tap on the text.
 */
public class EditTextClear extends AppCompatEditText {

    private DrawableClickListener mClickListener;

    public EditTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a right drawable from the layout, the field gets a clear icon there.
        final Drawable[] drawables = getCompoundDrawables();
        if (drawables[2] == null && getCompoundDrawablesRelative()[2] == null) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                    ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel), drawables[3]);
        }
    }

    public void setDrawableClickListener(DrawableClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift counts, and only while a listener is set.
        if (mClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Index 0 is the left and 2 the right compound drawable; the touch is in view
            // coordinates, so each icon spans its width inside the padding.
            final Drawable[] drawables = getCompoundDrawables();
            final float x = event.getX();
            if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                mClickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                return true;
            }
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                mClickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

}
