/*
 * Drives drag-and-drop reordering of the items of a DragTableLayout inside a DragScrollView. The
 * scroll view reports press, up, click and start-drag gestures to the listeners bound here, and
 * later drag touches must be forwarded to handleDragTouch. When a drag starts, the touched item is
 * hidden and a copy built by the subclass is added to the window to follow the finger. Crossing
 * another item reorders the in-memory items list and animates the displaced views into their new
 * slots. A drop commits the move through the table's controller, or, when released over the delete
 * image at the top, may remove the item; refreshItems must run first, since every hit test reads
 * the items list.
 */
package com.velnorel.base.common.drag;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velnorel.base.common.objectanim.AnimatorPath;
import com.velnorel.base.common.objectanim.PathEvaluator;
import com.velnorel.base.ui.fragment.BaseFragment;

import android.animation.ObjectAnimator;

import cc.fentefen.youbiquan.R;

import app.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.animation.Animator;

/**
 * Unchecked warnings come from casting dragAttr's model to T, because dragAttr is declared with
 * the raw ViewAttr type.
 */
@SuppressWarnings("unchecked")
public abstract class DragSortFragment<T> extends BaseFragment {

    protected DragTableLayout tableLayout;
    protected DragScrollView scrollView;
    protected int screenWidth;

    /** The view that follows the finger on screen while an item is dragged **/
    private View dragView;
    public WindowManager windowManager;

    /**
     * Reused for every drag; its x and y are rewritten on drag start and on each move.
     */
    public LayoutParams layoutParams;

    /**
     * Distance from the dragged view's top-left corner to the finger at drag start; subtracting it
     * on each move keeps the same point of the view under the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;

    /**
     * Set only while moveItem runs from a move event, so a nested move event cannot start a second
     * reorder.
     */
    private boolean swapping;

    /**
     * fromIndex is the dragged item's index at drag start; toIndex is the last index it was moved
     * to, and a drop commits only when the two differ.
     */
    private int fromIndex;
    private int toIndex;

    /**
     * Subtracted from both overlay coordinates and from the delete-area test; zero leaves the
     * overlay exactly over the item.
     */
    protected int offset = 0;

    private Handler handler = new Handler();

    /**
     * Holds the target slot's geometry before moveItem overwrites it, so the dragged item can take
     * that slot afterwards.
     */
    private ViewAttr<T> tempAttr;
    /**
     * Items in their current visual order; these indexes are the positions passed to the
     * controller and callbacks. Empty until refreshItems runs.
     */
    private List<ViewAttr<T>> items = new ArrayList<ViewAttr<T>>();
    /**
     * At most one slide animator per item: a new move cancels the item's running one before
     * replacing it.
     */
    private Map<ViewAttr<T>, Animator> runningAnimators = new HashMap<ViewAttr<T>, Animator>();

    /**
     * Loop index read by each listener's field initializer, so every listener remembers the slot
     * it was created for.
     */
    private int animIndex;

    /**
     * Top of the visible display frame, measured on the first drag and cached; zero means not yet
     * measured.
     */
    private int statusBarTop;

    /**
     * Height of the delete area below statusBarTop, read from a dimension resource.
     */
    private int navigationBarHeight;


    private Animation slideOutAnimation;

    private Animation slideInAnimation;

    private ImageView deleteImage;

    private ViewAttr dragAttr = null;

    /**
     * Item whose pressed look is showing; it is reset and cleared on the next up event.
     */
    private ViewAttr<T> pressedAttr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        windowManager = getActivity().getWindowManager();

        layoutParams = new LayoutParams();
        // TOP and LEFT gravity make layoutParams.x and y offsets from the screen's top-left,
        // matching the values from getLocationOnScreen.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // These flags let the overlay sit anywhere on screen, including outside the normal layout
        // bounds, and keep the screen on while it is shown.
        layoutParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // No window animation, so the overlay appears and disappears at once.
        layoutParams.windowAnimations = 0;

