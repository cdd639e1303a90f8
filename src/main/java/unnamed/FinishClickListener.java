/*
 * Click handler that closes the given NotifyClickAct by calling its finish() each time the
 * attached view is clicked.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.NotifyClickAct;

public final class FinishClickListener implements View.OnClickListener
{
    private NotifyClickAct activity;

    public FinishClickListener(NotifyClickAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
