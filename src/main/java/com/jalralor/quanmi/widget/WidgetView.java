/*
 * A vertical LinearLayout that holds ListItem rows. On insertion it gives each row the container's
 * left and right margins and hides the divider of the first child. It can insert rows before an
 * anchor or into a GroupListItem, find or remove rows by plain tag or by ListItem, and validate
 * every CheckEditView in the tree.
 */
package com.jalralor.quanmi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.view.CheckEditView;

public class WidgetView extends LinearLayout {

    /**
     * Read from dimens when the view is built; the setters below affect only rows added
     * afterwards.
     */
    private int mLeftMargin = Res.getDimenPixelSize(R.dimen.item_left_margin);
    private int mRightMargin = Res.getDimenPixelSize(R.dimen.item_right_margin);
    private int mDividerLeftMargin = 0;
    private int mSubDividerLeftMargin = mLeftMargin;

    public WidgetView(Context context) {
        super(context);
        init();
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setLeftMargin(int margin) {
        mLeftMargin = margin;
    }

    public void setRightMargin(int margin) {
        mRightMargin = margin;
    }

    public void setDividerLeftMargin(int margin) {
        mDividerLeftMargin = margin;
    }

    public void setSubDividerLeftMargin(int margin) {
        mSubDividerLeftMargin = margin;
    }

    public ListItem addItem(ListItem item) {
        return addItemBefore(null, item);
    }

    /**
     * A null anchor or one not found appends at the end. Margins are applied after insertion.
     */
    public ListItem addItemBefore(ListItem anchor, ListItem item) {
        ListItem listItem = addItemToView(this, anchor, item);

        listItem.setLeftMargin(mLeftMargin);
        listItem.setRightMargin(mRightMargin);

        // the item was just added, so a single child means it is the first one
        if (getChildCount() == 1) {
            listItem.hideDivider();
        }

        return listItem;
    }

    /**
     * Rows nested into a group get neither this container's margins nor its first-row divider
     * handling.
     */
    public ListItem addItemTo(ListItem parent, ListItem item) {
        if (!(parent instanceof GroupListItem)) {
            throw new IllegalArgumentException("parent must be GroupListItem");
        }

        GroupListItem base = (GroupListItem) parent;
        base.addSubListItem(item);
        return item;
    }

    protected void clearAllItems() {
        removeAllViews();
    }

    /**
     * View.findViewWithTag matches with equals on the plain tag and searches this view and all its
     * descendants.
     */
    public boolean hasViewWithTag(Object tag) {
        View target = findViewWithTag(tag);
        return target != null;
    }

    /**
     * Removes only the first match, from whatever parent holds it, which may be a group's inner
     * container.
     */
    public void deleteViewWithTag(Object tag) {
        View target = findViewWithTag(tag);
        if (target != null) {
            ViewParent parent = target.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(target);
            }
        }
    }

    /**
     * Returns a row only when the matching view itself carries the list_item tag, as a row root
     * does; a match on an inner view gives null.
     */
    public ListItem findByTag(Object tag) {
        View target = findViewWithTag(tag);
        if (target != null) {
            Object tagInView = target.getTag(R.id.list_item);
            if (tagInView instanceof ListItem) {
                return (ListItem) tagInView;
            }
        }
        return null;
    }

    /**
     * Finds the row's root by the list_item tag using equals, so it also finds rows nested inside
     * groups.
     */
    public void removeItem(ListItem listItem) {
        View target = findViewForListItem(listItem);
        if (target != null) {
            ViewParent parent = target.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(target);
            }
        }
    }

    public boolean validate() {
        return rValidate(this);
    }

    /**
     * Follows the same rule as ListItem: stops at the first failing CheckEditView, and an
     * exception ends that subtree with true.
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

    private ListItem addItemToView(ViewGroup view, ListItem item) {
        return addItemToView(view, null, item);
    }

    /**
     * Example: with the anchor at index 2, the loop breaks with i = 2 and the new row takes index
     * 2, moving the anchor to 3; if no child matches, i equals the child count and the row is
     * appended.
     */
    private ListItem addItemToView(ViewGroup view, ListItem insertBefore, ListItem item) {
        if (insertBefore != null) {
            View anchor = insertBefore.getView();
            int i = 0;
            for (; i < view.getChildCount(); i++) {
                View currentChild = view.getChildAt(i);
                if (currentChild == anchor) {
                    break;
                }
            }
            view.addView(item.getView(), i);
        } else {
            view.addView(item.getView());
        }
        // Shows the container in case it was hidden while empty.
        view.setVisibility(View.VISIBLE);
        return item;
    }

    private View findViewForListItem(ListItem listItem) {
        return rFindViewWithTag(this, R.id.list_item, listItem);
    }

    /**
     * Pre-order depth-first search that returns the first view whose keyed tag equals the given
     * tag; a null tag never matches, so the search returns null.
     */
    private View rFindViewWithTag(View view, int key, Object tag) {
        if (tag == null || !tag.equals(view.getTag(key))) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View childView = ((ViewGroup) view).getChildAt(i);
                    View result = rFindViewWithTag(childView, key, tag);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return null;
        } else {
            return view;
        }
    }
}
