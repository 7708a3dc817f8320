/*
 * Shows an adapter's views in one horizontal row that the user drags or flings. A GestureDetector
 * turns touches into changes of offset, or starts a fling on the Scroller, then requests layout.
 * onLayout reads the scroller, clamps offset at both ends of the row, drops children that have
 * left the visible window, asks the adapter for those entering it, and positions them relative to
 * offset. While a fling is running, each layout posts another requestLayout, which keeps the fling
 * moving.
 */
package com.telrotec.MVP;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * AdapterView that lays its adapter's views out in one row, scrolled sideways by drag and fling.
 * Only the views in sight are children: a position is asked of the adapter each time it comes into
 * view, and a view is dropped once it leaves.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter adapter;
	private int firstPosition = 0;	// adapter position of the leftmost child
	private int firstLeft = 0;		// left edge of the leftmost child along the row
	private int offset = 0;			// how far the row is scrolled
	/**
	 * Set once a gesture moves farther sideways than up or down, and cleared at each ACTION_DOWN;
	 * while it is set, the list takes the touches from its children.
	 */
	private boolean dragging;
	private Scroller scroller;
	private GestureDetector gestures;

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// A new touch stops a running fling where it is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// Compares the total movement since the down event; once the gesture is sideways,
				// dragging stays set until the next down.
				if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY()))
					dragging = true;
				if (dragging) {
					// distanceX is positive when the finger moves left, so offset grows and the
					// row moves left.
					offset += (int) distanceX;
					requestLayout();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// Flings from the current offset with the velocity negated; the right end has no
				// bound here and is clamped in onLayout instead.
				scroller.fling(offset, 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
				requestLayout();
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		this.adapter = adapter;
		removeAllViewsInLayout();
		// A new adapter starts again at its first position, unscrolled.
		firstPosition = firstLeft = offset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			dragging = false;
		gestures.onTouchEvent(ev);
		// Children get taps until a sideways drag starts; from then on the events go to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		gestures.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null)
			return;
		if (scroller.computeScrollOffset())
			offset = scroller.getCurrX();
		// The row cannot scroll past its left end.
		offset = Math.max(0, offset);
		int width = getWidth();

		// Drop the views that have left the view, then add those coming into it
		while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= offset) {
			// Example: the first child is 300 wide at firstLeft 0 and offset is 350. Since 0 + 300
			// <= 350, it is dropped, leaving firstLeft at 300 and firstPosition at 1.
			firstLeft += getChildAt(0).getMeasuredWidth();
			removeViewInLayout(getChildAt(0));
			firstPosition++;
		}
		// Drops the last child while its left edge (rowRight minus its width) is at or past the
		// window's right edge.
		while (getChildCount() > 0 && rowRight() - getChildAt(getChildCount() - 1).getMeasuredWidth() >= offset + width)
			removeViewInLayout(getChildAt(getChildCount() - 1));
		// Appends adapter views until the row reaches the window's right edge or the adapter runs
		// out.
		while (firstPosition + getChildCount() < adapter.getCount() && rowRight() < offset + width)
			addAndMeasure(firstPosition + getChildCount(), -1);
		// The row ends with the last view's right edge
		if (firstPosition + getChildCount() == adapter.getCount() && rowRight() < offset + width) {
			// Example: rowRight 900 and width 480 give an offset of 420; a row narrower than the
			// view gives 0. The fling is stopped here.
			offset = Math.max(0, rowRight() - width);
			scroller.forceFinished(true);
		}
		// When the row has moved back right, earlier positions are inserted at index 0 and
		// firstLeft moves left by each one's width.
		while (firstPosition > 0 && firstLeft > offset) {
			firstPosition--;
			firstLeft -= addAndMeasure(firstPosition, 0).getMeasuredWidth();
		}

		// Children are placed edge to edge, starting where the first one falls inside the view.
		int childLeft = firstLeft - offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		// While the scroller is still running, a posted layout moves the fling on.
		if (!scroller.isFinished())
			post(new Runnable()
			{
				public void run()
				{
					requestLayout();
				}
			});
	}

	/**
	 * The right edge of the row is firstLeft plus the sum of the children's measured widths.
	 */
	private int rowRight()
	{
		int right = firstLeft;
		for (int i = 0; i < getChildCount(); i++)
			right += getChildAt(i).getMeasuredWidth();
		return right;
	}

	private View addAndMeasure(int position, int index)
	{
		// No convert view is passed, so the adapter builds a new view each time a position comes
		// into sight.
		View child = adapter.getView(position, null, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(child, index, params, true);
		// Width is measured against the list's exact width, so wrap_content allows at most that
		// width; height is limited to the list's height.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST), 0, params.height));
		return child;
	}
}
