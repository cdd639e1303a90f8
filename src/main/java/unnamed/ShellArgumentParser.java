package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** Builds "KEY=VALUE" environments for shell processes. */
final class ShellArgumentParser {

	/**
	 * The current environment with HOME and PWD set to the working folder and the folder's
	 * tools (e.g. busybox) put on the PATH: before the system path, or after it when sysFirst.
	 */
	static String[] buildEnvironment(String workingDir, boolean sysFirst) {
		ArrayList<String> env = new ArrayList<String>();
		String path = System.getenv("PATH");
		for (Map.Entry<String, String> e : System.getenv().entrySet()) {
			String key = e.getKey();
			// These three are set again below. Without a working folder, the environment passes
			// through unchanged.
			if (workingDir != null && (key.equals("PATH") || key.equals("HOME") || key.equals("PWD"))) continue;
			env.add(key + "=" + e.getValue());
		}
		if (workingDir != null) {
			if (path == null || path.length() == 0) path = workingDir;
			else path = sysFirst ? path + File.pathSeparator + workingDir : workingDir + File.pathSeparator + path;
			env.add("PATH=" + path);
			env.add("HOME=" + workingDir);
			env.add("PWD=" + workingDir);
		}
		return env.toArray(new String[0]);
	}
}
