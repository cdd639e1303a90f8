/*
 * Builds its window in code as a horizontal row of two buttons, keeping the notification id taken
 * from the intent in notificationId.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import unnamed.NotificationCancelClickListener;
import unnamed.FinishClickListener;

/**
 * Shown when a download notification is tapped: Cancel stops the download, Close leaves it
 * running. The intent's action is the notification id.
 */
public class NotifyClickAct extends Activity
{
	public int notificationId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The intent action must be a decimal integer string; anything else makes parseInt throw
		// NumberFormatException.
		notificationId = Integer.parseInt(getIntent().getAction());
		setTitle("Downloading...");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new NotificationCancelClickListener(this));
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new FinishClickListener(this));
		// Width 0 with weight 1 on both buttons splits the row into two equal halves.
		layout.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		setContentView(layout);
	}
}
