/*
 * Polls a shell process's stdout and stderr readers about once a millisecond while its running
 * flag stays set, and forwards any buffered text to the script callbacks. Each read takes whatever
 * is ready, with no line limit and without blocking, so the loop never waits on a silent stream.
 * Any exception ends the loop and is logged as an error.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

final class ShellReaderTask implements Runnable {

	private ShellProcess shell;
    
    ShellReaderTask(ShellProcess shell)
    {
        this.shell = shell;
    }
    
    @Override
    public final void run() {
    	try {
	        while (this.shell.running)
	        {
	            if (this.shell.stdoutReader != null &&
	                this.shell.stdoutReader.ready())
	            {
	                String r = this.shell.readStdout(0, "NoWait");
	                if (r != null && r.length() > 0 && this.shell.stdoutCallback != null)
	                {
	                    // The text is Base64-encoded from UTF-8, so quotes and newlines in the
	                    // output do not appear in the generated call; the quotes around the
	                    // encoded text are backslash-escaped.
	                    String encoded = Base64.encodeToString(r.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	                    // Builds the script call callback(decodeURIComponent(escape(atob("...")))), so
	                    // the script receives the text as read.
	                    this.shell.eventHandler.OnEvent(this.shell.stdoutCallback + "(decodeURIComponent(escape(atob(\\\"" + encoded + "\\\"))))");
	                }
	            }
	            // Checked after stdout on each pass; a reader stays null until a callback setter
	            // or read method creates it.
	            if (this.shell.stderrReader != null && this.shell.stderrReader.ready())
	            {
	            	String r = this.shell.readStderr(0, "NoWait");
	                if (r != null && r.length() > 0 && this.shell.stderrCallback != null)
	                {
                        String encoded = Base64.encodeToString(r.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        this.shell.eventHandler.OnEvent(this.shell.stderrCallback + "(decodeURIComponent(escape(atob(\\\"" + encoded + "\\\"))))");
	                }
	            }
	            Thread.sleep(1);
	        }
	
	        if (DebugFlags.enabled)
	        	Log.d(ShellProcess.logTag, "Exiting Sys read thread");

    	} catch (Exception e) {
    		Log.e(ShellProcess.logTag, "Sys AutoReceive failed!", e);
    	}
    }
    
}
