/*
 * Builds a dialog with an indeterminate spinner and an optional message in one horizontal row,
 * then shows it at once. The lowercased appearance keywords and the DialogSettings colours control
 * dimming, touch modality, tinting and background. Cancellation is always turned off, the window
 * is made non-focusable, and the dialog is returned already showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

public final class LoadingDialog extends Dialog {
	 private LoadingDialog(Context context, int statusStyle) {
		 super(context,R.style.NewDialog);
	 }

	 public static LoadingDialog create(Context ctx,
			 							CharSequence title,
			 							CharSequence message,
			 							boolean isCancelable,
			 							DialogInterface.OnCancelListener cancelListener,
			 							String appearance,
			 							DialogSettings settings)
	 {
		 // Lowercasing makes the "nodim" and "notouchmodal" substring checks case-insensitive; a
		 // null appearance throws here.
		 appearance=appearance.toLowerCase(Locale.ROOT);
		 final LoadingDialog dialog=new LoadingDialog(ctx,R.style.NewDialog);
		 
		 dialog.setTitle(title);
		 
		 // Loading dialog cannot be cancelled
		 dialog.setCancelable(false);
		 dialog.setOnCancelListener(null);

		 LinearLayout layout=new LinearLayout(ctx);
		 layout.setOrientation(LinearLayout.HORIZONTAL);
		 layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		 layout.setGravity(Gravity.CENTER_VERTICAL);
		 // The padding is 16 dip converted to pixels. If that gives 32 px, three sides get 16, and
		 // the right side gets the full 32 only when a message follows the spinner.
		 int padding=(int)(AppUtils.toPixels(ctx,16,"dip"));
		 
		 layout.setPadding(padding/2,padding/2,(message.length()>0?padding:padding/2),padding/2);
		 
		 ProgressBar progressBar=new ProgressBar(ctx);
		 layout.addView(progressBar);
		 
		 // A negative text colour means no tint is applied.
		 if (settings.textColor>-1) progressBar.getIndeterminateDrawable().setColorFilter((int)settings.textColor, PorterDuff.Mode.MULTIPLY);
		 
		 if (message.length()>0) {
			 TextView textView=new TextView(ctx);
			 textView.setText(message);
			 layout.addView(textView);
			 
			 if (settings.textColor>-1) textView.setTextColor((int)settings.textColor);
		 }
		 dialog.addContentView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		 
		 // Don't dim the display behind the dialog unless dimming is wanted
		 boolean dimBehind=settings.dimBehind;
		 // Dimming is removed when "nodim" appears or settings.dimBehind is false, so both must
		 // allow dimming before the screen behind darkens.
		 if (appearance.contains("nodim")||!dimBehind) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		 // Make the dialog touch modal unless "notouchmodal" is given
		 if (!appearance.contains("notouchmodal")) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		 // Set dialog background color
		 if (settings.backgroundColor>-1&&message.length()>0) {
			 // The background is replaced only when there is a message and a non-negative colour;
			 // a dialog with only a spinner keeps the NewDialog style's background.
			 dialog.getWindow().setBackgroundDrawable(new ColorDrawable((int)settings.backgroundColor));
		 }
		 
		 // Keep the dialog from taking focus
		 dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		 
		 dialog.show();
		 
		 return dialog;
	  }
}
