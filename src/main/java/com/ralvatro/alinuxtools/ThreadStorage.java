/*
 * Polls storage usage in a loop. Every three seconds it asks the UI to lay out the storage bars,
 * locates the internal and external mount points from the app's external files directories, reads
 * sizes from busybox df, converts the used share into bar widths and posts handler codes. Results
 * go into the activity's Storage objects and width fields rather than return values, so the
 * messages sent after each step are how the UI learns of changes. STOP_STORAGE ends the loop and
 * PAUSE_STORAGE idles it, while a thread that finds THREAD_STORAGE_RUNNING already set does
 * nothing.
 */
package com.ralvatro.alinuxtools;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import com.ralvatro.alinuxtools.presenter.MainActivity;

public class ThreadStorage extends Thread {

	MainActivity activity;
	Context context;
	Handler mHandler;

	Utils utils;
	
    List storagesEnvironments;
    List storagesMountPoints;
    
	String externalUsed;
	String externalTotal;
	String externalFree;
	String externalMount;

	String internalUsed;
	String internalTotal;
	String internalFree;
	String internalMount;	
	
	
	/**
	 * Runs at maximum priority and sets THREAD_STORAGE_RUNNING on every pass. An interrupt during
	 * a sleep is printed and the loop goes on.
	 */
	public void run(){
		this.setPriority(Thread.MAX_PRIORITY);
		
		
		if(activity.THREAD_STORAGE_RUNNING == false){
			
		while (!(activity.STOP_STORAGE)){
			activity.THREAD_STORAGE_RUNNING = true;
			
			try {
					// While paused, nothing is refreshed and the flag is checked again after five
					// seconds.
					if(activity.PAUSE_STORAGE==true){
						sleep(5000);
					}else{
						//Se dan los valores de posicion para el almacenamiento		
						getDpiLayoutPercentages();
						
						//Interno + informacion
						getInternalInfo();				
						
						//Externo + informacion
						getExternalInfo();		
						
						sleep(3000);
					}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		}
		
		
	}
	
	
	/**
	 * Replaces the activity's Storage objects with fresh ones, so the thread must be constructed
	 * before run reads them.
	 */
	public ThreadStorage(MainActivity activity, Handler mHandler, Context context){
		this.activity = activity;
		this.mHandler = mHandler;
		this.context = context;
		
        utils = new Utils(activity, context);
        storagesEnvironments = utils.getStoragesEnvironments();
        storagesMountPoints = utils.getStoragesMountPoints();
		
		activity.externalStorage = new Storage();
		activity.internalStorage = new Storage();
	}


	/**
	 * Only posts a message; the layout work happens on the handler's side.
	 */
	public void getDpiLayoutPercentages(){
		try{
	
			sendMessageInt(Constants.HANDLE_SET_LAYOUTS_STORAGE_LINES);

			
		}catch(Exception e){
			Log.d("getDpiLayoutPercentages", "Exception: " + e.toString());
		}
	}
	
	
	
	
	/**
	 * Returns the path up to the slash before "Android", so
	 * "/storage/emulated/0/Android/data/p/files" gives "/storage/emulated/0". It never returns
	 * null: a path with no Android folder, or a null path, gives an empty string.
	 */
	public String parseStorageFromExternalFilesDirs(String filesDirResult){
		String result = "";
		String ANDROID_FOLDER = "Android";
		
		try{
			result = filesDirResult.substring(0, filesDirResult.indexOf(ANDROID_FOLDER)-1);
			
		}catch(Exception e){
		
		}
		
		return result;
	}
	
	/**
	 * Fills in sizes and bar widths only when a mount point was found; otherwise no message is
	 * sent.
	 */
	public void getInternalInfo(){
		
		getInternalMountPoint();
	
		if(activity.internalStorage.getMountPoint() != null){
			getMemoryData(activity.internalStorage);
			getStoragePercentages(activity.internalStorage);
			
			sendMessageInt(Constants.HANDLE_REFRESH_INT_STORAGE_PERCENTAGES);
			
		}
		
		
	}
	
	/**
	 * When no external mount point is known, the figures are cleared to null and
	 * HANDLE_REFRESH_EXTERNAL is still posted so the UI can show the empty state.
	 */
	public void getExternalInfo(){
		
		getExternalMountPoint();
	
		if(activity.externalStorage.getMountPoint() != null){
			getMemoryData(activity.externalStorage);
			getStoragePercentages(activity.externalStorage);
			
			sendMessageInt(Constants.HANDLE_REFRESH_EXTERNAL);
			sendMessageInt(Constants.HANDLE_REFRESH_EXTERNAL_PERCENTAGES);
		}else{
			activity.externalStorage.setTotal(null);
			activity.externalStorage.setUsed(null);
			activity.externalStorage.setFree(null);
			
			sendMessageInt(Constants.HANDLE_REFRESH_EXTERNAL);
		}
	}
	
	
	/**
	 * Compares the root of the first files directory with Environment.getExternalStorageDirectory.
	 * If they match and that storage is removable, the internal root comes from the second entry;
	 * if they match and it is not removable, the first entry is internal. With no match on
	 * removable storage, the second entry is used, and a one-entry array then throws into the
	 * catch.
	 */
	public void getInternalMountPoint() {
		try {
							File[] files = ContextCompat.getExternalFilesDirs(activity, null);  
							
							if(files.length != 0){
								String internalPath = parseStorageFromExternalFilesDirs(files[0].getAbsolutePath()); 
								File filePathExternal = Environment.getExternalStorageDirectory();
								
								if (filePathExternal.getAbsolutePath().equals(internalPath)){
									
								if (Environment.isExternalStorageRemovable()){
									
									if (files.length>=2){
										internalPath =  parseStorageFromExternalFilesDirs(files[1].getAbsolutePath()); 
									
										if (internalPath != null){
											activity.internalStorage.setInternal(true);
											activity.internalStorage.setMountPoint(internalPath);
											}
									}
								
								}else{
									activity.internalStorage.setInternal(true);
									activity.internalStorage.setMountPoint(internalPath);
								}
							}else{
								//Para terminales que no devuelven el interno en la posicion 0,
								//se intenta obtener el mountPoint de la posicion 1
								
								if (Environment.isExternalStorageRemovable()){
	
									internalPath = parseStorageFromExternalFilesDirs(files[1].getAbsolutePath()); 
	
									if (internalPath != null){
										activity.internalStorage.setInternal(true);
										activity.internalStorage.setMountPoint(internalPath);
									}
									
								}
								
								
							
				}
		}
			// With a single usable entry that is the removable primary storage, there is no
			// internal storage, so the mount point is cleared. An empty array throws here and
			// lands in the catch.
			if(files.length == 1 || files[1] == null){
				if (Environment.isExternalStorageRemovable()){
					File filePathExternal = Environment.getExternalStorageDirectory();
					String externalPath = parseStorageFromExternalFilesDirs(files[0].getAbsolutePath());
	
					if (filePathExternal.getAbsolutePath().equals(externalPath)){
						activity.internalStorage.setInternal(false);
						activity.internalStorage.setMountPoint(null);
					}
					
				}
			}
			
			
		}catch (Exception e) { 
			// Any failure, including a null entry or a too-short array, leaves internal storage
			// unset, so getInternalInfo skips it.
			activity.internalStorage.setInternal(false);
			activity.internalStorage.setMountPoint(null);	
			Log.d("ThreadStorage", "" + e);
	    
	    }
	}
	
	
	/**
	 * Mirrors getInternalMountPoint with the second entry as the candidate. If it matches the
	 * primary storage, it is used directly or after the removable check. If not, the first entry's
	 * root is taken when the primary is removable, otherwise the second entry's root.
	 */
	public void getExternalMountPoint() {
		try {
							File[] files = ContextCompat.getExternalFilesDirs(activity, null);  
							
							if(files.length >= 2){
								String externaStorage = parseStorageFromExternalFilesDirs(files[1].getAbsolutePath()); 
								
								File filePathExternal = Environment.getExternalStorageDirectory();
								
								if (filePathExternal.getAbsolutePath().equals(externaStorage)){
									
								if (Environment.isExternalStorageRemovable()){
									
									if (files.length>=2){
										externaStorage =  parseStorageFromExternalFilesDirs(files[1].getAbsolutePath()); 
									
										if (externaStorage != null){
												activity.externalStorage.setExternal(true);
												activity.externalStorage.setMountPoint(externaStorage);
											}
									}
									
								}else{
									activity.externalStorage.setExternal(true);
									activity.externalStorage.setMountPoint(externaStorage);
								}
								
							}else{
								//Para terminales que devuelven el externo en la posicion 0
								
								if (Environment.isExternalStorageRemovable()){
									
										externaStorage = parseStorageFromExternalFilesDirs(files[0].getAbsolutePath());
										
										if (externaStorage != null){
											activity.externalStorage.setExternal(true);
											activity.externalStorage.setMountPoint(externaStorage);
										}
								}else{
									activity.externalStorage.setExternal(true);
									activity.externalStorage.setMountPoint(externaStorage);
								}
								
							}
				}

			// A single entry that equals the removable primary storage is treated as external.
			if(files.length == 1 || files[1] == null){
				if (Environment.isExternalStorageRemovable()){
					File filePathExternal = Environment.getExternalStorageDirectory();
					String externalPath = parseStorageFromExternalFilesDirs(files[0].getAbsolutePath());
				
					if (filePathExternal.getAbsolutePath().equals(externalPath)){
						activity.externalStorage.setExternal(true);
						activity.externalStorage.setMountPoint(externalPath);
					}
					
				}
			}
			
			
				
		
		}catch (Exception e) { 
			// Failures clear the external mount point without logging, and getExternalInfo then
			// reports the storage as absent.
			activity.externalStorage.setExternal(false);
			activity.externalStorage.setMountPoint(null);	
	    }
	}
	
	/**
	 * On Honeycomb and later the mountPoint argument is ignored: the result is whether the primary
	 * storage is emulated and in the "mounted" state. Older versions scan the output of mount for
	 * the mount point as a substring.
	 */
	public Boolean isSdcardMountedInternal(String mountPoint){
		Boolean isMounted = false;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					isMounted = Environment.isExternalStorageEmulated() && "mounted".equals(Environment.getExternalStorageState());
				}else{
					try {
						String exec = "mount";
						
						List stdoutExec = utils.execProcess(exec);
						
						String line;
						
						for (Iterator itExec=stdoutExec.iterator();itExec.hasNext();){
							line = (String) itExec.next();
						
							if (line.contains(mountPoint)){
								isMounted = true;
							}
						}
					
					}catch(Exception e){
						Log.d("ThreadStorage", "" + e);
					}
				}
			
		
		return isMounted;
	}
	
	/**
	 * Same test as isSdcardMountedInternal.
	 */
	public Boolean isSdcardMountedExternal(String mountPoint){
		Boolean isMounted = false;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					isMounted = Environment.isExternalStorageEmulated() && "mounted".equals(Environment.getExternalStorageState());
				}else{
					try {
						String exec = "mount";
						
						List stdoutExec = utils.execProcess(exec);
						
						String line;
						
						for (Iterator itExec=stdoutExec.iterator();itExec.hasNext();){
							line = (String) itExec.next();
						
							if (line.contains(mountPoint)){
								isMounted = true;
							}
						}
					
					}catch(Exception e){
						Log.d("ThreadStorage", "" + e);
					}
				}
			
		
		return isMounted;
	}
					
			
	
