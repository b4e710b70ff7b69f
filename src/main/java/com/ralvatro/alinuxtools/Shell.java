package com.ralvatro.alinuxtools;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs a shell command line and returns what it printed on standard output, or null when the
 * command could not be run.
 */
public class Shell {

	/** Runs the command line as root, through su. */
	public static String sudo(String command) {
		return run("su", "-c", command);
	}

	/** Runs the command line with the app's own rights. */
	public static String exec(String command) {
		return run("sh", "-c", command);
	}

	private static String run(String... commandLine) {
		try {
			Process process = Runtime.getRuntime().exec(commandLine);
			String output = read(new InputStreamReader(process.getInputStream()));
			process.waitFor();
			return output;
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads the whole stream as it is, line ends included. */
	static String read(Reader reader) throws java.io.IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		for (int count; (count = reader.read(buffer)) != -1;) {
			text.append(buffer, 0, count);
		}
		reader.close();
		return text.toString();
	}
}
