package com.renbevia.renbevia.home.contacts;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.renbevia.R;

/**
 * A handle at the right edge that scrolls the list when dragged, and a bubble beside it with the
 * adapter's label ({@link BubbleTextGetter}) for the row the handle points at. The bubble is shown
 * only while dragging.
 */
public class FastScroller extends LinearLayout {

    private static final int HANDLE_WIDTH_DP = 8;
    private static final int HANDLE_HEIGHT_DP = 48;
    private static final int BUBBLE_SIZE_DP = 56;

    private final TextView mBubble;
    private final View mHandle;
    private RecyclerView mRecyclerView;
    private boolean mDragging;

    public FastScroller(final Context context) {
        this(context, null);
    }

    public FastScroller(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        final float density = getResources().getDisplayMetrics().density;

        mBubble = new TextView(context);
        mBubble.setGravity(Gravity.CENTER);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        mBubble.setBackgroundColor(getResources().getColor(R.color.primary_colour));
        // Invisible rather than gone, so the handle keeps its place at the edge.
        mBubble.setVisibility(INVISIBLE);
        final int bubbleSize = (int) (BUBBLE_SIZE_DP * density);
        addView(mBubble, new LayoutParams(bubbleSize, bubbleSize));

        mHandle = new View(context);
        mHandle.setBackgroundColor(Color.GRAY);
        final LayoutParams handleParams = new LayoutParams((int) (HANDLE_WIDTH_DP * density), (int) (HANDLE_HEIGHT_DP * density));
        handleParams.leftMargin = (int) (HANDLE_WIDTH_DP * density);
        addView(mHandle, handleParams);
    }

    /**
     * The handle follows the list's scrolling from then on.
     */
    public void setRecyclerView(final RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView view, final int dx, final int dy) {
                // While dragging, the handle is placed by the finger instead.
                if (mDragging) {
                    return;
                }
                final int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
                moveHandle(range > 0 ? view.computeVerticalScrollOffset() / (float) range : 0f);
            }
        });
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the handle's column starts a drag; touches left of it go on to the list.
                if (mRecyclerView == null || event.getX() < mHandle.getX()) {
                    return false;
                }
                mDragging = true;
                mBubble.setVisibility(VISIBLE);
                setPositionFromFraction(event.getY() / getHeight());
                return true;
            case MotionEvent.ACTION_MOVE:
                setPositionFromFraction(event.getY() / getHeight());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mBubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the handle to the fraction (0 top, 1 bottom) of this view's height and scrolls the list
     * to the row at the same fraction of its rows.
     */
    private void setPositionFromFraction(final float fraction) {
        final float clamped = Math.max(0f, Math.min(1f, fraction));
        moveHandle(clamped);

        final RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        final int count = adapter != null ? adapter.getItemCount() : 0;
        if (count == 0) {
            return;
        }
        final int position = Math.min((int) (clamped * count), count - 1);

        // Puts the row at the top, as the handle's place says.
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        mBubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
    }

    /**
     * The bubble is centred on the handle and kept inside this view.
     */
    private void moveHandle(final float fraction) {
        final int height = getHeight();
        final float handleY = fraction * (height - mHandle.getHeight());
        mHandle.setY(handleY);

        final float bubbleY = handleY + (mHandle.getHeight() - mBubble.getHeight()) / 2f;
        mBubble.setY(Math.max(0f, Math.min(bubbleY, height - mBubble.getHeight())));
    }
}
