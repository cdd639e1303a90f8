package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task that downloads one or more files from a comma separated list of source URLs.
 * 
 * If the download involves multiple files then each file download is fired sequentially from the
 * {@link #doInBackground(String...)} routine. The download progress is sent back via
 * {@link #publishProgress} which then triggers the {@link #onProgressUpdate(Integer...)} callback on
 * the main UI thread.
 */
final class DownloadTask extends AsyncTask<String, Integer, String>
{
    /**
     * The download manager is shared state: this task writes totalBytes, bytesDone, stage,
     * stageCount and finished on it, and reads its callbacks and dialog settings.
     */
    private DownloadManager downloader;
    private Context context;

    /**
     * Constructor
     * @param downloader Download manager which calls this task
     * @param ctx Context of the parent activity
     */
    public DownloadTask(DownloadManager downloader,Context ctx)
    {
        this.downloader=downloader;
        this.context=ctx;
    }

    /**
     * Downloads the requested URI into the given target path
     * @param url URI of the data web URI
     * @param target Target path on the local file system 
     * @param requestHeaders Optional custom request headers as name=value pairs separated by |
     * @return null on success or cancel, otherwise an error string is returned
     */
    private String downloadFile(String url, String target, String requestHeaders)
    {
        HttpURLConnection connection = null;
        String result=null;
        InputStream input=null;
        OutputStream output=null;

        try
        {
            // Escape characters such as white spaces while keeping the URL delimiters intact.
            url=Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
            if(DebugFlags.enabled)Log.d(DownloadManager.LOG_TAG, "encoded url:"+url);
            URL serverURL = new URL(url);
            
            // Open a connection to that URL.
            connection =(HttpURLConnection) serverURL.openConnection();
            
            // set the charset here
            connection.setRequestProperty("charset", "utf-8");

            // Set custom headers. Expect a single string with headers separated via |
            if (requestHeaders != null && requestHeaders.length() > 0) 
            {
                // split takes a regex, so the pipe must be escaped. A header without '=' gives a
                // one-element array, and the resulting exception is returned as the error string
                // by the catch below.
                String[] headers = requestHeaders.split("\\|");
                for (int i = 0; i < headers.length; i++) 
                {
                    // Each header is given as name=value
                    String[] nameAndValue = headers[i].split("=", 2);
                    // The split limit of 2 keeps later '=' signs in the value, e.g. "a=b=c" gives
                    // name "a" and value "b=c".
                    connection.setRequestProperty(nameAndValue[0], nameAndValue[1]);
                }
            }

            connection.connect();

            // Ensure 200=OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                // The error text is the status code followed by the message, e.g. "404 Not Found".
                result = connection.getResponseCode() + " "
                        + connection.getResponseMessage();
                if (DebugFlags.enabled) Log.d(DownloadManager.LOG_TAG, result);
                // Fail, return.
                return result;
            }

            // Get the file size to calculate %
            downloader.totalBytes=connection.getContentLength();

            // download the file
            input = connection.getInputStream();            
            // FileOutputStream replaces any existing file at the target path.
            output = new FileOutputStream(target);
            byte data[] = new byte[4096];
            int count;
            // This is reset for each file, so bytesDone and totalBytes always describe only the
            // current file.
            downloader.bytesDone=0;
            while ((count = input.read(data)) != -1)
            {
                // check for cancel. close the input and delete the partial file.
                if (isCancelled())
                {
                    input.close();
                    
                    if(DebugFlags.enabled)Log.d(DownloadManager.LOG_TAG,"  Download cancelled. Deleting "+target);
                    // delete the partial file
                    AppUtils.deleteFile(target, "");
                    
                    // The cancel callback receives the target path wrapped in escaped quotes so
                    // that it arrives as a string.
                    if(downloader.cancelCallback!=null)
                    {
                        // send result back as a callback, the argument "\\\"" causes the text to be sent back as a string
                        downloader.callback.OnEvent(downloader.sessionId,downloader.cancelCallback,"\\\""+target+"\\\"");
                    }
                    // return request cancelled
                    return null;
                }
                downloader.bytesDone += count;
                // getContentLength is -1 when the size is unknown, and then no progress is
                // published. For example, with stage 1 of stageCount 4 and 50 of 200 bytes done,
                // the result is 25 + 5000/800 = 25 + 6 = 31.
                if(downloader.totalBytes>0)
                {
                    // Overall progress: the finished files plus the share of the current file
                    publishProgress((int) (downloader.stage*100/ downloader.stageCount + ((downloader.bytesDone *100)/ (downloader.totalBytes *downloader.stageCount))));
                }
                output.write(data, 0, count);
            }
            
            // notify that this file has been downloaded completely
            if(downloader.downloadCallback!=null)
            {
                // send result back as a callback, the argument "\\\"" causes the text to be sent back as a string
                downloader.callback.OnEvent(downloader.sessionId,downloader.downloadCallback,"\\\""+target+"\\\"");
            }
        } 
        catch (Exception e)
        {
            // Any exception, including a malformed URL or an I/O failure, becomes the returned
            // error string.
            if(DebugFlags.enabled)Log.d(DownloadManager.LOG_TAG,"Download exception: "+e.toString());
            result=e.toString();
        } 
        finally 
        {
            // Runs on every path, including the early returns for a non-200 status and for a
            // cancel.
            try 
            {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } 
            catch (IOException e) 
            {
                // errors while closing are ignored
            }
            
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }


    /**
     * Downloads all the media files using {@link #downloadFile(String, String, String)} and also handles
     * multiple downloads. This runs on a background thread
     * @see AsyncTask
     */
    private String downloadAll(String...params)
    {
        int i;
        // Expects at least four params: comma-separated URLs, target folder, fixed name and
        // request headers.
        String[] src = params[0].split(",");
        String path = params[1]+"/";
        String fixedName=params[2];
        String requestHeaders=params[3];
        // stage and stageCount split 100% evenly across the files for the overall percentage.
        downloader.stageCount=src.length;
        downloader.stage=0;
        for(i=0;i<src.length;i++)
        {
            String source=src[i].trim();
            if(DebugFlags.enabled)Log.d(DownloadManager.LOG_TAG,"  Downloading "+source);
            String targetName=path;
            // Pick the target file name. For an instance if the source URL is http://host.example/x/b.jpg
            // then the target file will be this : path+"b.jpg"
            targetName+=source.substring(source.lastIndexOf("/")+1);
            // If a fixed name is given, then use that. If there are multiple files then each file
            // is named using its serial number instead.
            if(fixedName!=null && fixedName.length()>0)
            {
                // For example, three sources with a fixed name are saved as "0", "1" and "2" in
                // the folder, without an extension.
                targetName=path+(src.length>1?i:fixedName);
            }
            // downloadFile returns null both on success and on cancel, so the cancel must be
            // checked separately here.
            String result=downloadFile(source, targetName,requestHeaders);
            // check for cancel
            if(isCancelled())
            {
                return null;
            }
            // a failed file ends the download with its error
            if(result!=null) return result;
            // stage only advances after a file downloads successfully.
            downloader.stage++;
        }
        // finished is set only after every file has succeeded.
        downloader.finished=true;
        return null;
    }

    /**
     * Reports the result of the download through the callbacks at the end of the download
     * @param result null on success otherwise an error message is reported
     */
    private void showResult(String result)
    {
        if(downloader.dialogEnabled)
        {
            downloader.progressDialog.dismiss();
        }
        // When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
        // this method does not run then.
        if(result!=null)
        {
            if(DebugFlags.enabled) Log.d(DownloadManager.LOG_TAG,"Error result: "+result);
            if(downloader.errorCallback!=null)
            {
                // send result back as a callback, first encapsulate it in "\" or else it will not be understood as a string
                downloader.callback.OnEvent(downloader.sessionId,downloader.errorCallback,"\\\""+result+"\\\"");
            }
        }
        else
        {
            // notify that all downloads are done
            if(downloader.completeCallback!=null)
            {
                // The complete callback is called with an empty argument.
                downloader.callback.OnEvent(downloader.sessionId,downloader.completeCallback,"");
            }
        }
    }


    /**
     * Updates the progress shown via the progress dialog
     * @param progress Progress value
     */
    private void updateProgress(Integer...progress)
    {
        super.onProgressUpdate(progress);
        if(downloader.dialogEnabled)
        {
            downloader.progressDialog.setIndeterminate(false);
            // A maximum of 100 matches the 0..100 percentage computed in downloadFile.
            downloader.progressDialog.setMax(100);
            downloader.progressDialog.setProgress(progress[0]);    
        }
    }

    @Override
    protected final String doInBackground(String... params)
    {
        // Runs on the background thread. Its return value is passed to onPostExecute on the UI
        // thread.
        return this.downloadAll(params);
    }

    @Override
    protected final void onPostExecute(String result)
    {
        this.showResult(result);
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog starts at 0 for each run.
        if(downloader.dialogEnabled)
        {
            downloader.progressDialog.setProgress(0);
            downloader.progressDialog.show();
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... progress)
    {
        this.updateProgress(progress);
    }
}
