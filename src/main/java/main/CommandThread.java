package main;

import java.io.IOException;

/**
 * Starts the shell commands of ConfigureThread.
 */
public class CommandThread {
	
	/**
	 * Runs the command through /bin/sh -c, so pipes and backticks work.
	 * @param command
	 * @return The started process, or null if it cannot be started.
	 */
	public static Process runCommand(String command) {
		try {
			return Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", command });
		}
		catch (IOException e) {
			return null;
		}
	}
}
