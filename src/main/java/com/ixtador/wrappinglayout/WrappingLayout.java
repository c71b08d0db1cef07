package com.ixtador.wrappinglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "FieldCanBeLocal", "SameParameterValue"})
@RemoteViews.RemoteView
public class WrappingLayout extends ViewGroup {

    private final List<Integer> mLineViewCount = new ArrayList<>();
    private final List<Integer> mLineHeights = new ArrayList<>();
    private final Rect mTmpContainerRect = new Rect();
    private final Rect mTmpChildRect = new Rect();

    public WrappingLayout(Context context) {
        super(context);
    }

    public WrappingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measures the width and height of each individual child and aggregates them to determine the
     * total width and height for the overall layout.
     *
     * @param widthMeasureSpec  Horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clear out the mapping of line heights and children by line, so we can build new values
        mLineHeights.clear();
        mLineViewCount.clear();

        // The total height to set
        int totalHeight = 0;
        // The max height of items in the current line
        int currentLineHeight = 0;

        // The full parent width is reported back as the measured width, whatever the mode of the
        // spec.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Lines wrap against the width inside the padding, e.g. 400 wide with 16 padding per side
        // leaves 368.
        int width = desiredWidth - (getPaddingLeft() + getPaddingRight());
        int childCount = getChildCount();

        int currentLineViewCount = 0;
        int x = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Children see the whole parent spec with no used space deducted, so one child can be
            // as wide as the layout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            // This calculates the width of the child
            int horizontalSpacing = lp.leftMargin + lp.rightMargin;
            int childWidth = child.getMeasuredWidth() + horizontalSpacing;
            // This calculates the height of the child
            int verticalSpacing = lp.topMargin + lp.bottomMargin;
            int childHeight = child.getMeasuredHeight() + verticalSpacing;

            // Since this child doesn't fit on the current line, then we need to create a new line
            // and add the view count to the mapping
            x += childWidth;
            // A child wider than the whole line still gets a line of its own; a zero count is
            // recorded first if it is the first child.
            if (x > width) {
                // This records the current line's view count and dismisses the current line
                mLineViewCount.add(currentLineViewCount);

                // This increases the total height by the current line height
                totalHeight = totalHeight + currentLineHeight;
                mLineHeights.add(currentLineHeight);

                // This resets the line height and running width, since we just started a new line
                // with the current view
                currentLineHeight = childHeight;
                // The overflowing child opens the new line, so both the count and the running
                // width start from it.
                currentLineViewCount = 1;
                x = childWidth;
            } else {
                // This view fits on the current line, so just up the count and change the
                // current line height if necessary
                currentLineViewCount++;
                currentLineHeight = Math.max(currentLineHeight, childHeight);
            }
        }

        // After the last visible child, we need to update the mapping to account for the
        // current running totals and dismiss the current line
        if (currentLineViewCount > 0) {
            mLineViewCount.add(currentLineViewCount);

            // This increases the total height by the current line height
            totalHeight = totalHeight + currentLineHeight;
            mLineHeights.add(currentLineHeight);
        }

        // For two lines of heights 40 and 56 and 8 padding top and bottom, this gives 40 + 56 + 16
        // = 112.
        int desiredHeight = totalHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Iterates through all of the children and lays them out with respect to padding.
     *
     * @param changed Whether or not this layout contains children with altered bounds.
     * @param l       The left point.
     * @param t       The top point.
     * @param r       The right point.
     * @param b       The bottom point.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentLeft = getPaddingLeft();
        int currentTop = getPaddingTop();

        // Keeps track of the current view
        int index = 0;
        // The two lists from onMeasure have the same length and order, so line i's height is
        // mLineHeights.get(i).
        int lineCount = mLineViewCount.size();
        for (int i = 0; i < lineCount; i++) {
            int viewCount = mLineViewCount.get(i);
            for (int j = 0; j < viewCount; j++) {
                // Gone children were not counted while measuring, so skip past them
                View child = getChildAt(index++);
                // Children must be in the same order and visibility as when measured, or the
                // counts stop matching the views.
                while (child.getVisibility() == GONE) {
                    child = getChildAt(index++);
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                mTmpContainerRect.left = currentLeft + lp.leftMargin;
                mTmpContainerRect.top = currentTop + lp.topMargin;
                // The container includes the right margin, so a child can shift within its own
                // width plus margins only.
                mTmpContainerRect.right = currentLeft + childWidth + lp.rightMargin;
                mTmpContainerRect.bottom = currentTop + childHeight + lp.bottomMargin;
                // Gravity places the child inside its margin box; the line height is not used
                // here, so children are not aligned within a line.
                Gravity.apply(lp.getGravity(), childWidth, childHeight, mTmpContainerRect, mTmpChildRect);
                child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
                // The next child starts after this child's full width plus both margins, matching
                // the width counted while measuring.
                currentLeft = currentLeft + lp.leftMargin + childWidth + lp.rightMargin;
            }
            // Lines are stacked by the recorded heights, which already include vertical margins.
            currentTop = currentTop + mLineHeights.get(i);
            currentLeft = getPaddingLeft();
        }
    }

    /**
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @return A new instance of layout parameters built from the attributes.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * @return A set of layout parameters with a size of
     * (FILL_PARENT, WRAP_CONTENT).
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * A transformation in which the source layout is used to build layout parameters.
     *
     * @param lp A layout parameters instance used as the source of the transformation.
     * @return A new instance of layout parameters.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    /**
     * @param p The layout parameters to check.
     * @return true if this instance of ViewGroup supports the layout parameters;
     * false otherwise.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted, because measure and layout cast to it
        // without checking.
        return p instanceof LayoutParams;
    }

    /**
     * Special layout information for each of the {@link WrappingLayout}'s children.
     */
    public static class LayoutParams extends MarginLayoutParams {

        /**
         * Top-left is the default when no layout_gravity is given.
         */
        private int mGravity = Gravity.TOP | Gravity.LEFT;

        public LayoutParams(final int width, final int height) {
            super(width, height);
        }

        public LayoutParams(final Context context, final AttributeSet attributeSet) {
            super(context, attributeSet);

            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.WrappingLayout);
            // The current default is passed as the fallback so an absent attribute keeps top-left.
            setGravity(a.getInt(R.styleable.WrappingLayout_android_layout_gravity, mGravity));
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            // Gravity is not copied from the source, so it stays top-left.
            super(lp);
        }

        public void setGravity(final int gravity) {
            // A value with no horizontal part gets LEFT added, e.g. BOTTOM becomes BOTTOM | LEFT;
            // vertical parts are kept as given.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                mGravity = gravity | Gravity.LEFT;
            } else {
                mGravity = gravity;
            }
        }

        public int getGravity() {
            return mGravity;
        }
    }
}
