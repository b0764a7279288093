/*
 * Draws a column of section labels down the right edge of a ListView, and while the user drags it
 * shows the current section in a rounded bubble at the centre. The host view must pass its draw,
 * touch and size-change calls to draw, onTouchEvent and onSizeChanged. onSizeChanged must run
 * before either of the others, because it builds trackRect. Visibility is a state machine driven
 * by a Handler posting message 0: INVISIBLE fades the labels in, VISIBLE holds them, and FADING
 * waits FADE_TIMEOUT ms before fading them out to HIDDEN. Labels and positions come from the
 * list's adapter, and only when that adapter is a SectionIndexer.
 */
package abid.pricereminder.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class FastScroller {

    private static final int STATE_HIDDEN = 0;
    private static final int STATE_INVISIBLE = 1;
    private static final int STATE_VISIBLE = 2;
    private static final int STATE_FADING = 3;

    /**
     * Delay in milliseconds between entering FADING and the first fade-out step.
     */
    private static final int FADE_TIMEOUT = 3000;

    private static final int TRACK_WIDTH_DP = 26;
    /**
     * Height taken by each ListView header view; the track starts below all of them.
     */
    private static final int HEADER_HEIGHT_DP = 60;

    /**
     * Multiplied by scaledDensity in the constructor, so it scales with the user's font size
     * setting.
     */
    private static final int BUBBLE_TEXT_SIZE_DP = 50;

    private static final int SECTION_TEXT_SIZE_SP = 11;
    private static final int EDGE_MARGIN_DP = 0;
    private static final int BUBBLE_PADDING_DP = 0;
    private static final int BUBBLE_RADIUS_DP = 5;

    /**
     * One of the four STATE_ constants and changed only through setState, so the pending animation
     * message stays in step with it.
     */
    private int state = STATE_HIDDEN;
    private float density;
    private float scaledDensity;
    /**
     * Index into sections for the bubble; -1 means no bubble is drawn.
     */
    private int currentSection = -1;
    private Paint bubblePaint;
    private Paint textPaint;
    private boolean dragging = false;
    private RectF trackRect;
    private float trackWidth;
    private float edgeMargin;
    private float bubblePadding;
    private Typeface typeface;
    private int viewWidth, viewHeight;
    private ListView listView = null;
    private SectionIndexer indexer = null;
    private String[] sections = null;
    /**
     * Opacity of the label column, from 0 to 1. The bubble keeps its fixed paint alpha and does
     * not use this value.
     */
    private float overlayAlpha;
    /**
     * Each message moves the animation one step. The fade steps post the next message 10 ms later.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (state) {
                case STATE_INVISIBLE:
                    // Closes 20% of the gap to 1 on each step (0, 0.2, 0.36, 0.488, ...), so the
                    // value passes 0.9 on the 11th step.
                    overlayAlpha += (1 - overlayAlpha) * 0.2;
                    if (overlayAlpha > 0.9) {
                        overlayAlpha = 1;
                        setState(STATE_VISIBLE);
                    }
                    listView.invalidate();
                    // Also runs after the switch to VISIBLE. That extra message reaches the
                    // VISIBLE case and starts FADING, which is how the FADE_TIMEOUT hold begins
                    // after a fade-in.
                    scheduleAnimation(10);
                    break;

                case STATE_VISIBLE:
                    setState(STATE_FADING);
                    break;

                case STATE_FADING:
                    // Drops by 20% on each step (1, 0.8, 0.64, ...), so the value falls below 0.1
                    // on the 11th step. After HIDDEN, the message posted below matches no case,
                    // which ends the loop.
                    overlayAlpha -= overlayAlpha * 0.2;
                    if (overlayAlpha < 0.1) {
                        overlayAlpha = 0;
                        setState(STATE_HIDDEN);
                    }
                    listView.invalidate();
                    scheduleAnimation(10);
                    break;
            }
        }
    };

    public FastScroller(Context context, ListView listView) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        this.listView = listView;
        // Sections are read once from the adapter the list holds at this moment. Without an
        // indexer, sections stays null and draw shows nothing.
        setAdapter(this.listView.getAdapter());
        bubblePaint = new Paint();
        bubblePaint.setColor(Color.GRAY);
        bubblePaint.setAlpha(100);
        bubblePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(BUBBLE_TEXT_SIZE_DP * scaledDensity);

        trackWidth = TRACK_WIDTH_DP * density;
        edgeMargin = EDGE_MARGIN_DP * density;
        bubblePadding = BUBBLE_PADDING_DP * density;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
    }

    public void draw(Canvas canvas) {

        // Nothing is drawn while hidden or when there are no sections.
        if (state == STATE_HIDDEN || sections == null || sections.length <= 0) {
            return;
        }

        if (currentSection >= 0) {

            // Comment the following section if you don't want bubble section.

            float textWidth = textPaint.measureText(sections[currentSection]);
            // The bubble is square, with its side set to the text's line height plus padding, and
            // it sits at the centre of the view.
            float bubbleHeight = bubblePadding * 2 + textPaint.descent() - textPaint.ascent();
            RectF rect = new RectF(
                    (viewWidth - bubbleHeight) / 2, (viewHeight - bubbleHeight) / 2,
                    (viewWidth - bubbleHeight) / 2 + bubbleHeight, (viewHeight - bubbleHeight) / 2 + bubbleHeight);

            canvas.drawRoundRect(rect, BUBBLE_RADIUS_DP * density, BUBBLE_RADIUS_DP * density, bubblePaint);
            // Centres the label across the square; the -1 and +1 nudge it by one pixel.
            canvas.drawText(
                    sections[currentSection],
                    rect.left + (bubbleHeight - textWidth) / 2 - 1,
                    rect.top + bubblePadding - textPaint.ascent() + 1,
                    textPaint);

        }

        // A new paint is built on every frame so the label alpha follows overlayAlpha as it
        // animates.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (255 * overlayAlpha));
        paint.setAntiAlias(true);
        paint.setTextSize(SECTION_TEXT_SIZE_SP * scaledDensity);
        paint.setTypeface(typeface);

        // The track is split into equal slots, for example a 1000 px track with 26 sections gives
        // slots of about 38.5 px.
        float sectionHeight = (trackRect.height() - 2 * edgeMargin) / sections.length;
        float padding = (sectionHeight - (paint.descent() - paint.ascent())) / 2;

        // In landscape only every second label is drawn (indexes 0, 2, 4, ...) because the slots
        // are shorter. Slot positions stay the same.
        int increment = isLandscape() ? 2 : 1;

        for (int i = 0; i < sections.length; i += increment) {
            float paddingLeft = (trackWidth - paint.measureText(sections[i])) / 2;
            canvas.drawText(sections[i], paddingLeft + trackRect.left, trackRect.top + edgeMargin + sectionHeight * i + padding - paint.ascent(), paint);
        }
    }

    private boolean isLandscape() {
        return viewWidth > viewHeight;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A press counts only while the scroller is showing or fading in and lands in the
                // track. Going to VISIBLE cancels any pending fade.
                if (state != STATE_HIDDEN && isInTrack(event.getX(), event.getY())) {
                    setState(STATE_VISIBLE);
                    dragging = true;
                    currentSection = sectionForY(event.getY());
                    // Jumps the list to the first position of the touched section.
                    listView.setSelection(indexer.getPositionForSection(currentSection));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Clears the bubble when the finger lifts after a drag.
                    currentSection = -1;
                }
                if (state == STATE_VISIBLE) {
                    // Starts the FADE_TIMEOUT hold before the labels fade.
                    setState(STATE_FADING);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (isInTrack(event.getX(), event.getY())) {
                        currentSection = sectionForY(event.getY());
                        listView.setSelection(indexer.getPositionForSection(currentSection));
                    }
                    // Moves outside the track during a drag are still consumed, but they leave the
                    // section unchanged.
                    return true;
                }
                break;
        }
        // Returning false lets the ListView handle every event the scroller does not take.
        return false;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        // Each header view adds HEADER_HEIGHT_DP to the top offset, so two headers push the track
        // down by 120 dp.
        float headerHeight = listView.getHeaderViewsCount() > 0
                ? listView.getHeaderViewsCount() * (HEADER_HEIGHT_DP * density) : 0;

        trackRect = new RectF(
                w - edgeMargin - trackWidth, headerHeight + edgeMargin, w - edgeMargin, h - edgeMargin);
    }

    /**
     * Starts a fade-in from hidden. While fading, it restarts FADING, which resets alpha to 1 and
     * the FADE_TIMEOUT wait. INVISIBLE and VISIBLE are left as they are.
     */
    public void show() {
        if (state == STATE_HIDDEN) {
            setState(STATE_INVISIBLE);
        } else if (state == STATE_FADING) {
            setState(STATE_FADING);
        }
    }

    public void finishDrag() {
        if (state == STATE_VISIBLE) {
            setState(STATE_FADING);
        }
    }

    /**
     * An adapter that is not a SectionIndexer leaves the earlier indexer and sections in place.
     * The cast needs getSections to return a String array, or it throws ClassCastException.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            sections = (String[]) indexer.getSections();
        }
    }

    private void setState(int state) {
        // Values outside the four states are ignored.
        if (state < STATE_HIDDEN || state > STATE_FADING) return;
        this.state = state;
        switch (this.state) {
            case STATE_HIDDEN:
                // Hidden and visible are resting states, so any pending step is cancelled.
                animationHandler.removeMessages(0);
                break;

            case STATE_VISIBLE:
                animationHandler.removeMessages(0);
                break;

            case STATE_INVISIBLE:
                // The fade-in starts from fully transparent on the next message.
                overlayAlpha = 0;
                scheduleAnimation(0);
                break;

            case STATE_FADING:
                // Labels show at full alpha for FADE_TIMEOUT ms before the first fade step.
                overlayAlpha = 1;
                scheduleAnimation(FADE_TIMEOUT);
                break;
        }
    }

    /**
     * Only the track's left edge is checked on the x axis, so any touch to the right of it at a
     * height within the track counts.
     */
    private boolean isInTrack(float x, float y) {
        return (x >= trackRect.left) && (y >= trackRect.top) && (y <= (trackRect.top + trackRect.height()));
    }

    /**
     * Maps a touch height to a slot, clamped to the first and last sections. For a track at top 0
     * with no margin, height 1000 and 26 sections, y = 500 gives (int)(500 / 38.46) = 13.
     */
    private int sectionForY(float y) {
        int section;
        if (sections == null || sections.length == 0 || y < trackRect.top + edgeMargin) {
            section = 0;
        } else if (y >= trackRect.top + trackRect.height() - edgeMargin) {
            section = sections.length - 1;
        } else {
            section = (int) ((y - trackRect.top - edgeMargin) / ((trackRect.height() - 2 * edgeMargin) / sections.length));
        }
        return section;
    }

    /**
     * Clears any queued message first, so only one animation step is ever pending.
     */
    private void scheduleAnimation(long delay) {
        animationHandler.removeMessages(0);
        animationHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }
}
