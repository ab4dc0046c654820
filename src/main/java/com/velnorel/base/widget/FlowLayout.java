package com.velnorel.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cc.fentefen.youbiquan.R;

/**
 * This class represents FlowLayout. The FlowLayout arranges its children in a
 * flowing layout: as many children as will fit on a line. The layout can have
 * either horizontal or vertical orientation, which means the FlowLayout can
 * have either vertical or horizontal flow and the wrapping occurs accordingly.
 * For horizontal orientation the children flow from left to right, wrapping at
 * the width of the container. For vertical orientation the children flow from
 * top to bottom, wrapping at the height of the container.
 * <p/>
 * Configurable parameters.
 * <p/>
 * <b>Orientation</b> (attribute field: flowlayout_orientation) The flow layout
 * can be one of two possible orientations: <code>HORIZONTAL</code> -
 * horizontal flow orientation and <code>VERTICAL</code> - vertical
 * flow orientation. The difference between the orientations is in wrapping
 * direction. If orientation is <code>HORIZONTAL</code> the
 * wrapping occurs in horizontal direction. So, the horizontal width defines
 * flow size. If orientation is <code>VERTICAL</code> the wrapping
 * occurs in vertical direction. So, the vertical height defines flow size.
 * <b>Horizontal spacing</b> (attribute field:
 * horizontalSpacing) The flow layout applies the same horizontal spacing
 * between every two items. <b>Vertical Spacing</b> (attribute field:
 * verticalSpacing) The flow layout applies the same vertical spacing between
 * every two lines of items. <b>Line break</b> (attribute field: layout_newLine -
 * layout only) The new line attribute can be specified to the layout associated
 * with every child added to flow layout. For horizontal orientation the flow
 * layout breaks the line (starts the new line of flow content) before the child
 * layout associated with <b>newLine</b> attribute equal to 'true'. For vertical
 * orientation the flow layout break the flow (starts the new column of flow
 * content) before the child layout associated with <b>newLine</b> attribute
 * equal to 'true'. The first element is not affected. <b>Debug Draw</b>
 * (attribute field: debugDraw) FlowLayout class supports debug draw layout
 * parameters. If <b>debugDraw</b> is set to true, the FlowLayout will start
 * visualizing layout-specific information (spacings, overridden spacings and
 * line breaks). NOTE: FlowLayout does not implement auto-hiding view content
 * functionality. This functionality can be implemented as a part of parent
 * layout.
 */
