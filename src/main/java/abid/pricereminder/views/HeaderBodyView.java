package abid.pricereminder.views;

import abid.pricereminder.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One step of a form: a header with the step's title and a done mark, above a body view that the
 * caller supplies. Once the step is complete the mark shows and the body is hidden.
 */
public class HeaderBodyView extends LinearLayout {

    private final TextView titleView;

    private final TextView completeView;

    private final FrameLayout bodyContainer;

    public HeaderBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the header sits above the body.
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Width 0 with weight 1 gives the title all the space left after the done mark, which
        // pushes the mark to the right edge.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        completeView = new TextView(context);
        completeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        completeView.setText(R.string.header_body_complete);
        // Hidden until setComplete(true).
        completeView.setVisibility(View.GONE);
        header.addView(completeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        bodyContainer = new FrameLayout(context);
        // The body lives in its own container so setBody can swap it without touching the header.
        addView(bodyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    /**
     * Replaces the previous body, if any, with this view.
     */
    public void setBody(View body) {
        bodyContainer.removeAllViews();
        bodyContainer.addView(body);
    }

    public void setComplete(boolean complete) {
        completeView.setVisibility(complete ? View.VISIBLE : View.GONE);
        // The mark and the body always show opposite states; GONE also frees the hidden one's
        // space.
        bodyContainer.setVisibility(complete ? View.GONE : View.VISIBLE);
    }
}
