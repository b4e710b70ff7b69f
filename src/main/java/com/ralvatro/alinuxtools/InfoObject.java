/*
 * Mutable record with an icon and string fields that start empty rather than null.
 */
package com.ralvatro.alinuxtools;

import android.graphics.drawable.Drawable;

class InfoObject {
	public Drawable icon;
	public String appname = "";
	public String pname = "";
	public String versionName = "";
	public int versionCode = 0;
}