	/**
	 * Runs busybox df and parses every line that ends with the mount point, so a later matching
	 * line overwrites an earlier one.
	 */
	public void getMemoryData (Storage storage){
		try {
				String exec = activity.getFilesDir().getAbsolutePath() + "/busybox df";
				
				List stdoutExec = utils.execProcess(exec);
				
				String line;
				
				for (Iterator itExec=stdoutExec.iterator();itExec.hasNext();){
					line = (String) itExec.next();
					line = line.trim();
					
					if(line!=null){
						if (line.endsWith(storage.getMountPoint())){
							StringTokenizer st = new StringTokenizer(line);
						
							String token;
							
							token = st.nextToken();
							// A first token that is not a number is the device column and is skipped.
							// Otherwise that token is the total. Example: "/dev/block/x 1000 400
							// 600 40% /data" gives total 1000, used 400, free 600.
							if (Character.isDigit(token.charAt(0))){
								storage.total = token;
								
							}else{
								storage.total = st.nextToken();
								
							}
							storage.used = st.nextToken();
							storage.free = st.nextToken();
													
							// Called only after total, used and free are all set, since both init
							// steps work from them.
							storage.initStorageValues();
							storage.initStorageValuesFormated();
						}
					}
				}
		}catch(Exception ex){
			Log.d("getMemoryData", "Exception: " + ex);
		}
	}
	
