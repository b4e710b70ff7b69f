package com.ralvatro.alinuxtools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import com.ralvatro.alinuxtools.presenter.MainActivity;

/**
 * Polls the swap file once a second and reports its length as progress until it reaches the target
 * size.
 */
public class ThreadProgress extends Thread {

	MainActivity activity;
	Handler mHandler;
	Integer numBytes;
	
	public void run(){
		Log.d("ThreadProgress", "init Thread");
		
		getProgress();		
		Log.d("ThreadProgress", "end Thread");
	}
	
	public ThreadProgress (MainActivity activity, int numBytes, Handler mHandler){
		this.activity = activity;
		// The given size is multiplied by 1024, so 512 becomes 524288; the same value is stored as
		// swapMaxProgress.
		this.numBytes = numBytes * 1024;
		this.activity.swapMaxProgress = numBytes * 1024;
		this.mHandler = mHandler;
	}
	
	
	public void getProgress(){
		try{
			Boolean stop = false;
			Long sizeFile;
					
			// Code 22 is sent once before polling, and code 21 on each update.
			sendMessageInt(Constants.HANDLE_REFRESH_PROGRESS_MAX);

			Log.d("ThreadProgress", "Begin getProgress");
			
			while(!stop){
				String storagePath = new String(activity.externalStorage.getMountPoint());
				String fileNameSwap = storagePath + "/alinuxtools/fileswap.swp";
				File fileSwap = new File(fileNameSwap);
				sizeFile = fileSwap.length();
				
				// An exact length match ends the loop, as does the swap thread's interrupt once mkswap
				// is over. The mount point is read again on every pass.
				if(sizeFile.intValue() == numBytes){
					stop=true;
				}else{
					activity.swapProgress = sizeFile.intValue();
					
					sendMessageInt(Constants.HANDLE_REFRESH_PROGRESS_SWAP);
				}
				sleep(1000);
			}						
			
		}catch(Exception e){
			Log.d("ThreadProgress", "Exception: " + e.getMessage());
		}
	}
	
	
	/*
	 * Sends mesges to Handler
	 */

	public void sendMessageInt (int code){
				
		try{
			Message msg = activity.handlerMemory.obtainMessage();
			Bundle b = new Bundle();
			b.putInt(Constants.MSG_HANDLER_REFRESH_MEMORY_INT, code);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}catch(Exception e){
		}
	}
	
	public void sendString (String msgHandler){
		
		try{
			Message msg = activity.handlerMemory.obtainMessage();
			Bundle b = new Bundle();
			b.putString(Constants.MSG_HANDLER_REFRESH_MEMORY_STR, msgHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}catch(Exception e){
		}
	}
}
