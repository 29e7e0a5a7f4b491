/*
 * Supplies CheckEditView.Validator implementations for length limits, non-empty text, date-time
 * text and integer ranges. Each validate returns true to pass; CheckEditView runs them in order
 * and shows the getMessage of the first one that fails. The length checks use
 * QuanMiUtils.calculateLength, and the time check reuses DateTimeUtils.getLongtime.
 */
package com.jalralor.quanmi.utils;

import android.text.TextUtils;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.view.CheckEditView;

public class ValidatorUtils {

    public static class TooLongValidator extends CheckEditView.Validator {
        private int mLength;

        public TooLongValidator(
                int validateFailedMessageResId, int length) {
            super(validateFailedMessageResId);
            mLength = length;
        }

        @Override
        public boolean validate(CharSequence text) {
            // Passes when the length is at most mLength, so a length equal to the limit is
            // accepted.
            return QuanMiUtils.calculateLength(text) <= mLength;
        }

    }

    public static class TooShortValidator extends CheckEditView.Validator {
        private int mLength;

        public TooShortValidator(
                int validateFailedMessageResId, int length) {
            super(validateFailedMessageResId);
            mLength = length;
        }

        @Override
        public boolean validate(CharSequence text) {
            // Strict comparison: with mLength 2, a length of 2 fails and a length of 3 passes.
            return QuanMiUtils.calculateLength(text) > mLength;
        }

    }

    public static class NotEmptyValidator extends CheckEditView.Validator {
        public NotEmptyValidator(
                int validateFailedMessageResId) {
            super(validateFailedMessageResId);
        }

        @Override
        public boolean validate(CharSequence text) {
            return !TextUtils.isEmpty(text);
        }

    }

    public static class TimeValidator extends CheckEditView.Validator {
        public TimeValidator(
                int validateFailedMessageResId) {
            super(validateFailedMessageResId);
        }

        @Override
        public boolean validate(CharSequence text) {
            // Unparseable text gives 0 from getLongtime and fails, as does any time at or before
            // the epoch.
            return DateTimeUtils.getLongtime(text.toString()) > 0;
        }

    }

    /**
     * Builds its message during validate instead of from a resource id, which is why the
     * superclass gets 0; getMessage is meaningful only after a failing validate.
     */
    public static class IntegerValidator extends CheckEditView.Validator {
        protected boolean mNullable = false;
        private int mMinValue = 0;
        private int mMaxValue = 100;
        private String mMessage;

        public IntegerValidator(int minValue, int maxValue) {
            super(0);
            mMinValue = minValue;
            mMaxValue = maxValue;
        }

        @Override
        public boolean validate(CharSequence text) {
            // Non-nullable validators also parse empty text, which then fails as not a number;
            // nullable ones pass empty text.
            if (!mNullable || !TextUtils.isEmpty(text)) {
                try {
                    // Bounds are inclusive: with 1 to 10, "11" reports the max limit, "0" the min
                    // limit, and "abc" or a value too large for int lands in the catch as not a
                    // number.
                    int value = Integer.parseInt(text.toString());
                    if (value > mMaxValue) {
                        mMessage = Res.getString(R.string.integer_validator_max_limit_exceeded,
                                    mMaxValue);
                        return false;
                    } else if (value < mMinValue) {
                        mMessage = Res.getString(R.string.integer_validator_min_limit_exceeded,
                                mMinValue);
                        return false;
                    }
                } catch (Throwable t) {
                    mMessage = Res.getString(R.string.integer_validator_not_a_number);
                    return false;
                }
            }
            return true;
        }

        @Override
        public CharSequence getMessage() {
            return mMessage;
        }
    }

    /**
     * Same range check as IntegerValidator, except that empty text passes.
     */
    public static class NullableIntegerValidator extends IntegerValidator {
        public NullableIntegerValidator(int minValue, int maxValue) {
            super(minValue, maxValue);
            mNullable = true;
        }
    }
}