	/**
	 * The used share becomes a bar width. With used 400 and total 1000 the share is 40; a 300-wide
	 * bar then gives 3 × 40 = 120 used and 180 free. The small-text flags are only ever set here,
	 * never cleared.
	 */
	public void getStoragePercentages (Storage storage){
		try{
			storage.percentage = (storage.getFloatUsed() * 100) / storage.getFloatTotal();
			
			Float floatSize = new Float (activity.sizeLinearPercentageStorage);	
			Float percentageWidgetGui = floatSize / 100;
			percentageWidgetGui = percentageWidgetGui * storage.percentage;
			
			try{
				// Separate try blocks, so a failure on one side still lets the other side and the
				// small-text checks run.
				if (storage.getInternal()){
					activity.internalUsedMinWidth = percentageWidgetGui.intValue();
					activity.internalFreeMinWidth = (activity.sizeLinearPercentageStorage - activity.internalUsedMinWidth);
				}
			}catch(Exception e){}
			
			try{
				if (storage.getExternal()){
					activity.layoutExtUsedPercStorage = percentageWidgetGui.intValue();
					activity.layoutExtFreePercStorage = (activity.sizeLinearPercentageStorage - activity.layoutExtUsedPercStorage);					
				}
			}catch(Exception e){}

			if (storage.percentage < 20){
				storage.setUsedTextSmall(true);
			}
			
			if ((100 - storage.percentage) < 20){
				storage.setFreeTextSmall(true);
			}
			
		}catch(Exception ex){
			Log.d("etRamPercentages", "Exception: " + ex.toString());
		}
	}
	
