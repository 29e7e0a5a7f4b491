/*
 * An EditText with a right-side icon that either clears the text or reports a validation failure,
 * plus a chain of validators run on request. Text changes switch the icon through showIndicator,
 * which also records mIndicatorType; a touch near the right edge dispatches on that type in
 * onIndicatorClicked. validate walks the chain and, on the first failure, shows the error icon and
 * a popup with that validator's message. Typing afterwards replaces the error icon with the clear
 * icon or none.
 */
package com.jalralor.quanmi.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckEditView extends EditText {

    private static final int INDICATOR_NONE = 0;
    private static final int INDICATOR_CLEAR = 1;
    private static final int INDICATOR_VALIDATE_ERROR = 2;
    /**
     * Which action a tap on the right icon performs; updated only while indicators are enabled.
     */
    private int mIndicatorType = INDICATOR_NONE;

    private boolean mShouldShowIndicator = true;
    /**
     * Created lazily on the first addDataValidator; null means validate always passes.
     */
    private List<Validator> mValidatorChain = null;
    /**
     * Text that the clear icon restores; when set, the clear icon only appears while the text
     * parses as a date-time.
     */
    private String mClearText = null;

    public CheckEditView(Context context) {
        super(context);
        init();
    }

    public CheckEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * set clear text
     * @param text when click clear btn
     */
    public void setClearText(String text) {
        mClearText = text;
    }

    private void init() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    // Only reacts when a right compound drawable is present; taps in the rightmost
                    // 50 pixels are consumed and not passed on to the EditText.
                    if (getCompoundDrawables()[2] != null) {

                        int x = (int) event.getX();
                        int xBound = v.getRight() - v.getLeft() - 50;
                        if (x > xBound) {
                            onIndicatorClicked();
                            return true;
                        }
                    }
                }
                return false;
            }

        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text shows the clear indicator; empty text removes the icon.
                if (s.length() > 0) {
                    showIndicator(INDICATOR_CLEAR);
                } else {
                    showIndicator(INDICATOR_NONE);
                }
            }
        });
    }

    public void addDataValidator(Validator validator) {
        if (mValidatorChain == null) {
            mValidatorChain = new ArrayList<Validator>();
        }
        mValidatorChain.add(validator);
    }

    public boolean validate() {
        if (mValidatorChain == null) {
            return true;
        }

        // Validators run in insertion order and stop at the first failure, so only one message is
        // shown.
        for (Validator validator : mValidatorChain) {
            if (!validator.validate(getText())) {
                showValidateFailedPrompt(validator.getMessage());
                return false;
            }
        }
        return true;
    }

    public void setShouldShowIndicator(boolean shouldShowIndicator) {
        mShouldShowIndicator = shouldShowIndicator;
    }

    private void showIndicator(int type) {
        // With indicators disabled, neither the icon nor mIndicatorType changes.
        if (mShouldShowIndicator) {
            mIndicatorType = type;
            int iconResId = 0;
            switch (type) {
                case INDICATOR_CLEAR:
                    iconResId = R.drawable.ic_input_clear;

                    // When a clear text is configured, the icon is hidden unless the text parses
                    // as yyyy-MM-dd HH:mm; mIndicatorType still becomes CLEAR, but without a
                    // drawable the touch handler ignores taps.
                    if (!TextUtils.isEmpty(mClearText)
                           && DateTimeUtils.getLongtime(getText().toString()) == 0) {
                        iconResId = 0;
                    }
                    break;
                case INDICATOR_VALIDATE_ERROR:
                    iconResId = R.drawable.ic_input_validate_error;
                    break;
            }
            // An icon id of 0 removes the right drawable.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
        }
    }

    private void onIndicatorClicked() {
        switch (mIndicatorType) {
            case INDICATOR_CLEAR:
                setText(mClearText);
                break;
            case INDICATOR_VALIDATE_ERROR:
                // Running validation again shows the popup again if the text still fails.
                validate();
                break;
        }
    }

    private void showValidateFailedPrompt(CharSequence prompt) {
        requestFocus();
        showIndicator(INDICATOR_VALIDATE_ERROR);

        View view = inflate(getContext(), R.layout.view_check_edit_popup, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(prompt);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // 获取部件实际大小
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Measuring with UNSPECIFIED specs gives the popup's width before display, so this x
        // offset puts its right edge 6 pixels past the field's right edge; -12 lifts it to overlap
        // the field's bottom.
        popupWindow.showAsDropDown(this, getWidth() - view.getMeasuredWidth() + 6, -12);
    }

    /**
     * Base for the checks that validate runs; subclasses return true to pass and may override
     * getMessage, which by default resolves the resource id given to the constructor.
     */
    public static abstract class Validator {

        int mValidateFailedMessage;

        public Validator(int validateFailedMessageResId) {
            mValidateFailedMessage = validateFailedMessageResId;
        }

        public abstract boolean validate(CharSequence text);

        public CharSequence getMessage() {
            return Res.getString(mValidateFailedMessage);
        }
    }
}
