package abid.pricereminder.views;

import abid.pricereminder.adapter.FastScroller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with the alphabet track of FastScroller in place of the platform fast scroller. The
 * track is shown while the user scrolls or flings the list.
 */
public class IndexableListView extends ListView {

    private FastScroller scroller;

    private GestureDetector gestureDetector;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the FastScroller on; the platform fast scroller stays off. It runs before setAdapter,
     * which then hands the adapter to the scroller, and before layout, which places the track.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // A second call keeps the same scroller. Passing false leaves an existing one in place,
        // and super is never called, so the platform fast scroller never turns on.
        if (enabled && scroller == null) {
            scroller = new FastScroller(getContext(), this);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list gets the adapter before the scroller does.
        super.setAdapter(adapter);
        if (scroller != null) {
            scroller.setAdapter(adapter);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing the track after super puts it on top of the rows.
        super.draw(canvas);
        if (scroller != null) {
            scroller.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the track takes are consumed here and never reach the list's own scrolling.
        if (scroller != null && scroller.onTouchEvent(event)) {
            return true;
        }

        // Built on the first touch and reused afterwards.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    showScroller();
                    // Returning false leaves scrolling itself to super below.
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    showScroller();
                    return false;
                }
            });
        }
        // The detector only watches; its result is ignored, so every event still reaches super.
        gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scroller != null) {
            // The scroller places its track for the new size.
            scroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private void showScroller() {
        if (scroller != null) {
            scroller.show();
        }
    }
}
