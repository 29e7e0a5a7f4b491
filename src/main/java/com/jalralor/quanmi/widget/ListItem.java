/*
 * Abstract base for one row of a form-like list. It builds a base layout holding a divider and an
 * item area, puts the subclass layout inside that area, and tags the root with this object so
 * containers can map views back to rows. Fluent setters find child views by id and mostly do
 * nothing when the id is absent. Calling a setExpandable path wraps the row in a
 * header-plus-drawer layout whose clicks toggle the drawer, filling it lazily. An optional async
 * loader runs off the UI thread and reports back on it, and validate walks the row's view tree
 * checking each CheckEditView.
 */
package com.jalralor.quanmi.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.lib.app.PinApplication;
import com.jalralor.lib.ui.utils.ViewUtils;
import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.view.CheckEditView;

public abstract class ListItem {

    /**
     * Root view returned by getView; setExpandable replaces it with the expandable wrapper, so
     * later findViewById calls search the wrapper, which still contains the original row.
     */
    View mView = null;
    /**
     * Drawer of the expandable wrapper; stays null until setExpandable runs, so the drawer methods
     * do nothing before that.
     */
    LinearLayout mExpandViewDrawer = null;
    /**
     * Starts at WRAP_CONTENT until setHeight stores a pixel height.
     */
    int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Set once by setExpandable and never cleared; it decides whether clicks toggle the drawer or
     * reach mOnClickListener.
     */
    boolean mIsExpandable = false;
    boolean mIsExpanded = false;
    Object mCustomData = null;
    OnClickListener mOnClickListener = null;
    ExpandViewLoader mExpandViewLoader = null;
    /**
     * Application context, used only to resolve string resources for the int overloads of the
     * setters.
     */
    Context mContext = PinApplication.getApp();

    FragmentActivity mActivity = null;
    View mDivider = null;
    RelativeLayout mItemLayout = null;

