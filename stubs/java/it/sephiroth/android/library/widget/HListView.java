package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HListView of it.sephiroth.android.library (a horizontal ListView): a scrolling row
 * rebuilt from the adapter whenever its data change, footer views after the items (their positions
 * follow the items'), item clicks and single choice.
 */
public class HListView extends AdapterView<ListAdapter> {

    public static final int CHOICE_MODE_SINGLE = 1;

    private final LinearLayout mRow;
    private final List<View> mFooters = new ArrayList<>();
    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mChoiceMode;
    private int mCheckedPosition = -1;
    private int mSelector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        rebuild();
    }

    public void addFooterView(View view) {
        mFooters.add(view);
    }

    /** This row draws no dividers, so there is nothing to switch. */
    public void setFooterDividersEnabled(boolean enabled) {
    }

    /** The selector becomes the background of rows that have none. */
    public void setSelector(int resId) {
        mSelector = resId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
    }

    /** Only in single choice mode; unchecking another position than the checked one changes nothing. */
    public void setItemChecked(int position, boolean value) {
        if (mChoiceMode == CHOICE_MODE_SINGLE && (value || mCheckedPosition == position)) {
            mCheckedPosition = value ? position : -1;
        }
    }

    public boolean isItemChecked(int position) {
        return position == mCheckedPosition;
    }

    /** -1 when nothing is checked. */
    public int getCheckedItemPosition() {
        return mCheckedPosition;
    }

    private void rebuild() {
        mRow.removeAllViews();
        int count = mAdapter.getCount();
        for (int i = 0; i < count + mFooters.size(); i++) {
            View child = i < count ? mAdapter.getView(i, null, mRow) : mFooters.get(i - count);
            final int position = i;
            final long id = i < count ? mAdapter.getItemId(i) : -1;
            if (child.getBackground() == null) {
                child.setBackgroundResource(mSelector);
            }
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As in a list, a click in single choice mode checks the row first.
                    setItemChecked(position, true);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(HListView.this, view, position, id);
                    }
                }
            });
            mRow.addView(child);
        }
    }
}
