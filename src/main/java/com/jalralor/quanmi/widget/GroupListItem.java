/*
 * Groups child list items in a container that can be collapsed. Child views go into child_base,
 * and the group's view starts hidden until a child is added. A title bar appears only once a
 * non-empty title is set. Each child's delete control asks for confirmation and refuses to remove
 * the last remaining child. A toggle button can show or hide the children, and their description
 * and count texts can be read back in child order.
 */
package com.jalralor.quanmi.widget;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalralor.lib.ui.fragment.CommonDialogFragment;
import com.jalralor.lib.ui.fragment.DialogListener;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.lib.ui.utils.ViewUtils;
import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListItem extends ListItem {

    /**
     * Margins handed to each child in addSubListItem, defaulting to the item dimension resources.
     * Changing them later does not touch children already added.
     */
    private int mLeftMargin;
    private int mRightMargin;

    public GroupListItem(FragmentActivity activity) {
        super(activity, R.layout.widget_group_list_item);

        mLeftMargin = Res.getDimenPixelSize(R.dimen.item_left_margin);
        mRightMargin = Res.getDimenPixelSize(R.dimen.item_right_margin);
    }

    /**
     * Inflates lazily and hides the view when it is first created, so a group stays invisible
     * until addSubListItem shows it.
     */
    @Override
    public View getView() {
        if (mView == null) {
            mView = inflateView();
            mView.setVisibility(View.GONE);
        }
        return mView;
    }

    /**
     * The container that holds the child views; null when getView returns null.
     */
    public ViewGroup getBaseView() {
        View v = getView();
        return v != null ? (ViewGroup) v.findViewById(R.id.child_base) : null;
    }

    /**
     * Always shows the title text view. The bar itself appears only when the title is non-empty,
     * which showTitleBar checks.
     */
    @Override
    public ListItem setTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.group_title);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            showTitleBar();
        }
        return this;
    }

    public CharSequence getTitle() {
        TextView titleView = (TextView) findViewById(R.id.group_title);
        return titleView != null ? titleView.getText() : null;
    }

    /**
     * Only stores the value for future children; it does not apply it to this group's own view.
     */
    @Override
    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
    }

    @Override
    public void setRightMargin(int rightMargin) {
        mRightMargin = rightMargin;
    }

    /**
     * Wires the child's delete control, gives the child this group's margins, and then appends the
     * child's view. It then makes the group and its title bar visible. hideDivider runs even when
     * nothing was appended.
     */
    public void addSubListItem(final ListItem listItem) {
        final ViewGroup base = getBaseView();

        final View deleteView = listItem.findViewById(R.id.delete);
        if (deleteView != null) {
            final View listItemView = listItem.getView();
            // The child's own root view is kept in the tag, so the dialog removes exactly that
            // view even after earlier removals have shifted the indices.
            deleteView.setTag(listItemView);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting needs at least two children; with one left, a toast is shown
                    // instead. For example, with children A and B, deleting A leaves B, and then
                    // deleting B is refused.
                    if (base.getChildCount() > 1) {
                        CommonDialogFragment dialog = CommonDialogFragment.newInstance(Res.getString(R.string.dialog_message_delete));
                        dialog.setDialogListener(new DialogListener() {
                            @Override
                            public void onPositiveClick() {
                                base.removeView((View) deleteView.getTag());
                            }

                            @Override
                            public void onNegativeClick() {
                                // do nothing
                            }
                        });
                        dialog.show(mActivity.getSupportFragmentManager(), "");
                    }
                    else {
                        ToastUtils.showFailureToast(R.string.toast_more_then_one);
                    }
                }
            });
        }

        View view = listItem.getView();
        listItem.setLeftMargin(mLeftMargin);
        listItem.setRightMargin(mRightMargin);
        listItem.setDividerLeftMargin(mLeftMargin);
        if (base != null && view != null) {
            base.addView(view);
            getView().setVisibility(View.VISIBLE);
            showTitleBar();
        }
        hideDivider();
    }

    /**
     * Removes the children but leaves the group visible; hideIfEmpty can hide it afterwards.
     */
    public void removeAllChildItems() {
        ViewGroup base = getBaseView();
        if (base != null) {
            base.removeAllViews();
        }
    }

    /**
     * The index follows the current child order, which shifts after each removal.
     */
    public void removeChildItem(int index) {
        ViewGroup base = getBaseView();
        if (base != null) {
            base.removeViewAt(index);
        }
    }

    /**
     * False when there is no container or it holds no children.
     */
    public boolean hasChildItems() {
        ViewGroup base = getBaseView();
        return base != null && base.getChildCount() > 0;
    }

    public void hideIfEmpty() {
        if (!hasChildItems()) {
            hide();
        }
    }

    /**
     * Reads each child's description text in child order. Every child must contain a TextView with
     * the id description.
     */
    public List<String> getAllChildDescription() {
        List<String> list = new ArrayList<>();
        ViewGroup base = getBaseView();
        View child;
        for (int i = 0; i < base.getChildCount(); i++) {
            child = base.getChildAt(i);
            TextView descrView = (TextView) child.findViewById(R.id.description);
            String description = descrView.getText().toString();
            list.add(description);
        }
        return list;
    }

    /**
     * Parses each child's count text in child order and maps empty text to 0. For example,
     * children showing "3", "" and "12" give [3, 0, 12]. Text that is not a number makes
     * Integer.parseInt throw NumberFormatException.
     */
    public List<Integer> getAllChildCount() {
        List<Integer> list = new ArrayList<>();
        ViewGroup base = getBaseView();
        View child;
        for (int i = 0; i < base.getChildCount(); i++) {
            child = base.getChildAt(i);
            TextView countView = (TextView) child.findViewById(R.id.count);
            String countStr = countView.getText().toString();
            if (TextUtils.isEmpty(countStr)) {
                list.add(0);
            } else {
                list.add(Integer.parseInt(countStr));
            }
        }
        return list;
    }

    /**
     * Shows the toggle and links its checked state to child visibility. Until this is called,
     * toggling does not affect the children.
     */
    public void showToggleButton() {
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggle_button);
        if (toggleButton != null) {
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    if (isCheck) {
                        showChild();
                    }
                    else {
                        hideChild();
                    }
                }
            });
        }
    }

    /**
     * Sets the visibility directly as well, because setChecked fires the listener only when the
     * state changes, and only after showToggleButton has installed it.
     */
    public void setToggleButtonChecked(boolean checked) {
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggle_button);
        if (toggleButton != null) {
            toggleButton.setChecked(checked);
        }
        if (checked) {
            showChild();
        } else {
            hideChild();
        }
    }

    /**
     * False when the layout has no toggle.
     */
    public boolean isToggleButtonChecked() {
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggle_button);
        return toggleButton != null ? toggleButton.isChecked() : false;
    }

    private void hideChild() {
        getBaseView().setVisibility(View.GONE);
    }

    private void showChild() {
        getBaseView().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bar and moves the child container down by the title height, so the children start
     * below the bar. Nothing happens for an empty title.
     */
    private void showTitleBar() {
        if (shouldShowTitleBar()) {
            ViewGroup base = getBaseView();
            View view = findViewById(R.id.group_title_bar);
            if (view != null && base != null) {
                view.setVisibility(View.VISIBLE);
                ViewUtils.setTopMargin(base, Res.getDimenPixelSize(R.dimen.item_group_title_height));
            }
        }
    }

    private boolean shouldShowTitleBar() {
        return !TextUtils.isEmpty(getTitle());
    }
}
