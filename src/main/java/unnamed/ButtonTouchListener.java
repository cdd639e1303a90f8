package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Used for the negative and positive buttons. While touched, the background shows the press colour and goes back
 * on lift, if a back colour was given.
 */
final class ButtonTouchListener implements View.OnTouchListener {

    private long restoreColor;
    private int pressColor;

    ButtonTouchListener(long restore, int press) {
        restoreColor = restore;
        pressColor = press;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (restoreColor > -1)
                    view.setBackgroundColor(pressColor);
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_CANCEL isn't handled, so a gesture taken over by a parent can leave the
                // press colour showing.
                if (restoreColor > -1)
                    view.setBackgroundColor((int) restoreColor);
                break;
        }
        // Returns false, so the button's normal click handling still runs.
        return false;
    }
}
