/*
 * A Runnable that calls the script's InitGles on whichever thread runs it.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

/**
 * Task to initialize GLES.
 */
public final class GlesInitTask implements Runnable {

	private IOIOScript script;
		
	public GlesInitTask(IOIOScript script) {
		this.script = script;
	}
	
	@Override
	public void run() {
		script.InitGles();
	}
};
