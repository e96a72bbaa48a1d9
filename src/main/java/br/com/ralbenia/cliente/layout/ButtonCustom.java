/*
 * Styles a button from its view tag when it is built. First it clears any text transformation and
 * re-applies its typeface. A "tag_button" tag gives a fill in the app's custom primary color with
 * white text. A "tag_button_outlined" tag gives a white fill with a primary-colored stroke and
 * primary-colored text. Colors come from the application object cast to Globals. The background is
 * a StateListDrawable built in setBackgroundButton, which leaves the current background alone when
 * either color is 0.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.LoginEntity;
import br.com.ralbenia.cliente.helper.Globals;

public class ButtonCustom extends AppCompatButton {

    private Context mContext;
    /**
     * Application object cast to Globals; init reads the customized colors and resources from it.
     */
    private Globals mGlobals;

    public ButtonCustom(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The cast throws ClassCastException unless the application class is Globals, so this
        // button needs that application to be running.
        mGlobals = (Globals) context.getApplicationContext();
        init(attrs);
    }

    public ButtonCustom(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mGlobals = (Globals) context.getApplicationContext();
        init(attrs);
    }

    /**
     * No attributes are passed here, so no tag exists yet and init only resets the transformation
     * and typeface.
     */
    public ButtonCustom(@NonNull Context context) {
        super(context);
        mContext = context;
        mGlobals = (Globals) context.getApplicationContext();
        init(null);
    }

    private void init(AttributeSet attrs) {

        // Removes any transformation a button style may add, such as all-caps, so the text shows
        // exactly as set.
        setTransformationMethod(null);
        setTypeface();

        // The tag must be a String, such as android:tag from XML; any other type makes this cast
        // throw.
        String strTag = (String) getTag();

        if (!TextUtils.isEmpty(strTag)) {

            // 0 means "no color". An unmatched tag leaves both values at 0, so setBackgroundButton
            // returns early and the default background stays.
            int colorMain = 0;
            int colorDetail = 0;

            if (strTag.equals("tag_button")) {

                colorMain = mGlobals.getCorCustomizada(LoginEntity.COR_PRIMARIA);
                mGlobals.getCorCustomizada(LoginEntity.COR_TEXTO_BOTAO);

                setTextColor(mGlobals.getResources().getColor(R.color.text_color_white));
                // The stroke uses the fill color, so the filled variant shows no contrasting
                // border.
                colorDetail = colorMain;
            } else if (strTag.equals("tag_button_outlined")) {

                colorMain = mGlobals.getResources().getColor(R.color.text_color_white);
                colorDetail = mGlobals.getCorCustomizada(LoginEntity.COR_PRIMARIA);

                // The text color changes only when a custom primary color exists; otherwise the
                // style's text color stays.
                if (colorDetail != 0) {
                    setTextColor(colorDetail);
                }
            }

            setBackgroundButton(colorDetail, colorMain);

        }
    }

    /**
     * Builds a rounded shape with the given stroke and fill. For example, a primary color of 0 for
     * "tag_button" gives colorFill 0, so nothing is replaced.
     */
    private void setBackgroundButton(int colorStroke, int colorFill) {

        if (colorFill == 0 || colorStroke == 0) {
            return;
        }

        GradientDrawable backgroundNormal = new GradientDrawable();
        backgroundNormal.setStroke((int) mContext.getResources().getDimension(R.dimen.button_stroke), colorStroke);
        backgroundNormal.setCornerRadius(mContext.getResources().getDimension(R.dimen.button_radius));
        backgroundNormal.setColor(colorFill);

        GradientDrawable backgroundPressed = new GradientDrawable();
        backgroundPressed.setStroke((int) mContext.getResources().getDimension(R.dimen.button_stroke), colorStroke);
        backgroundPressed.setCornerRadius(mContext.getResources().getDimension(R.dimen.button_radius));
        backgroundPressed.setColor(colorFill);

        // StateListDrawable uses the first entry that matches, so the empty set must stay last or
        // it would hide the pressed, focused and disabled entries. A disabled button that is
        // focused still matches the focused entry first.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, backgroundPressed);
        states.addState(new int[]{android.R.attr.state_focused}, backgroundPressed);
        states.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(R.drawable.shape_button_disable));
        states.addState(new int[]{}, backgroundPressed);
        setBackground(states);
    }

    /**
     * Recreates the current typeface in a single style: bold if it is bold, otherwise italic if
     * italic, otherwise normal. A bold-italic face therefore comes out as bold only. A null
     * typeface is created as NORMAL from the default face.
     */
    public void setTypeface() {

        Typeface typeface = getTypeface();

        if (typeface == null) {
            setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL));
        } else if (typeface.isBold()) {
            setTypeface(Typeface.create(getTypeface(), Typeface.BOLD));
        } else if (typeface.isItalic()) {
            setTypeface(Typeface.create(getTypeface(), Typeface.ITALIC));
        } else {
            setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL));
        }

    }
}
