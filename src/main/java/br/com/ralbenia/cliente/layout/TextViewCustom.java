package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view in layouts; it adds nothing to the platform one.
 */
public class TextViewCustom extends AppCompatTextView {

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