public class FlowLayout extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Layout parameters associated with FlowLayout children.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Sentinel for "not set". An explicit spacing of -1 px cannot be told apart from no
         * override.
         */
        private static int DEFAULT_SPACING = -1;

        /**
         * Horizontal spacing applied after the corresponding view.
         * Overrides default horizontal spacing.
         */
        private int horizontalSpacing = DEFAULT_SPACING;

        /**
         * Vertical spacing applied after the corresponding view.
         * Overrides default vertical spacing.
         */
        private int verticalSpacing = DEFAULT_SPACING;

        /**
         * Indicates whether the corresponding view should break the line
         * (vertical orientation - column).
         */
        private boolean newLine = false;

        /**
         * X coord of the view. This value is used in onLayout method.
         */
        private int posX;

        /**
         * Y coord of the view. This value is used in onLayout method.
         */
        private int posY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(context, attrs);
        }

        /**
         * Only width and height are carried over. Spacing falls back to the layout defaults and
         * newLine is false.
         */
        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }

        /**
         * True only when this child overrides the layout-wide spacing.
         */
        public boolean hasHorizontalSpacing() {
            return horizontalSpacing != DEFAULT_SPACING;
        }

        public boolean hasVerticalSpacing() {
            return verticalSpacing != DEFAULT_SPACING;
        }

        /**
         * Written during onMeasure and read by onLayout, so layout positions are only as current
         * as the last measure pass.
         */
        public void setPosition(int x, int y) {
            posX = x;
            posY = y;
        }

        private void readAttributes(Context context, AttributeSet attrs) {

            // Recycled in finally so the TypedArray is released even if a read throws.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.FlowLayout_LayoutParams);
            try
            {
                horizontalSpacing = a.getDimensionPixelSize(R.styleable.
                        FlowLayout_LayoutParams_layout_horizontalSpacing, DEFAULT_SPACING);

                verticalSpacing = a.getDimensionPixelSize(R.styleable.
                        FlowLayout_LayoutParams_layout_verticalSpacing, DEFAULT_SPACING);
                newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine,
                        false);
            }
            finally
            {
                a.recycle();
            }
        }

    }

    /**
     * Horizontal spacing between items.
     */
    private int horizontalSpacing = 0;

    /**
     * Vertical spacing between lines.
     */
    private int verticalSpacing = 0;

    /**
     * Orientation of flow layout - wrap horizontally or vertically.
     */
    private int orientation = HORIZONTAL;

    private boolean debugDraw = false;

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ViewGroup#generateDefaultLayoutParams()
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ViewGroup#generateLayoutParams(android.util.AttributeSet)
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ViewGroup#generateLayoutParams(android.view.ViewGroup.
     * LayoutParams)
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    public FlowLayout(Context context) {
        super(context);
        // With null attrs every value keeps its default: spacing 0, horizontal orientation, debug
        // drawing off.
        readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(
            int widthMeasureSpec,
            int heightMeasureSpec) {
        // Available width and height inside the padding
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight()
                - getPaddingLeft();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Size and mode along the flow direction
        int modeTarget;
        int sizeTarget;
        if (orientation == HORIZONTAL) {
            modeTarget = modeWidth;
            sizeTarget = sizeWidth;
        } else {
            modeTarget = modeHeight;
            sizeTarget = sizeHeight;
        }

        int lineThicknessWithSpacing = 0; // Thickness of the current line including spacing
        int lineThickness = 0; // Thickness of the current line
        int lineLengthWithSpacing = 0; // Length of the current line including trailing spacing
        int prevLinePosition = 0; // Offset of the current line
        int controlMaxLength = 0; // Longest line so far
        int controlMaxThickness = 0; // Total thickness of all lines

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // EXACTLY is relaxed to AT_MOST so a child is not forced to fill the container. Each
            // child is offered the full padded size, not the space left on the current line.
            child.measure(MeasureSpec
                    .makeMeasureSpec(
                            sizeWidth,
                            modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeWidth),
                    MeasureSpec.makeMeasureSpec(
                            sizeHeight,
                            modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : modeHeight));

            // This cast relies on checkLayoutParams, which makes the framework convert foreign
            // params through generateLayoutParams first.
            LayoutParams childParams = (LayoutParams) child.getLayoutParams();
            int spacingLength = getHorizontalSpacing(childParams);
            int spacingThickness = getVerticalSpacing(childParams);

            // Length runs along the flow direction, thickness across it
            int childLength;
            int childThickness;
            if (orientation == HORIZONTAL) {
                childLength = child.getMeasuredWidth();
                childThickness = child.getMeasuredHeight();
            } else {
                // In vertical flow, length and thickness swap axes. The spacings swap too, so
                // vertical spacing separates items within a column and horizontal spacing
                // separates columns.
                childLength = child.getMeasuredHeight();
                childThickness = child.getMeasuredWidth();
                int tmp = spacingThickness;
                spacingThickness = spacingLength;
                spacingLength = tmp;
            }

            // lineLength is where this child would end on the current line. The trailing spacing
            // only counts toward the next child, so the last child's spacing never causes a wrap.
            // With spacing 10, children 50 and 40 end at 50 and 100.
            int lineLength = lineLengthWithSpacing + childLength;
            lineLengthWithSpacing = lineLength + spacingLength;

            // Start new line if the child does not fit or the layout
            // explicitly needs to be placed to the new line.
            boolean newLine = childParams.newLine
                    || (modeTarget != MeasureSpec.UNSPECIFIED && lineLength > sizeTarget);
            if (newLine) { // line break
                // The finished line's thickness, including its spacing, moves the offset forward.
                // The new line then starts with just this child.
                prevLinePosition += lineThicknessWithSpacing;
                lineThickness = childThickness;
                lineLength = childLength;
                lineThicknessWithSpacing = childThickness + spacingThickness;
                lineLengthWithSpacing = lineLength + spacingLength;
            }

            // A line is as thick as its thickest child. The spacing used is the one paired with
            // that thickest child's thickness.
            lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing,
                    childThickness + spacingThickness);
            lineThickness = Math.max(lineThickness, childThickness);

            // Set layout parameters associated with child element.
            int x;
            int y;

            if (orientation == HORIZONTAL) {
                // lineLength already includes this child, so subtracting its length gives its
                // start along the flow.
                x = getPaddingLeft() + lineLength - childLength;
                y = getPaddingTop() + prevLinePosition;
            } else {
                x = getPaddingLeft() + prevLinePosition;
                y = getPaddingTop() + lineLength - childLength;
            }
            childParams.setPosition(x, y);

            controlMaxLength = Math.max(controlMaxLength, lineLength);
            controlMaxThickness = prevLinePosition + lineThickness;
        }

        int resultLength;
        int resultThickness;
        if (orientation == HORIZONTAL) {
            // Padding is added back in flow terms. In vertical flow, length runs top to bottom and
            // thickness runs left to right.
            resultLength = getPaddingLeft() + getPaddingRight() + controlMaxLength;
            resultThickness = controlMaxThickness + (getPaddingBottom() + getPaddingTop());
        } else {
            resultLength = getPaddingBottom() + getPaddingTop() + controlMaxLength;
            resultThickness = controlMaxThickness + (getPaddingLeft() + getPaddingRight());
        }

        if (orientation == HORIZONTAL) {
            // resolveSize clamps the content size to the parent's spec.
            setMeasuredDimension(resolveSize(resultLength, widthMeasureSpec),
                    resolveSize(resultThickness, heightMeasureSpec));
        } else { // Switch Width & Height
            setMeasuredDimension(resolveSize(resultThickness, widthMeasureSpec),
                    resolveSize(resultLength, heightMeasureSpec));
        }
    }

    private int getVerticalSpacing(LayoutParams childParams) {
        // A per-child override wins over the layout default.
        return childParams.hasVerticalSpacing() ? childParams.verticalSpacing : verticalSpacing;
    }

    private int getHorizontalSpacing(LayoutParams childParams) {
        return childParams.hasHorizontalSpacing() ? childParams.horizontalSpacing : horizontalSpacing;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(
            boolean changed,
            int l,
            int t,
            int r,
            int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Positions come from onMeasure and are relative to this view, so the l and t
            // arguments are not needed.
            child.layout(params.posX, params.posY,
                    params.posX + child.getMeasuredWidth(), params.posY
                            + child.getMeasuredHeight());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ViewGroup#drawChild(android.graphics.Canvas,
     * android.view.View, long)
     */
    @Override
    protected boolean drawChild(
            Canvas canvas,
            View child,
            long drawingTime) {
        // Debug lines are drawn after each child so they appear on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugLines(canvas, child);

        return more;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ViewGroup#checkLayoutParams(android.view.
     * ViewGroup.LayoutParams)
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes ViewGroup wrap them via createLayoutParams(p), which keeps
        // only width and height.
        return p instanceof LayoutParams;
    }

    /**
     * Create default layout parameters.
     *
     * @return The default layout parameters associated with flow layout.
     */
    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Create custom layout parameters based on attributes.
     *
     * @param attrs Set of attributes.
     * @return Initialized instance of flow layout parameters.
     */
    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Take instance of ViewGroup.layoutParams and initialize it with
     * FlowLayout layout parameters.
     *
     * @param p Instance of android.view.ViewGroup.LayoutParams.
     * @return Initialized instance of flow layout parameters.
     */
    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Read & Parse attributes from attribute set associated with layout.
     *
     * @param context Current context.
     * @param attrs   Layout attributes.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FlowLayout);
        try {

            horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing,
                    0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);

            // Any value other than HORIZONTAL is treated as vertical flow everywhere below.
            orientation = a.getInteger(R.styleable.FlowLayout_flowlayout_orientation, HORIZONTAL);

            debugDraw = a.getBoolean(R.styleable.FlowLayout_debugDraw, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * Pixel length of the arrowhead strokes in debug drawing.
     */
    private static final float DRAW_THRESHOLD = 4f;

    private static final float DRAW_OFFSET_Y = DRAW_THRESHOLD;
    private static final float DRAW_OFFSET_X = DRAW_OFFSET_Y;

    private void drawDebugLines(Canvas canvas, View child) {
        if (debugDraw) {

            // Paints are created per child on each draw, and only while debugDraw is on.
            Paint axisSpacingPaint = createDebugPaint(Color.YELLOW);
            Paint genericSpacingPaint = createDebugPaint(Color.GREEN);
            Paint newLinePaint = createDebugPaint(Color.RED);

            float left = 0;
            float right = 0;
            float top = 0;
            float bottom = 0;

            LayoutParams params = (LayoutParams) child.getLayoutParams();

            /************************************************************
             * horizontal lines (horizontal spacing).
             ************************************************************/

            if (params.horizontalSpacing > 0) {
                left = child.getRight();
                top = child.getTop();
                right = left + params.horizontalSpacing;
                bottom = top + child.getHeight() / 2f;

                canvas.drawLine(left, bottom, right, bottom, axisSpacingPaint);
                // ---/// arrows
                canvas.drawLine(right - DRAW_OFFSET_Y, bottom - DRAW_OFFSET_Y,
                        right, bottom, axisSpacingPaint);
                canvas.drawLine(right - DRAW_OFFSET_Y, bottom + DRAW_OFFSET_Y,
                        right, bottom, axisSpacingPaint);
            } else if (horizontalSpacing > 0) {
                left = child.getRight();
                top = child.getTop() + child.getHeight() / 2f;
                right = left + horizontalSpacing;
                bottom = top;

                canvas.drawLine(left, bottom, right, bottom, genericSpacingPaint);
                // ---/// arrows
                canvas.drawLine(right - DRAW_OFFSET_Y, bottom - DRAW_OFFSET_Y,
                        right, bottom, genericSpacingPaint);
                canvas.drawLine(right - DRAW_OFFSET_Y, bottom + DRAW_OFFSET_Y,
                        right, bottom, genericSpacingPaint);
            }

            /************************************************************
             * vertical lines (vertical spacing).
             ************************************************************/
            if (params.verticalSpacing > 0) {
                // The arrow points down from the child's bottom edge at its horizontal centre.
                left = child.getLeft() + child.getWidth() / 2f;
                top = child.getBottom();
                right = left;
                bottom = top + params.verticalSpacing;

                canvas.drawLine(left, top, right, bottom, axisSpacingPaint);

                // arrow
                canvas.drawLine(right - DRAW_OFFSET_X, bottom - DRAW_OFFSET_X,
                        right, bottom, axisSpacingPaint);
                canvas.drawLine(right + DRAW_OFFSET_X, bottom - DRAW_OFFSET_X,
                        right, bottom, axisSpacingPaint);
            } else if (verticalSpacing > 0) {
                left = child.getLeft() + child.getWidth() / 2f;
                top = child.getBottom();
                right = left;
                bottom = top + verticalSpacing;

                canvas.drawLine(left, top, right, bottom, genericSpacingPaint);

                // arrow
                canvas.drawLine(right - DRAW_OFFSET_X, bottom - DRAW_OFFSET_X,
                        right, bottom, genericSpacingPaint);
                canvas.drawLine(right + DRAW_OFFSET_X, bottom - DRAW_OFFSET_X,
                        right, bottom, genericSpacingPaint);
            }

            /************************************************************
             * NewLine indicator lines
             ************************************************************/
            float threshold = 6f;
            // The red marker sits at the child's leading edge. It is a vertical tick on the left
            // for horizontal flow and a horizontal tick on top for vertical flow, 6 px to each
            // side.
            if (params.newLine) {
                if (orientation == HORIZONTAL) {
                    left = child.getLeft();
                    top = child.getTop() + child.getHeight() / 2f;
                    right = left;
                    bottom = top;

                    canvas.drawLine(left, top - threshold, right, bottom
                            + threshold, newLinePaint);
                } else {
                    left = child.getLeft() + child.getWidth() / 2f;
                    top = child.getTop();
                    right = left;
                    bottom = top;

                    canvas.drawLine(left - threshold, top, right + threshold,
                            bottom, newLinePaint);
                }
            }
        }
    }

    /**
     * Create new paint used to visualize the flow layout debug information.
     *
     * @param color paint color.
     * @return Initialized paint.
     */
    private Paint createDebugPaint(int color) {
        Paint result = new Paint();
        result.setAntiAlias(true);
        result.setColor(color);
        result.setStrokeWidth(2f);
        return result;
    }

}
