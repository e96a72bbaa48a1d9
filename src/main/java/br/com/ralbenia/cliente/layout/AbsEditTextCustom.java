/*
 * A compound form field built from an inflated layout. The layout holds a label, an info or
 * counter line, an error line, a progress bar and a side button, while a subclass supplies the
 * EditText through initEditText during construction. XML attributes configure label, hint, text
 * sizes, length limit, character counter, input type and side drawables. The view's own tag holds
 * the current input-type constant, which the touch listener reads and rewrites to toggle password
 * visibility. The container background is chosen from error, focus and enabled state, and a
 * progress mode swaps the text for a wait message and later restores it.
 */
package br.com.ralbenia.cliente.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.com.ralbenia.cliente.R;

public abstract class AbsEditTextCustom extends ConstraintLayout {

    /**
     * These values are compared with the integer read from the etc05_input_type attribute and
     * stored as the view tag, so the XML enum values must match them.
     */
    public static final int INPUT_TYPE_NORMAL = 0;
    public static final int INPUT_TYPE_PASSWORD = 1;
    public static final int INPUT_TYPE_NO_SUGGESTIONS = 2;
    public static final int INPUT_TYPE_NUMERICO = 3;
    public static final int INPUT_TYPE_EMAIL = 4;
    public static final int INPUT_TYPE_PHONE = 5;
    public static final int INPUT_TYPE_NUMBER_PASSWORD = 6;
    public static final int INPUT_TYPE_MULTI_LINE = 7;
    public static final int INPUT_TYPE_NUMBER_DECIMAL = 8;

    protected Context mContext;
    protected EditText mEditText;
    protected LinearLayout mLlEditText;
    private ConstraintLayout mClEditText;
    private TextView mTvLabel;
    private TextView mTvErro;
    private ImageButton mImgBtnDown;
    private TextView mTvLabelInfo;
    private ProgressBar mProgressBar;
    /**
     * Stays null when the one-argument constructor skips applyXmlAttributes, which is why the text
     * watcher tests it with Boolean.TRUE.equals.
     */
    private Boolean mHabilitaContadorCaracter;
    private int mMaxLen;
    private IFocusChangeListener mFocusCaller;

    /**
     * Without an AttributeSet, no XML configuration runs, so the field keeps the defaults from
     * init and a tag of INPUT_TYPE_NORMAL.
     */
    public AbsEditTextCustom(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AbsEditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        // This must follow init because it writes into the inflated views and into mEditText.
        applyXmlAttributes(attrs);
    }