        // Created once and reused by every drag; it is attached to the window only between drag
        // start and drop.
        dragView = createDragView();
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        navigationBarHeight = getActivity().getResources().getDimensionPixelSize(
                ResourceUtil.getDimenResource(getActivity(), "navigationbar_height"));

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
                ResourceUtil.getAnimResource(getActivity(), "app_slide_in_top"));
        // The delete image becomes visible only after its slide-in has finished, and invisible
        // only after its slide-out has finished.
        slideInAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (deleteImage != null) {
                    deleteImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                ResourceUtil.getAnimResource(getActivity(), "app_slide_out_top"));
        slideOutAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (deleteImage != null) {
                    deleteImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    };

    @Override
    protected void findViews() {
        scrollView = (DragScrollView) rootView.findViewById(R.id.dragScrollView);
        tableLayout = (DragTableLayout) rootView.findViewById(R.id.dragTableLayout);
        // delete_iv may be absent from the layout, which leaves deleteImage null; every delete
        // step then gets skipped.
        deleteImage = (ImageView) rootView.findViewById(R.id.delete_iv);
    }

    @Override
    protected void bindListeners() {

        scrollView.setPressListener(new DragScrollView.OnPressListener() {

            @Override
            public void onPress(MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();
                // Presses match any item under the touch, ignored ones included.
                ViewAttr<T> attr = findItemAt(false, (int) x, (int) y);

                if (attr != null) {
                    pressedAttr = attr;
                    onItemPressed(attr.getView());
                }
            }
        });

        scrollView.setUpListener(new DragScrollView.OnUpListener() {

            @Override
            public void onUp() {
                // Undoes whatever onItemPressed drew, whether the gesture ended as a click, a drag
                // or nothing.
                if (pressedAttr != null) {
                    resetItemView(pressedAttr.getView());
                    pressedAttr = null;
                }

            }
        });

        scrollView.setClickListener(new DragScrollView.DragClickListener() {

            @Override
            public void onClick(MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();

                ViewAttr<T> attr = findItemAt(false, (int) x, (int) y);

                if (attr != null) {
                    resetItemView(attr.getView());
                    // The index is the item's position in the current order, so it reflects any
                    // earlier reorder.
                    onItemClicked(items.indexOf(attr), attr.getView());

                }
            }
        });

        scrollView.setStartDragListener(new DragScrollView.OnStartDragListener() {

            @Override
            public void onStartDrag(MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();

                // Find the item from the list
                dragAttr = findItemAt(true, (int) x, (int) y);

                if (dragAttr == null) {
                    // Nothing draggable under the finger, so the scroll view's drag state is
                    // cleared and handleDragTouch will find no overlay attached.
                    scrollView.setDrag(false);
                } else {
                    pressedAttr = dragAttr;

                    if (deleteImage != null) {
                        // The status bar offset is measured lazily on the first drag and pushed
                        // into the delete image's top padding so the image sits below the bar.
                        if (statusBarTop == 0) {
                            Rect rect = new Rect();
                            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            statusBarTop = rect.top;

                            if (deleteImage != null) {
                                deleteImage.setPadding(0, statusBarTop, 0, 0);
                            }
                        }

                        deleteImage.startAnimation(slideInAnimation);
                    }

                    fromIndex = items.indexOf(dragAttr);
                    // Until the item passes over another one, a drop puts it back where it was.
                    toIndex = fromIndex;

                    // Vibrate the drag
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);

                    // Calculate the touch offset from the corner of the view
                    int[] location = new int[2];
                    dragAttr.getView().getLocationOnScreen(location);
                    // For example, a view at screen x 120 touched at x 150 gives touchOffsetX 30.
                    touchOffsetX = (int) x - location[0];
                    touchOffsetY = (int) y - location[1];

                    // Update the layout
                    layoutParams.x = location[0] - offset;
                    layoutParams.y = location[1] - offset;

                    // The subclass fills the overlay from the item and may adjust layoutParams
                    // before it is attached.
                    prepareDragView(dragView, dragAttr, layoutParams);
                    // Attaching dragView marks the drag as active: handleDragTouch acts only while
                    // dragView has a parent.
                    windowManager.addView(dragView, layoutParams);

                    // The original item is hidden 100 ms later, once the overlay is up; a drop
                    // before then cancels this through removeCallbacksAndMessages.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            dragAttr.getView().setVisibility(View.INVISIBLE);
                        }
                    }, 100);
                }
            }
        });

    }

    public void setDeleteIv(ImageView iv) {
        // Replaces the image found in the layout, so a delete target outside this fragment's views
        // can be used.
        this.deleteImage = iv;
    }

    @Override
    public void onDestroyView() {
        // A drag still in progress when the view is destroyed would otherwise leave the overlay in
        // the window.
        if (dragView.getParent() != null && windowManager != null) {
            windowManager.removeView(dragView);
        }

        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        super.onDestroyView();
    }

    public void refreshItems() {
        // Replaces the list, so every later hit test, move and drop uses the table's current
        // items; call it after the table's items change.
        this.items = tableLayout.getViewItems();
    }

    /**
     * Default does nothing; position is the item's index in the current order.
     */
    protected void onItemClicked(int position, View v) {

    }

    protected abstract void onItemPressed(View v);

    protected abstract void resetItemView(View v);

    /**
     * Creates the view that follows the finger while an item is dragged.
     */
    protected abstract View createDragView();

    /**
     * Get the drag item and layout to hold the view.
     * 
     * @param dragView
     * @param attr
     * @param layoutParams
     */
    protected abstract void prepareDragView(View dragView, ViewAttr<T> attr, LayoutParams layoutParams);

    /**
     * Callback to finish up the drag event.
     * 
     * @param fromPosition
     *            Position the item was dragged from.
     * @param toPosition
     *            Position the item was dropped at.
     */
    protected abstract void onItemMoved(int fromPosition, int toPosition);

    /**
     * Callback whenever drag event has finished.
     */
    protected void onDragFinished() {

    }


    /**
     * Always returns true, so it consumes every event passed to it; it acts only while dragView is
     * attached.
     */
    public boolean handleDragTouch(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragView.getParent() != null) {
                    onDragFinished();
                    scrollView.setDrag(false);

                    // The finger's vertical position at release; on ACTION_CANCEL it is whatever
                    // position the cancel event carries.
                    int y = (int) event.getY();
                    windowManager.removeView(dragView);
                    // Drops every pending runnable on this handler, including the delayed hide
                    // from drag start if it has not run yet.
                    handler.removeCallbacksAndMessages(null);

                    if (deleteImage != null) {
                        deleteImage.startAnimation(slideOutAnimation);

                        // Dropped over the delete area at the top of the screen
                        if ((y - touchOffsetY - offset) < (navigationBarHeight + statusBarTop) && y > statusBarTop) {
                            if (shouldDelete(fromIndex, (T) dragAttr.getModel())) {

                                // The item first moves to the end of the list, so the others slide
                                // up to close the gap while it is still present.
                                moveItem(items.indexOf(dragAttr), items.size() - 1);

                                dragAttr.getView().getParent().requestLayout();
                                // After 300 ms, a little over the 250 ms slide, the controller
                                // removes the model and the subclass is told of the deletion.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        tableLayout.getController().removeItem((T) dragAttr.getModel());

                                        onDeleteStateChanged(true, fromIndex, (T) dragAttr.getModel());
                                    }
                                }, 300);
                                // Leaves the switch here, so a deleted item is neither shown again
                                // nor passed to the controller's moveItem.
                                break;
                            } else {
                                // A refused deletion falls through to the ordinary drop below.
                                onDeleteStateChanged(false, fromIndex, (T) dragAttr.getModel());
                            }
                        }
                    }

                    resetItemView(dragAttr.getView());
                    dragAttr.getView().setVisibility(View.VISIBLE);
                    dragAttr.getView().getParent().requestLayout();

                    // Equal indexes mean the item ended where it began, so nothing is committed.
                    if (fromIndex != toIndex) {
                        tableLayout.getController().moveItem(fromIndex, toIndex);
                        onItemMoved(fromIndex, toIndex);
                    }

                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragView.getParent() != null) {
                    // Update the position of the dragging view
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Keeps the grabbed point of the overlay under the finger.
                    layoutParams.x = x - touchOffsetX - offset;
                    layoutParams.y = y - touchOffsetY - offset;

                    windowManager.updateViewLayout(dragView, layoutParams);

                    if (!swapping) {
                        if (deleteImage != null) {
                            // Same top-edge test as on release, without the status bar check; the
                            // break leaves the order unchanged while the overlay is over the
                            // delete area.
                            if ((y - touchOffsetY - offset) < (navigationBarHeight + statusBarTop)) {
                                // Over the delete area: no reordering
                                deleteImage.setImageResource(R.drawable.app_drag_page_delete_btn_focus);
                                break;
                            } else {
                                deleteImage.setImageResource(R.drawable.app_drag_page_delete_btn_normal);
                            }
                        }

                        // Hit testing uses the overlay's centre, not the finger. With finger x
                        // 300, touchOffsetX 40 and a 200 px wide view, x becomes 260 + 100 = 360.
                        x = x - touchOffsetX;
                        x += dragAttr.getView().getWidth() / 2;
                        y = y - touchOffsetY;
                        y += dragAttr.getView().getHeight() / 2;
                        for (int i = 0; i < items.size(); i++) {
                            // The first non-ignored item whose containsPoint accepts the centre
                            // wins. If that is the dragged item itself, moveItem runs with equal
                            // indexes and the order stays the same.
                            if (items.get(i).isIgnored() == false && items.get(i).containsPoint(x, y)) {
                                swapping = true;
                                moveItem(items.indexOf(dragAttr), i);
                                // After the move the dragged item sits at index i, so a drop would
                                // commit it there.
                                toIndex = i;
                                swapping = false;
                                break;
                            }
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Default does nothing; deleted is false when shouldDelete refused a drop on the delete area.
     */
    protected void onDeleteStateChanged(boolean deleted, int fromIndex, T model) {

    }

    protected boolean shouldDelete(int fromIndex, T model) {
        // Returning false keeps every item, so a drop on the delete area acts as an ordinary drop.
        return false;
    }

    /**
     * Shifts every item between the two positions one slot toward fromPosition, gives the dragged
     * item the slot at toPosition, then reorders items to match and starts the slides.
     */
    private void moveItem(int fromPosition, int toPosition) {
        tempAttr = new ViewAttr<T>();
        tempAttr.setLeft(items.get(toPosition).getLeft());
        tempAttr.setTop(items.get(toPosition).getTop());
        tempAttr.setX(items.get(toPosition).getX());
        tempAttr.setY(items.get(toPosition).getY());

        if (fromPosition < toPosition) {
            // Walks downward so each item copies its lower neighbour's slot before that neighbour
            // is overwritten. From 1 to 3: item 3 takes slot 2, item 2 takes slot 1, and the
            // dragged item then takes the old slot 3 from tempAttr.
            for (int i = toPosition; i > fromPosition; i--) {
                animIndex = i;
                if (runningAnimators.get(items.get(i)) != null) {
                    runningAnimators.get(items.get(i)).cancel();
                }

                AnimatorPath path = new AnimatorPath();
                // -1 in both move fields means the item is at rest; otherwise the path starts
                // where its interrupted slide left it, so it does not jump back.
                if (items.get(i).getMoveLeft() == -1 && items.get(i).getMoveTop() == -1) {
                    path.moveTo(items.get(i).getLeft(), items.get(i).getTop());
                } else {
                    path.moveTo(items.get(i).getMoveLeft(), items.get(i).getMoveTop());
                }
                path.lineTo(items.get(i - 1).getLeft(), items.get(i - 1).getTop());

                // Animates the item's position property along the path over 250 ms; it is started
                // only at the end of moveItem.
                ObjectAnimator animator = ObjectAnimator.ofObject(items.get(i), "position",
                        new PathEvaluator(), path.getPoints().toArray());
                animator.setDuration(250);

                // The stored slot is updated at once, so later hit tests use the item's
                // destination rather than where it is drawn mid-slide.
                items.get(i).setLeft(items.get(i - 1).getLeft());
                items.get(i).setTop(items.get(i - 1).getTop());
                items.get(i).setX(items.get(i - 1).getX());
                items.get(i).setY(items.get(i - 1).getY());

                animator.addListener(new Animator.AnimatorListener() {

                    // After reorderItem this item sits one index lower, so the end handler looks
                    // it up at index - 1.
                    int index = animIndex;

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // Marks the item as at rest again and frees its entry in the animator map.
                        items.get(index - 1).setMoveLeft(-1);
                        items.get(index - 1).setMoveTop(-1);
                        runningAnimators.remove(items.get(index - 1));
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }
                });

                runningAnimators.put(items.get(i), animator);
            }
        } else if (fromPosition > toPosition) {
            // Walks upward so each item copies its upper neighbour's slot before that neighbour is
            // overwritten. From 3 to 1: item 1 takes slot 2, item 2 takes slot 3, and the dragged
            // item takes the old slot 1.
            for (int i = toPosition; i < fromPosition; i++) {
                animIndex = i;
                if (runningAnimators.get(items.get(i)) != null) {
                    runningAnimators.get(items.get(i)).cancel();
                }



                AnimatorPath path = new AnimatorPath();
                if (items.get(i).getMoveLeft() == -1 && items.get(i).getMoveTop() == -1) {
                    path.moveTo(items.get(i).getLeft(), items.get(i).getTop());
                } else {
                    path.moveTo(items.get(i).getMoveLeft(), items.get(i).getMoveTop());
                }
                path.lineTo(items.get(i + 1).getLeft(), items.get(i + 1).getTop());

                ObjectAnimator animator = ObjectAnimator.ofObject(items.get(i), "position",
                        new PathEvaluator(), path.getPoints().toArray());
                animator.setDuration(250);


                items.get(i).setLeft(items.get(i + 1).getLeft());
                items.get(i).setTop(items.get(i + 1).getTop());
                items.get(i).setX(items.get(i + 1).getX());
                items.get(i).setY(items.get(i + 1).getY());

                animator.addListener(new Animator.AnimatorListener() {

                    // After reorderItem this item sits one index higher, so the end handler looks
                    // it up at oldIndex + 1.
                    int oldIndex = animIndex;

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        items.get(oldIndex + 1).setMoveLeft(-1);
                        items.get(oldIndex + 1).setMoveTop(-1);
                        runningAnimators.remove(items.get(oldIndex + 1));
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }
                });
                runningAnimators.put(items.get(i), animator);
            }
        }

        // The dragged item takes the target slot saved before the loop overwrote it.
        dragAttr.setLeft(tempAttr.getLeft());
        dragAttr.setTop(tempAttr.getTop());
        dragAttr.setX(tempAttr.getX());
        dragAttr.setY(tempAttr.getY());

        // Runs after the geometry copies, because both loops read neighbours by their pre-move
        // indexes.
        reorderItem(fromPosition, toPosition);

        // Starts the animators created in this call; ones already running from earlier moves are
        // left alone.
        for (Map.Entry<ViewAttr<T>, Animator> item : runningAnimators.entrySet()) {
            if (item.getValue().isRunning() == false) {
                item.getValue().start();
            }
        }

    }

    private void reorderItem(int fromPosition, int toPosition) {
        // For [A, B, C, D] from 1 to 3, removing B gives [A, C, D] and inserting at 3 gives [A, C,
        // D, B].
        ViewAttr<T> item = items.get(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, item);
    }

    /**
     * Find the last table item that contains a specific location. The screen
     * position of every item is refreshed on the way.
     * 
     * @param canDrag
     *            skip ignored items
     * @param x
     * @param y
     */
    private ViewAttr<T> findItemAt(boolean canDrag, float x, float y) {
        ViewAttr<T> attr = null;
        int[] location = null;

        // Run through the items to check if we are intersecting anything
        for (int i = 0; i < items.size(); i++) {
            location = new int[2];
            ViewAttr<T> item = items.get(i);

            item.getView().getLocationOnScreen(location);
            // Every item's stored screen position is refreshed before the test, so containsPoint
            // sees where items are after scrolling.
            item.setX(location[0]);
            item.setY(location[1]);

            // This reads as (canDrag && ignored) || !contains, so ignored items are skipped only
            // when looking for a drag target.
            if (canDrag && item.isIgnored() || !item.containsPoint(x, y)) {
                continue;
            }
            // There is no break, so when several items contain the point the one latest in the
            // list wins; null means none contains it.
            attr = item;
        }

        return attr;
    }
}
