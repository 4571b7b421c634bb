/*
 * Lays out filter value boxes in wrapped rows and records which values the user changes. onMeasure
 * and onLayout walk the children with the same wrapping rule and skip GONE children, so the lines
 * placed at layout match the measured height. Each box's listener updates its FilterItemBean and
 * adds it once to selectedItems, which all boxes of this layout share. The layout-params overrides
 * make every child carry MarginLayoutParams, which both passes cast to.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.prirarix.whistle.common.entity.SelectFilterBean.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow layout for the values of one filter: children are placed left to right and wrap to a new
 * line when the width runs out. selectedItems collects the values whose box was ticked or
 * unticked here, for the screen to save.
 */
public class SelectFilterLayout extends ViewGroup {
    public Context context;
    /** Right and bottom margin of each value box, in pixels. */
    public int itemMargin;
    /**
     * Holds changed values in the order they first changed; a value toggled back to its old state
     * stays listed and flagged.
     */
    public List<FilterItemBean> selectedItems = new ArrayList<FilterItemBean>();

    public SelectFilterLayout(Context context) {
        this(context, null);
    }

    public SelectFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 8 dp in pixels, rounded: density 2.75 gives 22.5, which truncates to 22.
        itemMargin = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Follows a value's box: the value takes the new state and is kept for saving.
     */
    public static class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        final SelectFilterLayout layout;
        final FilterItemBean item;

        public OnCheckedChangeListener(SelectFilterLayout layout, FilterItemBean item) {
            this.layout = layout;
            this.item = item;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores calls that would not change the value, such as setting a box to the state it
            // already has, so unchanged values are neither flagged nor collected.
            if (item.isSelected() == isChecked) {
                return;
            }
            item.setSelected(isChecked);
            item.setSelectChanged(true);
            // contains keeps one entry per value however often its box is toggled.
            if (!layout.selectedItems.contains(item)) {
                layout.selectedItems.add(item);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit nothing wraps.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full spec with no width used, so its size does
            // not shrink as the line fills.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Only a non-empty line wraps, so a child wider than maxWidth gets a line of its own
            // instead of leaving an empty one. For example, maxWidth 300 with three children of
            // 120 gives lines of 240 and 120, a usedWidth of 240 and a height of both line
            // heights.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        height += lineHeight;
        // An exact width is taken as given. Otherwise the widest line plus padding is offered, and
        // resolveSize caps it by any AT_MOST limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Coordinates are local to this view, so the right limit is its width minus the right
        // padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same rule as onMeasure: x past the left padding means the line is not empty, and the
            // line breaks when the child with its margins would pass maxRight.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The child is placed inside its margins at its measured size.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are rejected, so the framework converts them through generateLayoutParams
        // and the MarginLayoutParams casts stay valid.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the layout_margin attributes given in XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
