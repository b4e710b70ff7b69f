/*
 * Models one storage area's sizes, kept both as the raw strings it was built with and as kilobyte
 * floats. Callers set total, used and free through the constructor or setters, then call
 * initStorageValues to parse them into floatTotal, floatUsed and floatFree. After that they may
 * call initStorageValuesFormated, which uses those floats to choose a unit and rewrites the
 * strings for display. The remaining fields, such as percentage, internal/external and the
 * small-text flags, are plain values set and read by callers.
 */
package com.ralvatro.alinuxtools;

import android.util.Log;

public class Storage 
{
	String mountPoint;
	String total;
	String used;
	String free;
	Float floatTotal;
	Float floatUsed;
	Float floatFree;
	/**
	 * Starts at 0 so getPercentage has a value before any setter runs; the two text flags below
	 * start false and every other field starts null.
	 */
	Float percentage=new Float(0); 
	Boolean internal;
	Boolean external;
	Boolean usedTextSmall=false;
	Boolean freeTextSmall=false;
	String  device;
	Boolean enable_swap;
		
	
	public Boolean getEnable_swap() {
		return enable_swap;
	}

	public void setEnable_swap(Boolean enable_swap) {
		this.enable_swap = enable_swap;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public Float getPercentage() {
		return percentage;
	}

	public void setPercentage(Float percentage) {
		this.percentage = percentage;
	}

	public Boolean getFreeTextSmall() {
		return freeTextSmall;
	}

	public void setFreeTextSmall(Boolean freeTextSmall) {
		this.freeTextSmall = freeTextSmall;
	}

	public Boolean getUsedTextSmall() {
		return usedTextSmall;
	}

	public void setUsedTextSmall(Boolean usedTextSmall) {
		this.usedTextSmall = usedTextSmall;
	}
	

	public Boolean getInternal() {
		return internal;
	}

	public void setInternal(Boolean internal) {
		this.internal = internal;
	}

	public Boolean getExternal() {
		return external;
	}

	public void setExternal(Boolean external) {
		this.external = external;
	}

	public Float getFloatTotal() {
		return floatTotal;
	}

	public void setFloatTotal(Float floatTotal) {
		this.floatTotal = floatTotal;
	}

	public Float getFloatUsed() {
		return floatUsed;
	}

	public void setFloatUsed(Float floatUsed) {
		this.floatUsed = floatUsed;
	}

	public Float getFloatFree() {
		return floatFree;
	}

	public void setFloatFree(Float floatFree) {
		this.floatFree = floatFree;
	}

	public String getMountPoint() {
		return mountPoint;
	}

	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public void initStorageValues()
	{
		// Each float is null when its string fails to parse, because getRealKBytes returns null in
		// that case.
		floatTotal=getRealKBytes(total);
		floatUsed=getRealKBytes(used);
		floatFree =getRealKBytes(free);
	}
	
	// Formats the raw sizes with two decimals and a G or M suffix
	public void initStorageValuesFormated()
	{			
		// Needs initStorageValues first, since a null float throws NullPointerException when
		// unboxed here. The raw strings must be plain numbers, because Float.valueOf rejects a G,
		// M or K suffix. Example: total "2048000" gives floatTotal 2000, which is above 1000, so
		// 2048000/1024/1024 = 1.953125 is cut to "1.95G".
		if (floatTotal>1000)
		{
			total=""+Float.valueOf(total)/1024/1024;
			// Math.min keeps the cut inside the string, so "0.5" stays "0.5" before the suffix is
			// added.
			total=total.substring(0,  Math.min(total.length(), total.indexOf(".")+3))+"G";
		} else {
			total=""+Float.valueOf(total)/1024;
			total=total.substring(0,  Math.min(total.length(), total.indexOf(".")+3))+"M";

		}
		if (floatUsed>1000)
		{
			used=""+Float.valueOf(used)/1024/1024;
			used=used.substring(0,  Math.min(used.length(), used.indexOf(".")+3))+"G";

		} else {
			used=""+Float.valueOf(used)/1024;
			used=used.substring(0,  Math.min(used.length(), used.indexOf(".")+3))+"M";

		}
		if (floatFree>1000)
		{
			free=""+Float.valueOf(free)/1024/1024;
			free=free.substring(0,  Math.min(free.length(), free.indexOf(".")+3))+"G";

		} else {
			free=""+Float.valueOf(free)/1024;
			free=free.substring(0,  Math.min(free.length(), free.indexOf(".")+3))+"M";

		}
		
	}
	
	public Storage()
	{
	}
	
	/**
	 * Stores only the strings; the float fields stay null until initStorageValues runs.
	 */
	public Storage(String mountPoint,String total,String used,String free)
	{
		this.mountPoint=mountPoint;
		this.total=total;
		this.used=used;
		this.free=free;
	}
	
	// Converts a size with a G, M or K suffix to kilobytes; plain numbers are taken as bytes
	public Float getRealKBytes(String strNumber)
	{
		Float floatNumber=null;
		try 
		{
			// G is checked before M and K, and replaceAll removes every copy of the letter.
			// Examples: "1.5G" gives 1572864, "512M" gives 524288 and "2048" gives 2.0.
			if (strNumber.contains("G"))
			{					
				strNumber=strNumber.replaceAll("G", "");
				floatNumber=new Float(strNumber);
				floatNumber=floatNumber*1024*1024;
			} else if (strNumber.contains("M"))
			{
							
				strNumber=strNumber.replaceAll("M", "");
				floatNumber=new Float(strNumber);
				floatNumber=floatNumber*1024;
				
			} else if (strNumber.contains("K"))
			{
						
				strNumber=strNumber.replaceAll("K", "");
				floatNumber=new Float(strNumber);
								
			} else {
											
				floatNumber=new Float(strNumber);
				floatNumber=floatNumber/1024;
			}
		} catch (Exception e) {Log.d("Alinuxtools-->Storage","Exception: "+e);}
		
		// Null for a null input or an unparseable number, because those exceptions are caught and
		// only logged.
		return floatNumber;
	}
}