    /**
     * Shared by the row root and the expandable wrapper: an expandable row toggles and never
     * forwards to mOnClickListener, and a plain row forwards the click if a listener is set.
     */
    View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsExpandable) {
                mIsExpanded = !mIsExpanded;
                onExpandStatusChanged(mIsExpanded);
            } else {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        }
    };

    public static interface OnClickListener {
        void onClick(View view);
    }

    int mLayoutResId;

    /**
     * Inflates at once through getView, so subclass constructors can call setters right after
     * super; an override of inflateView runs before any subclass fields are initialized.
     */
    public ListItem(FragmentActivity activity, int resId) {
        mActivity = activity;
        mLayoutResId = resId;
        getView();
    }

    /**
     * A null activity makes inflateView use the application's inflater.
     */
    public ListItem(int resId) {
        this(null, resId);
    }

    /**
     * Applies to the item area only, not the divider; mHeight keeps the value for getHeight.
     */
    public void setHeight(int height) {
        mHeight = height;
        ViewUtils.setHeight(mItemLayout, height);
    }

    /**
     * Example: 48 dp at density 2.0 gives setHeight(96).
     */
    public void setHeightDip(int heightDip) {
        setHeight(dp2pixel(heightDip));
    }

    public void setHeightDimen(int resId) {
        setHeight(Res.get().getDimensionPixelSize(resId));
    }

    public int getHeight() {
        return mHeight;
    }

    public void setLeftMargin(int margin) {
        ViewUtils.setLeftMargin(mItemLayout, margin);
    }

    public void setRightMargin(int margin) {
        ViewUtils.setRightMargin(mItemLayout, margin);
    }

    public void setDividerLeftMargin(int margin) {
        ViewUtils.setLeftMargin(mDivider, margin);
    }

    public void hideDivider() {
        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }

    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, which becomes 23.
     */
    public int dp2pixel(float dp) {
        float scale = PinApplication.getApp().getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    protected View inflateView() {
        LayoutInflater inflater = null;
        if (mActivity != null) {
            inflater = mActivity.getLayoutInflater();
        } else {
            inflater = (LayoutInflater) PinApplication.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        LinearLayout baseLayout = (LinearLayout) inflater.inflate(R.layout.widget_base_list_item, null);
        mDivider = baseLayout.findViewById(R.id.divider);

        // Group rows start without their own divider.
        if (this instanceof GroupListItem) {
            hideDivider();
        }

        mItemLayout = (RelativeLayout) baseLayout.findViewById(R.id.item_layout);
        // Inflating with mItemLayout as parent attaches the subclass layout as its child.
        inflater.inflate(mLayoutResId, mItemLayout);

        // This keyed tag is what WidgetView.findByTag and removeItem read to get back from a view
        // to its ListItem.
        baseLayout.setTag(R.id.list_item, this);
        return baseLayout;
    }

    /**
     * Inflates at most once; the constructor already calls this, so later calls return the cached
     * root or the wrapper.
     */
    public View getView() {
        if (mView == null) {
            mView = inflateView();
        }
        return mView;
    }

    public View getViewById(int id) {
        return findViewById(id);
    }

    /**
     * Returns null before inflation; after setExpandable the search covers the wrapper and the
     * original row inside it.
     */
    protected View findViewById(int id) {
        return mView != null ? mView.findViewById(id) : null;
    }

    /**
     * Requires the layout to contain a title view; the lookup result is cast and used directly.
     */
    public ListItem setTitleColor(int color) {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setTextColor(color);
        return this;
    }

    public ListItem setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    /**
     * Also makes the title visible, so layouts can declare it hidden until a title is set.
     */
    public ListItem setTitle(CharSequence title) {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ListItem setDescription(int resId) {
        return setDescription(mContext.getString(resId));
    }

    public ListItem setDescription(CharSequence description) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setText(description);
            tvDescription.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Enabled and focusable are switched together so a disabled description can't take focus.
     */
    public ListItem setDescriptionEditable(boolean editable) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setEnabled(editable);
            tvDescription.setFocusable(editable);
            // The indicator shows only on an editable field.
            if (tvDescription instanceof CheckEditView) {
                ((CheckEditView) tvDescription).setShouldShowIndicator(editable);
            }
        }
        return this;
    }

    public ListItem setDescriptionInputType(int inputType) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setInputType(inputType);
        }
        return this;
    }

    public ListItem setDescriptionMultiLine(boolean multiLine) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            // The flag is inverted: multiLine true calls setSingleLine(false).
            tvDescription.setSingleLine(!multiLine);
        }
        return this;
    }

    public ListItem setDescriptionHint(int resId) {
        return setDescriptionHint(mContext.getString(resId));
    }

    public ListItem setDescriptionHint(CharSequence hint) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            tvDescription.setHint(hint);
        }
        return this;
    }

    /**
     * The validator is attached only when the description is a CheckEditView; for a plain TextView
     * the call has no effect.
     */
    public ListItem setDescriptionValidator(CheckEditView.Validator validator) {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        if (tvDescription != null) {
            if (tvDescription instanceof CheckEditView) {
                ((CheckEditView) tvDescription).addDataValidator(validator);
            }
        }
        return this;
    }

    public ListItem setCountValidator(CheckEditView.Validator validator) {
        TextView tvCount = (TextView) findViewById(R.id.count);
        if (tvCount != null) {
            if (tvCount instanceof CheckEditView) {
                ((CheckEditView) tvCount).addDataValidator(validator);
            }
        }
        return this;
    }

    public ListItem setDescriptionOnClickListener(View.OnClickListener listener) {
        View view = findViewById(R.id.description);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public CharSequence getDescription() {
        TextView tvDescription = (TextView) findViewById(R.id.description);
        return tvDescription != null ? tvDescription.getText() : null;
    }

    public ListItem setButton(int resId) {
        return setButton(mContext.getString(resId));
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, and either one hides the button instead
     * of showing blank text.
     */
    public ListItem setButton(CharSequence buttonTitle) {
        Button button = (Button) findViewById(R.id.button);
        if (button != null) {
            if (TextUtils.isEmpty(buttonTitle)) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(buttonTitle);
                button.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    public ListItem setButtonEnabled(boolean enabled) {
        Button button = (Button) findViewById(R.id.button);
        if (button != null) {
            button.setEnabled(enabled);
        }
        return this;
    }

    public ListItem setButtonOnClickListener(View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.button);
        if (button != null) {
            button.setOnClickListener(listener);
        }
        return this;
    }

    public ListItem setImage(int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.image);
        if (imageView != null) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Installs the shared handler, which makes the root clickable, then refreshes the arrow so it
     * appears for a plain row. On an expandable row the listener is stored, but clicks still
     * toggle the drawer.
     */
    public ListItem setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        if (mView != null) {
            mView.setOnClickListener(mViewOnClickListener);
        }
        updateArrowIcon();
        return this;
    }

    /**
     * doLoadData runs on a background thread; the two callbacks run on the UI thread and receive
     * the row itself.
     */
    public static interface AsyncDataLoader {
        Object doLoadData() throws Throwable;
        void onLoadSucceed(ListItem self, Object data);
        void onLoadFailed(ListItem self, Throwable throwable);
    }

    /**
     * Starts a new task on every call; a null loader is rejected before anything runs.
     */
    public ListItem setAsyncDataLoader(final AsyncDataLoader loader) {
        if (loader == null) {
            throw new IllegalArgumentException("loader should not be null");
        }

        new AsyncTask<Void, Void, Object>() {
            // Carries an exception from doInBackground to onPostExecute; a null result with no
            // exception still counts as success.
            Throwable throwable = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                Object result = null;
                try {
                    result =  loader.doLoadData();
                } catch (Throwable e){
                    throwable = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (throwable != null) {
                    loader.onLoadFailed(ListItem.this, throwable);
                } else {
                    loader.onLoadSucceed(ListItem.this, result);
                }
            }
        }.execute();

        return this;
    }

    public ListItem setCustomData(Object object) {
        mCustomData = object;
        return this;
    }

    public static interface ExpandViewLoader {
        View loadView(Object customData);
    }

    /**
     * Makes the row expandable first; the loader is then called only when the row expands while
     * the drawer is empty.
     */
    public ListItem setExpandViewLoader(ExpandViewLoader loader) {
        setExpandable();
        mExpandViewLoader = loader;
        return this;
    }

    /**
     * A null view still turns the row expandable but leaves the drawer's contents unchanged.
     */
    public ListItem setExpandView(View view) {
        setExpandable();

        if (view != null && mExpandViewDrawer != null) {
            mExpandViewDrawer.removeAllViews();
            mExpandViewDrawer.addView(view);
        }
        return this;
    }

    /**
     * Moves the current root into the header of a new wrapper and makes the wrapper the root. Must
     * run before the row is added to a parent, because adding a view that already has a parent
     * throws IllegalStateException.
     */
    private void setExpandable() {
        if (!mIsExpandable) {
            mIsExpandable = true;
            LayoutInflater inflater = (LayoutInflater) PinApplication.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View baseView = inflater.inflate(R.layout.widget_expandable_list_item, null);

            LinearLayout header = (LinearLayout) baseView.findViewById(R.id.header);
            header.addView(mView);

            mExpandViewDrawer = (LinearLayout) baseView.findViewById(R.id.drawer);
            mView = baseView;
            // The wrapper, not the inner row, now receives clicks, so a tap anywhere on it toggles
            // the drawer.
            mView.setOnClickListener(mViewOnClickListener);
            updateArrowIcon();
        }
    }

    public View getExpandView() {
        return mExpandViewDrawer;
    }

    /**
     * An expandable row always shows the arrow; a plain row shows it only when its root is
     * clickable, which setOnClickListener causes.
     */
    public void updateArrowIcon() {
        ImageView arrowView = (ImageView) findViewById(R.id.arrow);
        if (arrowView != null) {
            boolean hide = false;

            if (mIsExpandable) {
                if (mIsExpanded) {
                } else {
                }
            } else {
                if (mView == null || !mView.isClickable()) {
                    hide = true;
                }
            }

            if (hide) {
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onExpandStatusChanged(boolean isExpanded) {
        if (mExpandViewDrawer != null) {
            if (isExpanded) {
                // The drawer fills lazily on first expansion; if the loader returns null,
                // setExpandView adds nothing and the loader is tried again on the next expansion.
                if (mExpandViewDrawer.getChildCount() == 0 && mExpandViewLoader != null) {
                    setExpandView(mExpandViewLoader.loadView(mCustomData));
                }
                mExpandViewDrawer.setVisibility(View.VISIBLE);
            } else {
                mExpandViewDrawer.setVisibility(View.GONE);
            }
        }
        updateArrowIcon();
    }

    /**
     * Only group rows are affected; other rows return unchanged.
     */
    public ListItem visibleEvenIfEmpty() {
        if (this instanceof GroupListItem) {
            if (mView != null) {
                mView.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * Sets the plain tag on the current root, which is the wrapper if the row is already
     * expandable, so call order decides which view carries it.
     */
    public ListItem setTag(Object tag) {
        if (mView != null) {
            mView.setTag(tag);
        }
        return this;
    }

    public boolean validate() {
        View view = getView();

        // A row with no view counts as valid.
        if (view == null) {
            return true;
        } else {
            return rValidate(view);
        }
    }

    /**
     * Depth-first: the first failing CheckEditView returns false, and children of a CheckEditView
     * are not visited. An exception ends that subtree's check with true, skipping any remaining
     * siblings.
     */
    private boolean rValidate(View view) {
        try {
            if (view instanceof CheckEditView) {
                if (!((CheckEditView) view).validate()) {
                    return false;
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    if (!rValidate(childView)) {
                        return false;
                    }
                }
            }
        } catch (Exception e){}
        return true;
    }
}
