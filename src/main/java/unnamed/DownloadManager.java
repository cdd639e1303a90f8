package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.Locale;

/**
 * The download manager.
 * 
 */
public final class DownloadManager implements IBase {

	static String LOG_TAG = "Nxt";

    public String sessionId;

	boolean finished = false;

	boolean dialogEnabled = true;
	
	private Context context;

	IEvent callback;

	ProgressDialog progressDialog;
	/**
	 * The progress fields are volatile because the download task writes them from its worker
	 * thread while other threads read them.
	 */
	volatile int stage = 0;

	volatile int stageCount = 1;
	volatile long bytesDone = 0;
	volatile int totalBytes = 0;
	String options;
	String downloadCallback;
	String completeCallback;
    String cancelCallback;
    String errorCallback;

	/**
	 * Constructor.
	 * 
	 * @param context - Context used for the progress dialog.
	 */
	public DownloadManager(final Context context, final IEvent cb, String tmpOpt) {
		this.context = context;
		callback = cb;

        //Merge the passed options with the theme defaults
		if (ChromeClient.defaultTheme.theme != null) {
			// Theme defaults are appended after the caller's options, so a flag such as "nodialog"
			// from either source takes effect.
			tmpOpt += "," + ChromeClient.defaultTheme.theme;
		}
		// Options are lower-cased once here, so all later checks match any case.
		options = tmpOpt.toLowerCase(Locale.ROOT);

		if (options.contains("nodialog"))
			dialogEnabled = false;

		if (dialogEnabled)
		{
			if (options.contains("light"))
				progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
			else
				progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Downloading...");
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			// "nocancel" leaves the dialog's default cancelable setting in place; outside touches
			// never cancel it.
			if (!options.contains("nocancel"))
				progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

    @Override
    public final void SetId(String id) {
        sessionId = id;
    }

	/**
	 * Set the callback fired as each file is downloaded.
	 */
	public final void setOnDownload(final String value) {
		downloadCallback = value;
	}
	
	/**
	 * Start download.
	 */	
	public final void startDownload(String urls, String folder, String fileName, String headers) {
		finished = false; 
		
		DownloadTask dTask = new DownloadTask(this, context); 
		// The cancel listener is set only after execute, so the dialog cancels this particular
		// task.
		dTask.execute(urls, folder, fileName, headers);
		
		if (dialogEnabled) {
			// cancel the download task when the dialog is cancelled
			progressDialog.setOnCancelListener(new CancelDownloadListener(this, dTask));
		}
	}

	/**
	 * Check if the download is finished.
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Get the download progress.
	 * @return Download progress.
	 */
	public final float getProgress() {
		// Gives 0 to 1, e.g. 512 of 2048 bytes is 0.25. While totalBytes is still 0 the result is
		// NaN or Infinity.
		return ((float) bytesDone / (float)totalBytes);
	}

	/**
	 * Set the callback fired when all files are done.
	 */
	public final void setOnComplete(final String value) {
		completeCallback = value;
	}

    public final float getTotalBytes() {
        return totalBytes;
    }

    // Callback fired on cancel.
    public final void setOnCancel(String value) {
        cancelCallback = value;
    }

    // Callback fired on error.
    public final void setOnError(String value) { errorCallback = value; }
}
