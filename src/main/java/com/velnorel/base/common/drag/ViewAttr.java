/*
 * Per-cell state for the drag grid: the view and model, the grid position set by DragTableLayout,
 * and an optional moved position that onLayout prefers. It also keeps a separate x/y origin that
 * the hit tests and centers use. x and y change only through setX and setY, so containsPoint and
 * the centers reflect whatever the caller stores there, and the view's current size gives the
 * right and bottom edges.
 */
package com.velnorel.base.common.drag;

import android.view.View;

import com.velnorel.base.common.objectanim.PathPoint;

/**
 * drag里面的view框架
 */
public class ViewAttr<T> {

    private int x;
    private int y;
    private int top;// 绝对定位
    private int left;
    // 拖动后，重新排列的位置
    private int moveTop = -1;
    private int moveLeft = -1;
    private View view;
    private T model;

    private boolean ignored;
    private boolean headImgCorner;

    /**
     * The view must have a parent; it is asked to relayout so onLayout applies the new spot.
     */
    public void setPosition(PathPoint point) {
        moveLeft = (int) point.mX;
        moveTop = (int) point.mY;
        view.getParent().requestLayout();
    }

    /**
     * Midpoint of x and x+width: x 100 with width 200 gives (100+300)/2 = 200.
     */
    public int getCenterX() {
        return (x + getR()) / 2;
    }

    public int getCenterY() {
        return (y + getB()) / 2;
    }

    /**
     * Edges are excluded: with x 100 and width 200, 100 and 300 are outside and 101 is inside.
     */
    public boolean containsPoint(int numX, int numY) {
        if (numX > x && numX < getR() && numY > y && numY < getB()) {
            return true;
        }
        return false;
    }

    /**
     * Float overload, so event coordinates are compared without truncation.
     */
    public boolean containsPoint(float numX, float numY) {
        if (numX > x && numX < getR() && numY > y && numY < getB()) {
            return true;
        }
        return false;
    }

    public int getMoveTop() {
        return moveTop;
    }

    public void setMoveTop(int moveTop) {
        this.moveTop = moveTop;
    }

    public int getMoveLeft() {
        return moveLeft;
    }

    public void setMoveLeft(int moveLeft) {
        this.moveLeft = moveLeft;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Uses the view's current width, which is 0 before it is laid out.
     */
    public int getR() {
        return x + view.getWidth();

    }

    public int getB() {
        return y + view.getHeight();
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isHeadImgCorner() {
        return headImgCorner;
    }

    public void setHeadImgCorner(boolean headImgCorner) {
        this.headImgCorner = headImgCorner;
    }

}
