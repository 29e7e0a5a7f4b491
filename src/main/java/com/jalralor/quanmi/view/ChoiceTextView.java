/*
 * A Spinner whose entries are DataItem objects, each pairing a long id with display text.
 * setTextList installs a ChoiceAdapter over the list, and setSelection(DataItem) looks up that
 * item's position in it, so setTextList must run first. Touching the spinner hides the soft
 * keyboard.
 */
package com.jalralor.quanmi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalralor.quanmi.R;

import java.util.List;

public class ChoiceTextView extends Spinner {
    public ChoiceTextView(Context context) {
        super(context);
        init(context);
    }

    public ChoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                // Returning false lets the Spinner still handle the touch and open its list.
                return false;
            }
        });
    }

    public void setTextList(List<DataItem> dataList) {
        ChoiceAdapter adapter = new ChoiceAdapter(getContext(), dataList);
        setAdapter(adapter);
    }

    public void setSelection(DataItem selectedItem) {
        ChoiceAdapter adapter = (ChoiceAdapter) getAdapter();
        // getPosition compares with equals, which DataItem does not override, so only the same
        // instance from the list is found.
        setSelection(adapter.getPosition(selectedItem));
    }

    private static class ChoiceAdapter extends ArrayAdapter<DataItem> {

        public ChoiceAdapter(Context context, List<DataItem> dataList) {
            super(context, R.layout.choice_text_view_spinner_item, dataList);
        }

        @Override
        public long getItemId(int position) {
            // Reports the item's own id instead of its position.
            return getItem(position).id;
        }
    }

    public static final class DataItem {
        long id;
        CharSequence text;

        public DataItem(long id, CharSequence text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public String toString() {
            // ArrayAdapter displays this string; null or empty text shows as blank.
            return TextUtils.isEmpty(text) ? "" : text.toString();
        }
    }
}