    private void init(){
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the finds below search the inflated children.
        final View view = inflater.inflate(R.layout.layout_edit_text_custom, this, true);

        mClEditText = view.findViewById(R.id.cl_container);
        mTvLabel = view.findViewById(R.id.label);
        mTvLabelInfo = view.findViewById(R.id.label_info);
        mProgressBar = view.findViewById(R.id.progress);
        mImgBtnDown = view.findViewById(R.id.btn_down);
        mTvErro = view.findViewById(R.id.tv_erro);
        mLlEditText = view.findViewById(R.id.ll_edit_text);
        // Runs after the container fields are assigned, so a subclass implementation can use them.
        // If it leaves mEditText null, none of the listeners below are attached.
        initEditText();

        setTag(INPUT_TYPE_NORMAL);
        if( mEditText != null ) {
            mEditText.setTextColor(getResources().getColor(R.color.edit_text_color_label));
            mEditText.setHintTextColor(getResources().getColor(R.color.edit_text_color_hint));
            mEditText.addTextChangedListener(new TextWatcherCustom() );
            mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A visible error line wins over focus, so the error background survives focus
                    // changes until setError clears it.
                    mClEditText.setBackgroundResource( ( mTvErro.getVisibility() == VISIBLE ) ? R.drawable.background_edit_text_error_custom : (hasFocus) ? R.drawable.background_edit_text_focused_custom : R.drawable.background_edit_text_custom);
                    if( mFocusCaller != null )
                        mFocusCaller.onFocusChange(v, hasFocus);
                }
            });
            mEditText.setOnTouchListener( new OnTouchListenerCustom() );

        }
    }

    private class TextWatcherCustom implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This writes the count as length over limit; 12 characters with a limit of 50 show
            // "12/50".
            if( Boolean.TRUE.equals(mHabilitaContadorCaracter) )
                mTvLabelInfo.setText(s.length() + "/" + mMaxLen);
        }
        @Override
        public void afterTextChanged(Editable s) {}
    }

    // alterna entre senha oculta e visivel ao tocar no icone da direita
    private class OnTouchListenerCustom implements OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Index 2 of the compound drawables is the right-hand one. Without it, or for any
            // action other than a finger lift, the event is left to the EditText.
            if (getEditText().getCompoundDrawables()[2] == null || event.getAction() != MotionEvent.ACTION_UP)
                return false;

            // The hit zone is the rightmost strip as wide as the drawable, in view coordinates;
            // with a 600 px field and a 48 px icon, x must be at least 552.
            if (event.getX() >= (getEditText().getWidth() - getEditText().getCompoundDrawables()[2].getBounds().width())) {
                // Only the normal and password tags toggle. Any other tag falls through both
                // branches, yet the tap is still consumed.
                if( ((int ) AbsEditTextCustom.this.getTag()) == INPUT_TYPE_NORMAL) {
                    getEditText().setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.ic_edt_eye_off,0);
                    getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setTag(INPUT_TYPE_PASSWORD);
                }else if( ((int) AbsEditTextCustom.this.getTag()) == INPUT_TYPE_PASSWORD){
                    getEditText().setCompoundDrawablesWithIntrinsicBounds(0,0, R.mipmap.ic_edt_eye_on,0);
                    getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    setTag(INPUT_TYPE_NORMAL);
                }
                return true;
            }
            return false;
        }
    }

    private void applyXmlAttributes(AttributeSet attrs){
        // Every attribute read below comes from the EditTextCustom styleable declared for this
        // view.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextCustom);

        // label
        final String label = typedArray.getString(R.styleable.EditTextCustom_etc06_label);
        if( !TextUtils.isEmpty(label) ){
            mTvLabel.setText(label);
        }else{
            // A missing label hides the label line entirely instead of leaving an empty gap.
            mTvLabel.setVisibility(GONE);
        }

        // info/info label
        final String labelInfo = typedArray.getString(R.styleable.EditTextCustom_etc04_label_info);
        if( !TextUtils.isEmpty(labelInfo) ){
            mTvLabelInfo.setText(labelInfo);
            mTvLabelInfo.setVisibility(VISIBLE);
        }else{
            mTvLabelInfo.setVisibility(GONE);
        }

        // hint
        final String hint = typedArray.getString(R.styleable.EditTextCustom_etc03_hint);
        if( !TextUtils.isEmpty(hint) ){
            mEditText.setHint(hint);
        }

        // textSize of label
        final String textSizeLabel = typedArray.getString(R.styleable.EditTextCustom_etc07_label_text_size);
        // Parsed as a number of sp, so "14.5" gives 14.5sp.
        if( !TextUtils.isEmpty(textSizeLabel) && Float.parseFloat( textSizeLabel ) > 0){
            mTvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSizeLabel));
        }

        // textSize of edit
        final String textSizeEdit = typedArray.getString(R.styleable.EditTextCustom_etc12_edit_text_size);
        if( !TextUtils.isEmpty(textSizeEdit) && Float.parseFloat( textSizeEdit ) > 0){
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSizeEdit));
        }

        // maxLength
        mMaxLen = typedArray.getInt(R.styleable.EditTextCustom_etc08_max_length, 0);
        if( mMaxLen > 0 ){
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(mMaxLen);
            // This replaces any filters already on the EditText with the single length filter.
            mEditText.setFilters(FilterArray);
        }

        mHabilitaContadorCaracter = typedArray.getBoolean(R.styleable.EditTextCustom_etc00_contador, false);
        // An enabled counter overwrites any label-info text set just above and forces the line
        // visible.
        if( mHabilitaContadorCaracter ){
            mTvLabelInfo.setText("0/" + mMaxLen);
            mTvLabelInfo.setVisibility( VISIBLE );
        }else{
            if( TextUtils.isEmpty(labelInfo) ){
                mTvLabelInfo.setVisibility(GONE);
            }
        }

        // inputType
        final int inputType = typedArray.getInt(R.styleable.EditTextCustom_etc05_input_type, 0 );
        // Each type stores its own tag so the eye toggle acts only on plain text (0) and password
        // (1).
        if( inputType >= 0 ){
            // Values outside 0 to 8 match no branch and keep the input type and tag from init.
            if( inputType == INPUT_TYPE_NORMAL ){
                setTag(INPUT_TYPE_NORMAL);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }else if( inputType == INPUT_TYPE_PASSWORD ){
                setTag(INPUT_TYPE_PASSWORD);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else if( inputType == INPUT_TYPE_NUMBER_PASSWORD){
                setTag(INPUT_TYPE_NUMBER_PASSWORD);
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }else if( inputType == INPUT_TYPE_NO_SUGGESTIONS ){
                setTag(INPUT_TYPE_NO_SUGGESTIONS);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
            }else if( inputType == INPUT_TYPE_NUMERICO ){
                setTag(INPUT_TYPE_NUMERICO);
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else if( inputType == INPUT_TYPE_EMAIL ){
                setTag(INPUT_TYPE_EMAIL);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }else if( inputType == INPUT_TYPE_PHONE ){
                setTag(INPUT_TYPE_PHONE);
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            }else if( inputType == INPUT_TYPE_MULTI_LINE ){
                setTag(INPUT_TYPE_MULTI_LINE);
                mEditText.setSingleLine(false);
                mEditText.setHorizontalScrollBarEnabled(false);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                mEditText.setGravity(Gravity.TOP);

                // Both the maximum lines and the visible lines default to 5 when the attributes
                // are absent.
                int repeat = typedArray.getInt(R.styleable.EditTextCustom_etc09_max_lines, 5);
                mEditText.setMaxLines(repeat);
                int linhas = typedArray.getInt(R.styleable.EditTextCustom_etc10_lines, 5);
                mEditText.setLines(linhas);
            }else if( inputType == INPUT_TYPE_NUMBER_DECIMAL ){
                setTag(INPUT_TYPE_NUMBER_DECIMAL);
                mEditText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL );
            }
        }
        // This runs after the input type is set and rebuilds the typeface from the current one,
        // keeping bold or italic, else normal.
        setTypeface();

        // images left/right of editText
        final Drawable resRigth = typedArray.getDrawable(R.styleable.EditTextCustom_etc02_imagem_direita);
        final Drawable resLeft = typedArray.getDrawable(R.styleable.EditTextCustom_etc01_imagem_esquerda);
        // A right drawable here also becomes the hit zone for the password eye toggle in
        // OnTouchListenerCustom.
        if( resRigth != null || resLeft != null ){
            mEditText.setCompoundDrawablesWithIntrinsicBounds(resLeft, null, resRigth, null);
            if( resLeft != null ) {
                // This padding value is in pixels and is only applied when a left image exists.
                mEditText.setCompoundDrawablePadding(10);
            }
        }

        // editText enabled for editing
        setEnable( true );
    }

    /**
     * Null or empty text hides the error and restores the plain background; the error line's
     * visibility also drives the focus listener's choice.
     */
    public void setError( String error){
        if( !TextUtils.isEmpty( error ) ) {
            mTvErro.setText(error);
            mTvErro.setVisibility(VISIBLE);
            mClEditText.setBackgroundResource( R.drawable.background_edit_text_error_custom );
        }else{
            mTvErro.setText("");
            mTvErro.setVisibility(GONE);
            mClEditText.setBackgroundResource( R.drawable.background_edit_text_custom );
        }
    }

    public EditText getEditText(){
        return mEditText;
    }

    public String getText(){
        return mEditText.getText().toString();
    }

    public void setText(String text){
        mEditText.setText(text);
    }

    /**
     * TextView.setTextSize with a bare number uses sp units.
     */
    public void setTextSize(int value){
        mEditText.setTextSize(value);
    }

    public void setImage(int resImage){
        // This sets the right drawable and clears any left one, and the new image also acts as the
        // eye-toggle hit zone.
        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resImage, 0);
    }

    /**
     * The field stops taking focus and shows no cursor, so it cannot be typed into, though touches
     * still reach it.
     */
    public void setEditOpenDialog(){
        if( mEditText != null ) {
            mEditText.setCursorVisible(false);
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
        }
    }

    /**
     * Passing false also switches to the disabled background resource and grey text via
     * setEnableBackground.
     */
    public void setEnable(boolean habilitaEdicao){
        if( mEditText != null ) {
            mEditText.setCursorVisible(habilitaEdicao);
            mEditText.setFocusable(habilitaEdicao);
            mEditText.setFocusableInTouchMode(habilitaEdicao);
            setEnableBackground(habilitaEdicao);
        }
    }

    /**
     * True selects background_edit_text_custom and the label color; false selects
     * background_edit_text_custom_enable and text_color_grey_litle.
     */
    public void setEnableBackground(boolean habilita){
        mClEditText.setBackgroundResource( (habilita) ? R.drawable.background_edit_text_custom : R.drawable.background_edit_text_custom_enable );
        mEditText.setTextColor( mContext.getResources().getColor( ( habilita ) ? R.color.edit_text_color_label : R.color.text_color_grey_litle));
    }

    public void setImageDown( int image ){
        mImgBtnDown.setImageResource(image);
        // The icon is tinted with background_color_grey in SRC_IN mode, so only its shape keeps
        // the tint.
        mImgBtnDown.setColorFilter(ContextCompat.getColor(mContext, R.color.background_color_grey), PorterDuff.Mode.SRC_IN);
        mImgBtnDown.setVisibility(VISIBLE);
    }

    public void setDown(){
        mImgBtnDown.setVisibility(VISIBLE);
    }

    /**
     * Unlike setEnable, this changes focusability only and always keeps the enabled look.
     */
    public void setEnableDown(boolean habilita){
        if( mEditText != null ) {
            mEditText.setCursorVisible(habilita);
            mEditText.setFocusable(habilita);
            mEditText.setFocusableInTouchMode(habilita);
            setEnableBackground(true);
        }
    }

    public ImageButton getDown(){
        return mImgBtnDown;
    }

    /**
     * Saves the current text in the view tag and shows the wait message. Calling it again before
     * stopProgressBar changes nothing.
     */
    public void startProgressBar() {
        if( mProgressBar.getVisibility() == VISIBLE )
            return;
        mProgressBar.setVisibility(VISIBLE);
        String tag = mEditText.getText().toString();
        // The saved text goes under a keyed tag on the EditText, apart from this view's own tag
        // that holds the input type.
        mEditText.setTag(R.id.tag_hist_search_filtro, tag);
        mEditText.setTextColor( mContext.getResources().getColor(R.color.text_color_grey_litle));
        // The wait message passes through the text watcher, so an enabled counter shows its length
        // until the text is restored.
        setText( mContext.getString(R.string.wait) );
    }

    public void stopProgressBar() {
        // It does nothing unless progress is showing. Otherwise it restores the saved text, or an
        // empty string if none was saved, along with the normal color.
        if( mProgressBar.getVisibility() == VISIBLE ) {
            mProgressBar.setVisibility(GONE);
            mEditText.setTextColor( mContext.getResources().getColor(R.color.edit_text_color_label) );
            String tag = (String) mEditText.getTag(R.id.tag_hist_search_filtro);
            setText( (TextUtils.isEmpty(tag)) ? "" : tag );
        }
    }

    public void setSaveEnabled_(boolean habilita) {
        mEditText.setSaveEnabled(habilita);
    }

    /**
     * Null hides the info line, while an empty string keeps it visible with no text.
     */
    public void setLabelInfo(String text){
        if( text != null ) {
            mTvLabelInfo.setText(text);
            mTvLabelInfo.setVisibility(View.VISIBLE);
        }else{
            mTvLabelInfo.setText(null);
            mTvLabelInfo.setVisibility(View.GONE);
        }
    }

    public void setLabel(String text){
        if( text != null ) {
            mTvLabel.setText(text);
            mTvLabel.setVisibility(View.VISIBLE);
        }else{
            mTvLabel.setText(null);
            mTvLabel.setVisibility(View.GONE);
        }
    }

    public String getLabel(){
        // Returns an empty string if the label view was never found.
        return ( mTvLabel != null ) ? mTvLabel.getText().toString() : "";
    }

    public void setHint(String text){
        // Null is ignored, so the current hint stays.
        if( text != null ) {
            mEditText.setHint(text);
        }
    }

    public void setTypeface(){

        Typeface type = mEditText.getTypeface();
        Typeface novo;
        // A null current typeface is treated like the final else, as a normal style.
        if (type == null) {
            novo = Typeface.create(mEditText.getTypeface(), Typeface.NORMAL);
        }else if( type.isBold() ) {
            novo = Typeface.create(mEditText.getTypeface(), Typeface.BOLD);
        }else if( type.isItalic() ) {
            novo = Typeface.create(mEditText.getTypeface(), Typeface.ITALIC);
        } else {
            novo = Typeface.create(mEditText.getTypeface(), Typeface.NORMAL);
        }
        mEditText.setTypeface(novo);

    }

    public void setImeOptions(int options){
        mEditText.setImeOptions(options);
    }

    /**
     * Implementations must assign mEditText; init calls this during construction, before any
     * subclass field initializers have run.
     */
    protected abstract void initEditText();

    public interface IFocusChangeListener{
        public void onFocusChange(View view, boolean isFocus);
    }

    public void setOnFocusListener(IFocusChangeListener focusChangeListener){
        // Holds a single caller, replaced on each call, and it is invoked after the background
        // update; null stops forwarding.
        mFocusCaller = focusChangeListener;
    }

}
