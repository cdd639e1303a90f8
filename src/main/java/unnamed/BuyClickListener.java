package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrino.ioioscript.IOIOScript;

/** Buy button of the unlicensed dialog: opens the app's store page and closes the app. */
public final class BuyClickListener implements DialogInterface.OnClickListener {
    private IOIOScript script;

    public BuyClickListener(IOIOScript script) {
        this.script = script;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The market: URI opens the store page of this app's package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.script.getPackageName()));
        // finish right after starting the store keeps the app from returning to the dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.script.startActivity(intent);
        this.script.finish();
    }
}
