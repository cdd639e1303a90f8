/*
 * Runnable that builds and shows a non-cancelable alert for the script host, then restyles it from
 * the shared default theme held on ChromeClient. Options are matched by substring: "nodim",
 * "nofocus" and "old" change window flags and padding, and "exit" is read by DialogExitListener
 * when the single button is pressed. It must run on the UI thread, and the platform views it
 * restyles are looked up by resource name after the dialog is shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IOIOScript;

public final class StyledDialogTask implements Runnable {
    private String message;
    /**
     * Matched with contains, so one string may carry several flags, e.g. "exit,nodim".
     */
    final String options;
    /**
     * A nonzero gravity places the dialog itself; zero defers to the position stored in the theme.
     */
    private int gravity;
    final IOIOScript script;
    private String title;

    public StyledDialogTask(IOIOScript script, String title, String message, String options, int gravity) {
        this.script = script;
        this.title = title;
        this.message = message;
        this.options = options;
        this.gravity = gravity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any loading dialog is dismissed first so it does not stay on screen along with the
        // alert.
        if (this.script.loadingDialog != null) {
            this.script.loadingDialog.dismiss();
        }
        AlertDialog.Builder b = new AlertDialog.Builder(this.script.chromeClient.context, R.style.AlertDialog);
        b.setTitle(this.title);
        b.setMessage(this.message);
        b.setCancelable(false);
        // A custom OK label, when set, takes precedence over the default label.
        String btnLabel = ChromeClient.customOkLabel != null ? ChromeClient.customOkLabel : ChromeClient.okLabel;
        b.setPositiveButton(btnLabel, new DialogExitListener(this));
        AlertDialog dialog = b.create();
        boolean applyDim = ChromeClient.defaultTheme.dimBehind;
        // Dimming is removed if either the option asks for it or the theme turns it off.
        if (this.options.contains("nodim") || !applyDim) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // With FLAG_NOT_FOCUSABLE the dialog window does not take key input focus.
        if (this.options.contains("nofocus")) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Shown before restyling, since the findViewById lookups below need the dialog's content
        // views to exist.
        dialog.show();
        if (this.gravity != 0) {
            // The explicit gravity is applied with zero offsets.
            DialogStyler.applyDialogPosition(dialog, this.script.appContext, this.gravity, 0, 0, 0);
        } else {
            DialogPosition pos = ChromeClient.defaultTheme.position;
            if (pos != null) {
                DialogStyler.applyDialogPosition(dialog, this.script.appContext, pos.gravity, pos.x, pos.y, pos.z);
            }
        }
        // Theme colors are longs with -1 meaning unset, so full ARGB values stay positive:
        // 0xFF202020 (4280295456) passes the check and casts to int -14671840, the same ARGB bits.
        long titleColorValue = ChromeClient.defaultTheme.titleColor;
        if (this.title != null) {
            // The title view is found by its platform resource name; a null title skips all title
            // styling.
            TextView titleView = (TextView) dialog.findViewById(this.script.appContext.getResources().getIdentifier("android:id/alertTitle", null, null));
            if (titleColorValue > -1) {
                titleView.setTextColor((int) titleColorValue);
            }
            // Title font size and its unit both come from the theme.
            IOIOScript.setTextSizeUnit(titleView, ChromeClient.defaultTheme.titleFontSize, ChromeClient.defaultTheme.titleFontSizeUnits);
        }
        long dividerColorValue = ChromeClient.defaultTheme.dividerColor;
        // The divider is recolored only when a color is set and there is a title.
        if (dividerColorValue > -1 && this.title != null) {
            View divider = dialog.findViewById(this.script.appContext.getResources().getIdentifier("android:id/titleDivider", null, null));
            divider.setBackgroundColor((int) dividerColorValue);
        }
        // The "old" option keeps the platform's default padding.
        if (this.title != null && !this.options.contains("old")) {
            DialogStyler.applyDialogPadding(dialog, this.script.appContext, ChromeClient.defaultTheme.paddingHorizontal, ChromeClient.defaultTheme.paddingVertical);
        }
        // A theme background image takes precedence over the background color. Any exception while
        // applying it is swallowed, leaving the dialog shown with whatever styling was already
        // applied.
        if (ChromeClient.defaultTheme.backgroundImage != null) {
            try {
                if (this.title != null) {
                    // The top panel is styled only when there is a title.
                    LinearLayout topPanel = (LinearLayout) dialog.findViewById(this.script.appContext.getResources().getIdentifier("topPanel", "id", "android"));
                    DialogStyler.setViewBackground(this.script.appContext, topPanel, ChromeClient.defaultTheme.backgroundImage, ChromeClient.defaultTheme.backgroundStyle);
                }
                LinearLayout contentPanel = (LinearLayout) dialog.findViewById(this.script.appContext.getResources().getIdentifier("contentPanel", "id", "android"));
                DialogStyler.setViewBackground(this.script.appContext, contentPanel, ChromeClient.defaultTheme.backgroundImage, ChromeClient.defaultTheme.backgroundStyle);
                LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(this.script.appContext.getResources().getIdentifier("buttonPanel", "id", "android"));
                DialogStyler.setViewBackground(this.script.appContext, buttonPanel, ChromeClient.defaultTheme.backgroundImage, ChromeClient.defaultTheme.backgroundStyle);
            } catch (Exception e) {
            }
        } else {
            long bgColorValue = ChromeClient.defaultTheme.backgroundColor;
            if (bgColorValue > -1) {
                // The window gets a rounded background, with the theme's corner radius converted
                // from dip to pixels. The panels are filled with the same flat color, so the
                // dialog shows one color throughout.
                Drawable bg = AppUtils.createBackground((int) bgColorValue, AppUtils.dipToPixels(ChromeClient.defaultTheme.cornerRadius, this.script.appContext));
                dialog.getWindow().setBackgroundDrawable(bg);
                if (this.title != null) {
                    LinearLayout topPanel2 = (LinearLayout) dialog.findViewById(this.script.appContext.getResources().getIdentifier("topPanel", "id", "android"));
                    topPanel2.setBackgroundDrawable(new ColorDrawable((int) bgColorValue));
                }
                LinearLayout contentPanel2 = (LinearLayout) dialog.findViewById(this.script.appContext.getResources().getIdentifier("contentPanel", "id", "android"));
                contentPanel2.setBackgroundDrawable(new ColorDrawable((int) bgColorValue));
                LinearLayout buttonPanel2 = (LinearLayout) dialog.findViewById(this.script.appContext.getResources().getIdentifier("buttonPanel", "id", "android"));
                buttonPanel2.setBackgroundDrawable(new ColorDrawable((int) bgColorValue));
            }
        }
        long messageColorVal = ChromeClient.defaultTheme.messageColor;
        if (messageColorVal > -1) {
            // android.R.id.message is the alert's standard message view.
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setTextColor((int) messageColorVal);
        }
        long btnBgColor = ChromeClient.defaultTheme.buttonBackgroundColor;
        long btnTextColor = ChromeClient.defaultTheme.buttonTextColor;
        // Buttons are restyled when either color is set; the styler receives both values,
        // including -1 for an unset one.
        if (btnBgColor > -1 || btnTextColor > -1) {
            DialogStyler.setButtonColors(dialog, btnBgColor, btnTextColor);
        }
        float tHeight = ChromeClient.defaultTheme.titleHeight;
        String tHeightUnits = ChromeClient.defaultTheme.titleHeightUnits;
        // A title height of -1 means unset. Otherwise the title bar gets 10dip side margins and a
        // height converted from the theme's units.
        if (tHeight > -1.0f) {
            LinearLayout titleBar = (LinearLayout) dialog.findViewById(this.script.appContext.getResources().getIdentifier("title_template", "id", "android"));
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            p.setMargins((int) AppUtils.toPixels(this.script.appContext, 10.0f, "dip"), 0, (int) AppUtils.toPixels(this.script.appContext, 10.0f, "dip"), 0);
            p.height = (int) AppUtils.toPixels(this.script.appContext, tHeight, tHeightUnits);
            titleBar.setLayoutParams(p);
        }
    }
}
