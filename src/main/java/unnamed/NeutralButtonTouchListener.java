/*
 * Touch listener for the neutral dialog button: shows pressColor on touch-down and restores
 * restoreColor on lift.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class NeutralButtonTouchListener implements View.OnTouchListener {

    /**
     * A restoreColor below zero turns both changes off; otherwise it is narrowed to an int color.
     */
    private long restoreColor;
    private int pressColor;

    NeutralButtonTouchListener(long restore, int press) {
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
                if (restoreColor > -1)
                    view.setBackgroundColor((int) restoreColor);
                break;
        }
        // Returning false leaves the event unconsumed, so the button still handles its click.
        return false;
    }
}
