/*
 * A text field with a lock icon on the left and an eye icon on the right. Tapping the eye toggles
 * between masked and plain input. The view tag holds an Integer for the current mode, which
 * setLocked reads and flips. setCompoundDrawables caches each non-null drawable. On ACTION_DOWN,
 * onTouchEvent checks the touch against those cached bounds, with widened hit areas on the left
 * and right, and reports the side to a DrawableClickListener. init installs a listener that
 * toggles the mode on RIGHT.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import br.com.ralbenia.cliente.R;

public class EditTextPassword extends AppCompatEditText {

	private Drawable drawableRight;
	private Drawable drawableBottom;
	private Drawable drawableLeft;
	private Drawable drawableTop;
	private int actionX, actionY;
	private Context mContext;

	private DrawableClickListener clickListener;
	
	/**
	 * Tag values for the current mode: NORMAL shows plain text and PASSWORD masks it.
	 */
	public static final int INPUT_TYPE_NORMAL		= 1;
	public static final int INPUT_TYPE_PASSWORD	= 2;
	
	public EditTextPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public EditTextPassword(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	
	private void init(){
		// The tag starts at PASSWORD to match the crossed-out eye set next, so the first tap on
		// the eye reveals the text.
		setTag(INPUT_TYPE_PASSWORD);
		setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_edt_password, 0, R.mipmap.ic_edt_eye_off, 0);
		setDrawableClickListener(new DrawableClickListener() {
			
			@Override
			public void onClick(DrawableClickListener.DrawablePosition target) {
				switch (target) {
				case RIGHT:
					// The tag must hold an Integer set by this class, or this unboxing cast fails.
					int inputType = (Integer) getTag();
					setLocked(inputType);
					break;

				default:
					break;
				}
				
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * A null argument keeps the previously cached drawable; setEyeHide clears the right one
	 * explicitly for that reason.
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		if (left != null) {
			drawableLeft = left;
		}
		if (right != null) {
			drawableRight = right;
		}
		if (top != null) {
			drawableTop = top;
		}
		if (bottom != null) {
			drawableBottom = bottom;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			actionX = (int) event.getX();
			actionY = (int) event.getY();
			// Drawable bounds are in the drawable's own coordinates starting at 0,0, not in view
			// coordinates, so these checks only hit near the view's top-left.
			if (drawableBottom != null && drawableBottom.getBounds().contains(actionX, actionY)) {
				clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
				return super.onTouchEvent(event);
			}

			if (drawableTop != null && drawableTop.getBounds().contains(actionX, actionY)) {
				clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
				return super.onTouchEvent(event);
			}
			
			// this works for left since container shares 0,0 origin with bounds
			if (drawableLeft != null) {
				
				Rect bounds = drawableLeft.getBounds();
				// 13dp converted to pixels with rounding; for example, at density 2 this is 26.
				final int touchBounds = (int) (13 * getResources().getDisplayMetrics().density + 0.5);
				int x = actionX;
				int y = actionY;
				
				// Example with 26 and bounds 0,0,48,48: a touch at (60,30) misses, is shifted to
				// (34,4), y becomes min(34,4)=4, and (34,4) then hits, reporting LEFT.
				if (!bounds.contains(actionX, actionY)) {
					/** Extends the tappable area by 13dp. */
					
					x = (actionX - touchBounds) > 0 ? (actionX - touchBounds) : actionX; 
				    y = (actionY - touchBounds) > 0 ? (actionY - touchBounds) : actionY; 
				    // use the smaller of the two coordinates
				    y = x < y ? x : y;
				}
				
				
				if (bounds.contains(x, y) && clickListener != null) {
					clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
					// The event is turned into a cancel and false is returned without calling
					// super, so the field does not handle this down and, per normal dispatch, gets
					// no further events of that gesture.
					event.setAction(MotionEvent.ACTION_CANCEL);// dispatch
																// event core
					return false;
				}
			}
			
			if (drawableRight != null) {
				
				Rect bounds = drawableRight.getBounds();
				final int rightTouchBounds = 13;
				int x = actionX + rightTouchBounds;
				int y = actionY - rightTouchBounds;
				
				// Converts the touch into a distance from the right edge, then checks it in the
				// drawable's local box. Example: width 300 and a touch at (290,20) gives x=-3,
				// which becomes 10, and y=7, which falls inside bounds 0,0,48,48, so RIGHT is
				// reported.
				x = getWidth() - x;
				if (x<=0) 
					x+=rightTouchBounds;
				if (y<=0) 
					y = actionY;

				if (bounds.contains(x, y)
						&& clickListener != null) {

					clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
					event.setAction(MotionEvent.ACTION_CANCEL);// dispatch
																// event core
					return false;
				}
				// A right drawable that is present but missed still passes the event to the normal
				// handling.
				return super.onTouchEvent(event);
			}
			
			

		}

		return super.onTouchEvent(event);
	}

	
	/**
	 * Clears the cached drawables before the superclass finalizer runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		drawableBottom = null;
		drawableLeft = null;
		drawableRight = null;
		drawableTop = null;
		super.finalize();
	}
	
	/**
	 * Set o click listener, isso será chamado para o DrawableClickListener
	 * 
	 * @param clickListener
	 */
	public void setDrawableClickListener(DrawableClickListener clickListener) {

		this.clickListener = clickListener;

	}
	
	/**
	 * The argument is the current mode, and the method switches to the other one. NORMAL becomes
	 * masked text with the crossed-out eye. Any other value becomes plain text with the open eye.
	 * The tag is then updated to match.
	 */
	public void setLocked(int inputType) {

		if (inputType == INPUT_TYPE_NORMAL) {
			setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_edt_password, 0, R.mipmap.ic_edt_eye_off, 0);
			setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			setTag(INPUT_TYPE_PASSWORD);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_edt_password, 0, R.mipmap.ic_edt_eye_on, 0);
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			setTag(INPUT_TYPE_NORMAL);
		}
		
		// Puts the caret after the last character so typing continues at the end after the input
		// type changes.
		setSelection(getText().length());
	}
	
	/**
	 * Removes the eye and leaves the field masked; with no right drawable cached, touches on the
	 * right fall through to normal handling.
	 */
	public void setEyeHide() {
		setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_edt_password, 0, 0, 0);
		// setCompoundDrawables keeps the cached eye for a null, so it is cleared here.
		drawableRight = null;
		setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		setTag(INPUT_TYPE_PASSWORD);
	}
	
	/**
	 * Restores the crossed-out eye and masked input by going through setLocked's NORMAL branch.
	 */
	public void setEyeShow() {
		setLocked(INPUT_TYPE_NORMAL);
	}
		
}
