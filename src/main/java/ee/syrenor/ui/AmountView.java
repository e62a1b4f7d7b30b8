package ee.syrenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.Logger;

import ee.syrenor.R;
import ee.syrenor.util.AppUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Custom view that consists of {@link android.widget.ImageView ImageViews} as decrement/increment buttons
 * and {@link android.widget.TextView TextView}/{@link android.widget.EditText EditText} as a text display/input.
 *
 * Uses {@link android.widget.ImageView#setEnabled ImageView.setEnabled()}
 * to visually disable +/- image buttons, when reaching min/max value.
 *
 * {@link #MODE_ARROWS Arrow mode} is for changing the value with the +/- buttons.
 * {@link #MODE_TEXT Text mode} is for changing the value by text entry.
 * Text mode is entered when the user taps on the value text.
 *
 * {@code AmountView} notifies its listener when the mode is changed, when the value is changed and
 * when the user tries to enter a value that is greater than the max value.
 */

public class AmountView extends FrameLayout {

    /**
     * Mode for showing +/- image buttons and the value text.
     */
    public static final int MODE_ARROWS = 0;

    /**
     * Mode for showing text input instead of image buttons.
     */
    public static final int MODE_TEXT = 1;

    /**
     * Minimum characters that value field width should have regardless current value.
     */
    public static final int MIN_STR_LENGTH = 3;

    /**
     * Current view mode.
     */
    @Mode
    private int mode;

    /**
     * Value listener
     */
    private AmountViewListener listener;

    /**
     * Maximal value.
     */
    private int maxValue;

    /**
     * Minimal value.
     */
    private int minValue;

    /**
     * Current value.
     */
    private int value;

    /**
     * View that represent amount text/value.
     */
    private TextView textValue;

    /**
     * View that represent +/- buttons.
     */
    private ImageView imageIncrement, imageDecrement;

    /**
     * View that represent input text.
     */
    private EditText inputValue;

    /**
     * Parent layouts for controls.
     */
    private View layoutModeArrows;

    /**
     * Parent layouts for controls.
     */
    private ViewGroup layoutModeInput;

    /**
     * Layout for dummy view, that takes focus away from input field instantly.
     */
    private View layoutFakeFocus;

    /**
     * Logger.
     */
    private Logger log = Logger.forClass(this);

    /**
     * View mode - arrows or input field
     */
    @IntDef({MODE_ARROWS, MODE_TEXT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * All constructors delegate to init(), so each inflation path gets the same child views,
     * limits (1..99) and the arrows mode.
     */
    public AmountView(Context context) {
        super(context);
        init(context);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AmountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AmountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Goes through setValue(), so the minimum still applies even though the decrement button is
     * already disabled at the minimum.
     */
    private void decrement() {
        setValue(value - 1);
    }

    /**
     * Returns the current value when the text is null or does not parse as an int, so a bad entry
     * leaves the amount unchanged. A leading minus sign parses, and the result is clamped to the
     * minimum later.
     */
    private int extractValidValue(Editable newValue) {
        int outValue = value;
        if (newValue != null) {
            try {
                outValue = Integer.parseInt(newValue.toString());
            } catch (NumberFormatException e) {
                log.warning("extractValidValue - " + newValue, e);
            }
        }
        return outValue;
    }

    private void increment() {
        setValue(value + 1);
    }

    private void init(Context c) {

        log.info("init");

        // The layout is attached to this view, so the findViewById() calls below find its
        // children.
        LayoutInflater.from(c).inflate(R.layout.amount_widget_layout, this, true);

        textValue = (TextView) findViewById(R.id.text_amount_widget_value);
        textValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_TEXT);
            }
        });
        imageDecrement = (ImageView) findViewById(R.id.image_amount_widget_decrement);
        imageDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
            }
        });
        imageIncrement = (ImageView) findViewById(R.id.image_amount_widget_increment);
        imageIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
            }
        });
        layoutModeArrows = findViewById(R.id.layout_amount_widget_mode_arrows);

        inputValue = (EditText) findViewById(R.id.input_amount_widget_value);
        // The IME "done" action and a hardware Enter key both commit the typed value. Other
        // actions and keys are passed on to the EditText.
        inputValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                switch (id) {
                    case EditorInfo.IME_ACTION_DONE:
                        onTextEntryFinished();
                        return true;
                    default:
                        return false;
                }
            }
        });
        inputValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        onTextEntryFinished();
                        return true;
                    default:
                        return false;
                }
            }
        });
        layoutModeInput = (ViewGroup) findViewById(R.id.layout_amount_widget_mode_input);
        layoutFakeFocus = findViewById(R.id.layout_amount_widget_focus);
        // The limits must be set before updateValue(), because updateValue() clamps against them
        // and sizes the input filter from maxValue.
        maxValue = 99;
        minValue = 1;
        // The value is set before setMode(), because text mode copies the value into the input
        // field.
        updateValue(minValue, false); // no listener is set yet
        setMode(MODE_ARROWS);
    }

    /**
     * Stuff to do when user finished input on keyboard.
     */
    @SuppressWarnings("CodeBlock2Expr")
    private void onTextEntryFinished() {
        log.info("onTextEntryFinished");
        // Order matters. The typed number is clamped first, then the view returns to arrows mode,
        // then a denial is reported with the raw number. For example, with max 120, typing 150
        // gives value 120 and onAmountViewModeChangedDenied(150).
        int inputInt = extractValidValue(inputValue.getText());
        setValue(inputInt);
        setMode(MODE_ARROWS);
        if (inputInt > value && inputInt > maxValue) {
            // when entered integer is greater than value and max range limit
            if (listener != null) {
                listener.onAmountViewModeChangedDenied(inputInt);
            }
        }
    }

    /**
     * Update control states (visualization - button, input mode)
     * based on current view mode state.
     * <p/>
     * - update visibility of arrow/input layouts
     * - in text mode fill in the input field, focus it and show the soft keyboard
     * - in arrows mode move the focus away and hide the soft keyboard
     */
    private void updateControlsForMode() {

        log.info("updateControlsForMode");

        // INVISIBLE rather than GONE keeps both layouts measured, so switching modes does not
        // change the view's size.
        layoutModeArrows.setVisibility(mode == MODE_ARROWS ? VISIBLE : INVISIBLE);
        layoutModeInput.setVisibility(mode == MODE_TEXT ? VISIBLE : INVISIBLE);

        if (mode == MODE_TEXT) {
            inputValue.setText(String.valueOf(value));
            inputValue.requestFocus();
            // Puts the cursor after the last digit.
            inputValue.setSelection(inputValue.getText().length());
            // Losing focus only switches back to arrows mode. It does not call setValue(), so the
            // typed text is applied only by the Done action or the Enter key.
            inputValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // when out of focus and still in input mode, switch it back to arrows
                        if (mode == MODE_TEXT) {
                            setMode(MODE_ARROWS);
                        }
                    }
                }
            });
            if (!isInEditMode()) {
                // soft keyboard must not be shown in edit mode
                AppUtil.openKeyboard(getContext(), inputValue, false);
            }
        } else {
            // stop listening for focus changes of the field
            inputValue.setOnFocusChangeListener(null);
            // take focus away from the field
            layoutFakeFocus.requestFocus();
            // isInEditMode() is true in the layout editor preview, where the keyboard is not
            // opened or closed.
            if (!isInEditMode()) {
                AppUtil.closeKeyboard(getContext(), inputValue);
            }
        }
    }

    /**
     * Update control states (visualization - texts, enabled states, input length)
     * based on current view value state.
     */
    private void updateControlsForValue() {
        textValue.setText(String.valueOf(value));
        inputValue.setText(String.valueOf(value));
        imageIncrement.setEnabled(value < maxValue);
        imageDecrement.setEnabled(value > minValue);
        // obtain maximal number of characters of values:
        // the digit count of the larger of maxValue and the current value, e.g. 120 gives 3
        int requiredLength = String.valueOf(Math.max(maxValue, value)).length();
        // but that might be too small:
        int preferredLength = Math.max(MIN_STR_LENGTH, requiredLength);
        log.info("updateControlsForValue - preferredLength: " + preferredLength + ", requiredLength: " + requiredLength);
        // The display width never drops below three characters, while the input field only accepts
        // as many digits as the larger of maxValue and the current value has.
        textValue.setMinEms(preferredLength);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(requiredLength);
        inputValue.setFilters(filterArray);
    }

    /**
     * Set the value (amount) of this selector.
     * <p/>
     * When new value is greater than {@link #maxValue maximal limit}, limit will be used
     * (unless the maximum is ignored).
     * When fall into lesser than {@link #minValue minimal limit}, {@link #minValue minimal limit} will be used.
     *
     * @param valueNew           new value
     * @param ignoreValueMaximum whether to ignore the maximum limit
     */
    private void updateValue(int valueNew, boolean ignoreValueMaximum) {
        // The maximum is applied before the minimum, so if min exceeds max, min wins. For example,
        // with min 5 and max 3 the value becomes 5.
        int valueOld = value;
        if (!ignoreValueMaximum)
            valueNew = Math.min(valueNew, maxValue);
        value = Math.max(valueNew, minValue);

        updateControlsForValue();
        // The listener hears only real changes. Clamping caused by setMinValue() or setMaxValue()
        // also notifies it.
        if (valueOld != value && listener != null) {
            listener.onAmountViewValueChanged(valueOld, value, mode);
        }
    }

    @Mode
    public int getMode() {
        return mode;
    }

    /**
     * Set listener for mode changes, value changes and denied values.
     *
     * @param listener listener to notify, may be null
     */
    public void setListener(AmountViewListener listener) {
        this.listener = listener;
    }

    /**
     * Set maximum of acceptable value - upper bound. Negative values are treated as zero.
     * <p/>
     * The current value is clamped to the new range and UI is updated to reflect that.
     * <p/>
     * When {@param maxValue} is reached, increment arrow button becomes inactive.
     * <p/>
     * Minimum value (lower bound) can be changed by {@link #setMinValue}.
     *
     * @param maxValue new maximum value
     */
    public void setMaxValue(int maxValue) {
        // Any change of limits re-clamps the current value, which may notify the listener.
        this.maxValue = Math.max(maxValue, 0);
        updateValue(this.value, false);
    }

    /**
     * Set minimum of acceptable value - lower bound. Negative values are treated as zero.
     * <p/>
     * The current value is clamped to the new range and UI is updated to reflect that.
     * <p/>
     * When {@param minValue} is reached, decrement arrow button becomes inactive.
     * <p/>
     * Maximum value (upper bound) can be changed by {@link #setMaxValue}.
     *
     * @param minValue new minimum value
     */
    public void setMinValue(int minValue) {
        this.minValue = Math.max(0, minValue); // no lesser than zero
        updateValue(this.value, false);
    }

    public void setMode(@Mode int mode) {
        // changed must be computed before the field is overwritten. Controls are refreshed even
        // when the mode is the same, but the listener is told only about a real change.
        boolean changed = this.mode != mode;
        this.mode = mode;
        log.info("setMode: " + mode);
        updateControlsForMode();
        if (listener != null && changed) {
            listener.onAmountViewModeChanged(mode);
        }
    }

    public void setValue(int value) {
        setValue(value, false);
    }

    /**
     * With ignoreValueMaximum true the value can exceed maxValue; the minimum is still enforced.
     * At or above the maximum the increment button stays disabled.
     */
    public void setValue(int value, boolean ignoreValueMaximum) {
        updateValue(value, ignoreValueMaximum);
    }

    /**
     * onAmountViewModeChangedDenied is called only after text entry, never from the +/- buttons.
     */
    public static interface AmountViewListener {

        /**
         * Called when {@link AmountView} has its mode changed.
         *
         * @param mode current layout mode - 0 for arrows, 1 for text input. {@see #MODE_ARROWS}, {@see #MODE_TEXT}
         */
        void onAmountViewModeChanged(@Mode int mode);

        /**
         * Called when {@link AmountView} has value changed.
         *
         * @param valueOld old value
         * @param valueNew new value
         * @param mode     current layout mode - 0 for arrows, 1 for text input. {@see #MODE_ARROWS}, {@see #MODE_TEXT}
         */
        void onAmountViewValueChanged(int valueOld, int valueNew, @Mode int mode);

        /**
         * Called when the user entered a value that is greater than {@link #setMaxValue max limit}.
         *
         * @param valueAttempt the entered value
         */
        void onAmountViewModeChangedDenied(int valueAttempt);
    }
}