	/**
	 * Same width arithmetic as getStoragePercentages for the external storage alone, without
	 * storing the percentage or setting text-size flags.
	 */
	public void getStorageExternalPercentages (){
		try{
			Float percentage = (activity.externalStorage.getFloatUsed() * 100) / activity.externalStorage.getFloatTotal();
			Float floatSize = new Float (activity.sizeLinearPercentageStorage);
			
			Float percentageWidgetGui = floatSize / 100;

			percentageWidgetGui = percentageWidgetGui * percentage;

			activity.layoutExtUsedPercStorage = percentageWidgetGui.intValue();
			activity.layoutExtFreePercStorage = (activity.sizeLinearPercentageStorage - activity.layoutExtUsedPercStorage);
			
		}catch(Exception ex){
			Log.d("etRamPercentages", "Exception: " + ex.toString());
		}
	}
	
	
	
	
	
	/*
	 * Sends mesges to Handler
	 */
	public void sendMessageInt (int code){
				
		// Posts the code under MSG_HANDLER_REFRESH_STORAGE_INT; any failure is swallowed.
		try{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt(Constants.MSG_HANDLER_REFRESH_STORAGE_INT, code);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}catch(Exception e){
		}
	}
	
	/**
	 * Posts the string under MSG_HANDLER_REFRESH_STORAGE_STR; any failure is swallowed.
	 */
	public void sendString (String msgHandler){
		
		try{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(Constants.MSG_HANDLER_REFRESH_STORAGE_STR, msgHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}catch(Exception e){
		}
	}

}
