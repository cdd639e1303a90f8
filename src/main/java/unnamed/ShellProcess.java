/*
 * Runs an external command as a child process and lets a script write to its stdin and read its
 * stdout and stderr, either by polling or through callbacks. readStdout and readStderr create
 * their buffered readers on first use. Setting a callback also creates the reader and starts one
 * ShellReaderTask thread, which polls both readers while the running flag is set. stop clears that
 * flag before destroying the process, so the reader thread leaves its loop. Two static helpers
 * write a whole file and read its first character.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public final class ShellProcess implements IBase {

	private Process process;
    private volatile DataOutputStream stdin;

    volatile BufferedReader stdoutReader;
    volatile BufferedReader stderrReader;
    volatile boolean running = false;

    private Context context;
    private String instanceId;    
    private String options;

    String stdoutCallback;
    String stderrCallback;
    static String logTag = "Nxt";

    // Events
    public IEvent eventHandler;

    /**
     * Overwrites the file with the whole string, using the platform default charset.
     */
    public static void writeFile(final String filePath, final String data) throws IOException {
        FileWriter writer = new FileWriter(filePath);
        writer.write(data, 0, data.length());
        writer.close();
    }
    
    /**
     * Returns the file's first character as an int, or -1 when the file is empty.
     */
    public static int readFirstChar(String filePath) throws IOException {
        FileReader reader = new FileReader(filePath);
        int chr = reader.read();
        reader.close();
        return chr;
    }

    /**
     * envArgs is null for the inherited environment, the word busybox for an environment built by
     * ShellArgumentParser, or name=value pairs separated by '|'. options must not be null, since
     * it is lower-cased at once.
     */
    public ShellProcess(Context context, IEvent eventHandler, String executable, String envArgs, String workingDir, String options) throws IOException {
        // Launch the process
        this.context = context;
        this.eventHandler = eventHandler;
        this.options = options.toLowerCase(Locale.ROOT);
        
        String[] envArray = null;
        if (envArgs != null && envArgs.equals("busybox")) {
        	envArray = ShellArgumentParser.buildEnvironment(workingDir, false);
        } else if (envArgs != null) {
            envArray = envArgs.split("\\|");
        }

        File dir = workingDir == null ? null : new File(workingDir);
        
        if (DebugFlags.enabled)
        	Log.d(logTag, "Creating process...");

        // The ProcessBuilder path is taken when stderr must be merged, when builder is asked for,
        // or when the executable is given as '|'-separated arguments; for example "ls|-l|/sdcard"
        // becomes the arguments ls, -l and /sdcard. On this path the pairs are added to the
        // inherited environment instead of replacing it.
        if (this.options.contains("combine") || this.options.contains("builder") || executable.contains("|")) {
        	ProcessBuilder builder = new ProcessBuilder(executable.split("\\|"));
        	
            if (this.options != null && this.options.contains("combine"))
            	builder.redirectErrorStream(true);
                	
            if (dir != null)
            	builder.directory(dir);
            
            if (envArray != null) {
            	Map<String, String> env = builder.environment();
            	for (String p : envArray) {
            		// The pair is split at its first "=", so a value may contain "="; a pair with no
            		// "=" throws.
            		String[] keyValue  = p.split("=", 2);
            		env.put(keyValue[0], keyValue[1]);
            	}
            }
                
            // start throws IOException when the command cannot be run, and the constructor passes
            // it on.
            this.process = builder.start();
            
        } else {
        	// Runtime.exec splits the command string at whitespace and, when envArray is non-null,
        	// uses it as the whole environment.
        	this.process = Runtime.getRuntime().exec(executable, envArray, dir);
        }

        // Wrapped once here so writeInput can send raw bytes.
        this.stdin = new DataOutputStream(this.process.getOutputStream());
    }

    @Override
    public final void SetId(String id) {
    	this.instanceId = id;
    }    
    
    private void startReaderThread() {
        if (DebugFlags.enabled)
        	Log.d(logTag, "Starting Sys auto-receive thread");
        
        // Set before the thread starts, so the thread's loop condition holds on its first check.
        this.running = true;
        new Thread(new ShellReaderTask(this)).start();
    }

    public final String readStdout(int maxLines, String options) throws IOException {
    	// Any options text containing nowait, in any letter case, selects the non-blocking read.
    	boolean waiting = !options.toLowerCase(Locale.ROOT).contains("nowait");

        // Zero means no line limit.
        if (maxLines == 0)
        	maxLines = Integer.MAX_VALUE;

        // Created once and kept, so text already buffered from the stream stays available to later
        // calls and to the reader thread.
        if (this.stdoutReader == null)
            this.stdoutReader = new BufferedReader(new InputStreamReader(this.process.getInputStream()));

        String line;
        StringBuilder output = new StringBuilder();
        // For example, with maxLines 2 and pending "a\nb\nc\n", this branch returns "a\nb\n" and
        // leaves c buffered; each returned line ends with a newline even if the stream's last line
        // had none.
        if (waiting)
        {
            // With waiting, this blocks until the stream ends or the limit is reached.
            while (maxLines-- > 0 && (line = this.stdoutReader.readLine()) != null)
                output.append(line + "\n");
        }
        else
        {
            // Without waiting, reading stops once ready() reports nothing buffered; a partial line
            // is returned as it stands, without waiting for its newline.
            int c;
            while (maxLines > 0 && this.stdoutReader.ready() && (c = this.stdoutReader.read()) != -1) {
                // Only completed lines count against the limit; for example, with maxLines 1 and
                // buffered "ab\ncd", the loop reads "ab\n" and stops, leaving cd.
                if (c == '\n') maxLines--;
                output.append((char) c);
            }
        }

        return output.toString();
    }

    public final void stop() {
        // Cleared first so the reader thread stops polling the streams of the destroyed process.
        this.running = false;
        this.process.destroy();
    }

    public final void setStdoutCallback(String functionName) {
        this.stdoutCallback = functionName;

        // The reader is shared with readStdout, so polling reads and callback delivery draw from
        // the same buffer.
        if (this.stdoutReader == null)
            this.stdoutReader = new BufferedReader(new InputStreamReader(this.process.getInputStream()));

        // Start the reader thread once
        if (!this.running) this.startReaderThread();
    }

    /**
     * Follows the same reading rules as readStdout on the error stream; with the combine option,
     * stderr is merged into stdout and this stream yields nothing.
     */
    public final String readStderr(int maxLines, String options) throws IOException {
    	boolean waiting = !options.toLowerCase(Locale.ROOT).contains("nowait");

        if (maxLines == 0)
        	maxLines = Integer.MAX_VALUE;

        if (this.stderrReader == null)
            this.stderrReader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));

        String line;
        StringBuilder output = new StringBuilder();
        if (waiting)
        {
            while (maxLines-- > 0 && (line = this.stderrReader.readLine()) != null)
                output.append(line + "\n");
        }
        else
        {
            int c;
            while (maxLines > 0 && this.stderrReader.ready() && (c = this.stderrReader.read()) != -1) {
                if (c == '\n') maxLines--;
                output.append((char) c);
            }
        }

        return output.toString();
    }

    public final void setStderrCallback(String functionName) {
        this.stderrCallback = functionName;

        if (this.stderrReader == null)
            this.stderrReader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));

        // Start the reader thread once
        if (!this.running) this.startReaderThread();
    }

    public final void writeInput(String dataString) throws IOException {
        // The marker text @EOF@ sends a single zero byte instead of its own characters; any other
        // text is sent as UTF-8.
        if (dataString.equals("@EOF@"))
            this.stdin.write(0);
        else
            this.stdin.write(dataString.getBytes(StandardCharsets.UTF_8));
        
        // Skip flushing when deferred flushing is enabled
        try {
        	// Errors from flushing are swallowed, so only write failures reach the caller.
        	if (!ChromeClient.deferFlush)
            	this.stdin.flush();
        } catch (Exception eat) { }

    }
}
