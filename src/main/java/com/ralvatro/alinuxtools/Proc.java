package com.ralvatro.alinuxtools;

import android.graphics.drawable.Drawable;

/**
 * One Linux process read from top, or one Android app with the process it runs in. The app
 * fields stay unset for a Linux process; permissions starts empty so that requested permissions
 * can be appended to it.
 */
public class Proc {

	String cpu;
	String state;
	String memory;
	String threadName;
	String pid;
	String user;
	String procName;

	String appName;
	String packageName;
	String versionName;
	int versionCode;
	String permissions = "";
	Drawable icon;

	public Proc() {
	}

	public Proc(String cpu, String state, String memory, String threadName, String pid, String user, String procName) {
		this.cpu = cpu;
		this.state = state;
		this.memory = memory;
		this.threadName = threadName;
		this.pid = pid;
		this.user = user;
		this.procName = procName;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
