/*
 * Runs a blocking file download on its own thread and reports a number to the file callback. On
 * success it is the count from downloadFile; on an exception it is -1 if cancelFlag is 1, and 0
 * otherwise.
 */
package unnamed;

import android.util.Log;

final class FileDownloadTask implements Runnable
{
	private NetTransport client;
	private String filePath;
	private NetTransport owner;
	
	
	public FileDownloadTask(NetTransport owner, NetTransport client, String path)
	{
		this.owner = owner;
		this.client = client;
		filePath = path;
	}

	
	@Override
	public final void run()
	{
		try
		{
			int fileLen = client.downloadFile(filePath, null);
			if ((fileLen == 0) && (DebugFlags.enabled)) {
				Log.d(NetTransport.logTag, "Zero bytes read");
			}
			if (owner.fileCallback != null) {
				owner.eventSink.OnEvent(owner.fileCallback + "(" + fileLen + ")");
			}
		}
		catch(Exception ex)
		{
			Log.e(NetTransport.logTag, "File download failed: ", ex);
			if (owner.fileCallback != null) {
				if (owner.cancelFlag == 1) {
					owner.eventSink.OnEvent(owner.fileCallback + "(-1)");
				} else {
					owner.eventSink.OnEvent(owner.fileCallback + "(0)");
				}
			}
		}
		
	}
}
