package br.com.ralbenia.cliente.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.ralbenia.cliente.R;

/**
 * Screen title placed in a layout with the id title_custom.
 */
public class TitleCustom extends AppCompatTextView {

    public TitleCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(title);
    }

    /**
     * Sets the screen's title_custom view; a screen without one gets the title as its window
     * title instead.
     */
    public static void setTitle(Activity activity, String title) {
        final View view = activity.findViewById(R.id.title_custom);
        if (view instanceof TitleCustom) {
            ((TitleCustom) view).setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

}
