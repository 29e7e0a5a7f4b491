/*
 * A centered TextView that shows a clear icon while its text is a valid date-time and resets to a
 * placeholder when that icon is tapped. The placeholder comes from the clearText XML attribute, a
 * default string resource, or setClearText. The text watcher sets mStatus and the icon together,
 * and the touch handler acts only in SET_TEXT_STATUS, so taps do nothing while the text fails to
 * parse.
 */
package com.jalralor.quanmi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.utils.DateTimeUtils;

public class ClearTextView extends TextView {

    private String mClearText = null;
    private final int SET_TEXT_STATUS = 1;
    private final int CLEAR_TEXT_STATUS = 0;
    private int mStatus = CLEAR_TEXT_STATUS;

    public ClearTextView(Context context) {
        super(context);
        init(null);
    }

    public ClearTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void setClearText(String text) {
        mClearText = text;
    }

    private void init(AttributeSet attrs) {
        setGravity(Gravity.CENTER);

        if (attrs != null) {
            // Reads the clearText attribute; the TypedArray is recycled right after.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearTextView);
            mClearText = a.getString(R.styleable.ClearTextView_clearText);
            a.recycle();
        }

        // Falls back to the default string when the attribute is absent or empty; a later
        // setClearText overrides either one.
        if (TextUtils.isEmpty(mClearText)) {
            mClearText = Res.getString(R.string.topic_expire_time_default);
        }

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Reacts only to the initial press, and only in the rightmost 50 pixels of the
                // view.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                        && mStatus == SET_TEXT_STATUS) {
                    int x = (int) event.getX();
                    int xBound = v.getRight() - v.getLeft() - 50;
                    if (x > xBound) {
                        // The reset text passes through the watcher, which drops the icon unless
                        // the placeholder itself parses as a date-time.
                        setText(mClearText);
                        return true;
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
                // getLongtime returns 0 for text that does not parse, so the icon and SET status
                // require a yyyy-MM-dd HH:mm value after the epoch.
                if (s.length() > 0 && DateTimeUtils.getLongtime(s.toString()) > 0) {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_input_clear, 0);
                    mStatus = SET_TEXT_STATUS;
                }
                else {
                    mStatus = CLEAR_TEXT_STATUS;
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
    }
}
