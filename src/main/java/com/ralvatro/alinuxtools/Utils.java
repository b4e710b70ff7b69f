package com.ralvatro.alinuxtools;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Device facts that the scans and the swap search need: the storages, their mount points and
 * block devices, root access and the active swap, and running commands for them.
 */
public class Utils {

	MainActivity activity;
	Context context;

	List storagesEnvironments;
	List storagesMountPoints;

	public Utils(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public void initialize() {
		storagesEnvironments = getStoragesEnvironments();
	}

	public void prepare() {
		storagesMountPoints = getStoragesMountPoints();
	}

	/** Takes the first active swap listed in /proc/swaps as the swap device. */
	public void update() {
		List swaps = readLines("/proc/swaps");
		if (swaps.size() > 1) {
			MainActivity.SWAP_DEV_PARTITION = new StringTokenizer((String) swaps.get(1)).nextToken();
		}
	}

	/** The storage folders that the system names in its environment. */
	public List getStoragesEnvironments() {
		List environments = new ArrayList();
		for (String name : new String[] { "EXTERNAL_STORAGE", "SECONDARY_STORAGE" }) {
			String value = System.getenv(name);
			if (value != null) {
				for (String path : value.split(":")) {
					if (!path.equals("")) environments.add(path);
				}
			}
		}
		return environments;
	}

	/** The mount point of each storage the app can write to: the part before its "/Android" folder. */
	public List getStoragesMountPoints() {
		List mountPoints = new ArrayList();
		for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
			int android = dir == null ? -1 : dir.getAbsolutePath().indexOf("/Android");
			if (android != -1) {
				mountPoints.add(dir.getAbsolutePath().substring(0, android));
			}
		}
		return mountPoints;
	}

	/**
	 * The disk (such as "mmcblk1") behind a storage that vold.fstab manages, or "" when the
	 * storage is not listed there.
	 */
	public String getFstabFind(String mountPoint) {
		for (Object line : readLines("/system/etc/vold.fstab")) {
			String[] fields = ((String) line).trim().split("\\s+");
			if (fields.length > 2 && fields[0].equals("dev_mount") && fields[2].split(":")[0].equals(mountPoint)) {
				String block = getBlockName(mountPoint);
				return block == null ? "" : block.replaceAll("p[0-9]+$", "");
			}
		}
		return "";
	}

	/** The lines that the command prints on standard output. */
	public List execProcess(String exec) throws Exception {
		Process process = Runtime.getRuntime().exec(exec);
		List lines = readLines(new BufferedReader(new InputStreamReader(process.getInputStream())));
		process.waitFor();
		return lines;
	}

	/** Runs the swapon command as root: returns its error text, or "" when it succeeded. */
	public String activateSwap(String exec) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", exec });
			String error = Shell.read(new InputStreamReader(process.getErrorStream())).trim();
			process.waitFor();
			return error;
		} catch (Exception e) {
			return "" + e.getMessage();
		}
	}

	/** A script that runs the command; the shell that runs it is the one su starts. */
	public String writeShellScript(String command) {
		return command + "\n";
	}

	/** Writes the text to the file and makes the file executable. */
	public void createFile(String text, String path) throws Exception {
		FileWriter writer = new FileWriter(path);
		writer.write(text);
		writer.close();
		new File(path).setExecutable(true, false);
	}

	/** The device mounted on the mount point, from /proc/mounts; null when nothing is. */
	public static String findDevice(String mountPoint) {
		String device = null;
		for (Object line : readLines("/proc/mounts")) {
			StringTokenizer fields = new StringTokenizer((String) line);
			String name = fields.nextToken();
			if (fields.hasMoreTokens() && fields.nextToken().equals(mountPoint)) {
				device = name;
			}
		}
		return device;
	}

	/** The block name, such as "mmcblk1p1", of the device mounted on the mount point. */
	public static String getBlockName(String mountPoint) {
		String device = findDevice(mountPoint);
		return device == null ? null : device.substring(device.lastIndexOf('/') + 1);
	}

	public static boolean hasRoot() {
		String id = Shell.sudo("id");
		return id != null && id.contains("uid=0");
	}

	static List readLines(String path) {
		try {
			return readLines(new BufferedReader(new FileReader(path)));
		} catch (Exception e) {
			return new ArrayList();
		}
	}

	static List readLines(BufferedReader reader) throws java.io.IOException {
		List lines = new ArrayList();
		for (String line; (line = reader.readLine()) != null;) {
			lines.add(line);
		}
		reader.close();
		return lines;
	}
}
