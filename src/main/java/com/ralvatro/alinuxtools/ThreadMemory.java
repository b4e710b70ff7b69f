/*
 * Runs as a background worker that either does one swap action or keeps polling memory figures,
 * chosen by the mode given at construction. In polling mode it runs busybox free and df, parses
 * the matching lines, writes totals and bar widths into MainActivity fields, and posts integer
 * codes to the Handler so the UI thread can redraw. The activity flags STOP_MEMORY, PAUSE_MEMORY
 * and THREAD_MEMORY_RUNNING are shared with the activity. Each swap-file and swap-off path clears
 * the pause and running flags and posts HANDLE_INIT_MEMORY_THREAD so a polling thread can be
 * started again. Within one poll, each parser must run before its percentage method, because the
 * percentage methods reread the fields the parser wrote.
 */
package com.ralvatro.alinuxtools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import com.ralvatro.alinuxtools.presenter.MainActivity;

/**
 * Mode 4 enables a swap file, ENABLE_SWAP and DISABLE_SWAP act on a swap partition, and any other
 * mode polls.
 */
public class ThreadMemory extends Thread {
	
	/**
	 * Raw kilobyte tokens from the busybox free Mem line are kept as strings so getRamPercentages
	 * can parse them again after getRam.
	 */
	String ramTotal;
	String ramUsed;
	String ramFree;
	
	String swapUsed;
	String swapFree;
	/**
	 * Static, so the last parsed swap total is shared by every instance and outlives the thread
	 * that read it.
	 */
	static String swapTotal;
	
	// Handler grafico
	Handler mHandler; 

	Float sizeTotalMem = new Float(80);
	Integer sizeTextMem = 80;
		
	MainActivity activity;
	Context context;

	/**
	 * The three-argument constructor leaves this at 0, which reaches the polling branch of run()
	 * as long as neither swap constant equals 0.
	 */
	int mode;
	
	/**
	 * Builds a polling thread with the default mode.
	 */
	public ThreadMemory(MainActivity activity, Handler mHandler, Context context){
		this.activity = activity;
		this.mHandler = mHandler;
		this.context = context;  
	}
	
	/**
	 * Builds a thread whose mode selects one of the swap actions in run().
	 */
	public ThreadMemory(MainActivity activity, Handler mHandler, Context context, int mode){
		this.activity = activity;
		this.mHandler = mHandler;
		this.context = context; 
		this.mode = mode;
	}

	/**
	 * The swap modes do their work once and end the thread, while the default mode loops until the
	 * activity sets STOP_MEMORY.
	 */
	public void run(){
		// This only raises the Java priority of this thread; the UI thread still gets its updates
		// through the Handler.
		setPriority(Thread.MAX_PRIORITY);
		// 1: activar swap de partición, 2: desactivar swap, 4: activar fichero swap
		if(mode == Constants.ENABLE_SWAP)
			enableSwap();	
		else if(mode == Constants.DISABLE_SWAP)
			disableSwap();			
		else if(mode == 4){
			
			// Internal storage is checked first, so it wins when both storages have swap enabled.
			if(activity.internalStorage.getEnable_swap()){
				enableSwapFile(Constants.ENABLE_SWAP_FILE_INT_STORAGE);
			}else if(activity.externalStorage.getEnable_swap()){
				enableSwapFile(Constants.ENABLE_SWAP_FILE_EXT_STORAGE);
			}
		}else{
			
			// Counts loop passes so the first ten passes refresh back to back: i goes 1 to 10 with
			// no sleep, and from i = 11 on every pass waits 2 s.
			int i = 0; 
			// If another polling thread already set the flag, this one exits without polling.
			if(!activity.THREAD_MEMORY_RUNNING){
				while(!activity.STOP_MEMORY){
					// The flag is set again on every pass, so it is restored even after a swap
					// thread has cleared it.
					activity.THREAD_MEMORY_RUNNING = true;
					getDpiLayoutPercentages();
					getMemory();
					getInternalMemory();
								
					i++;
					if(i > 10){
						try{
							sleep(2000); //en 2 segundo se actualizan los datos
						}catch(InterruptedException e){
							e.printStackTrace();
						}
					}
					// While paused, each pass waits an extra 5 s on top of the 2 s delay.
					if(activity.PAUSE_MEMORY)
						try{			
							sleep(5000);
						}catch(InterruptedException e){
							e.printStackTrace();  
						}
				}	
			}
		}
	}
	
	/**
	 * Creates alinuxtools/fileswap.swp on the chosen storage, checks free space, formats the file
	 * with mkswap through a root script, turns it on, and reports the outcome to the activity.
	 */
	public void enableSwapFile(int storageType){

		Integer swapSize;
		Integer halfTotalRamMemory;
		String  storagePath = "";
		String  freeStorage = null;
		
		try{
			
			halfTotalRamMemory = activity.totalRam/2;   
		    // The setting is multiplied by 1024 to match freeStorage, which also scales by 1024;
		    // for example "256" gives 262144, and 300 free gives 307200, so that check passes.
		    swapSize = Integer.valueOf(activity.SWAP_FILE_SIZE)*1024;
	
    		// Picks the mount point and free space of whichever storage has swap enabled.
    		if(activity.internalStorage.getEnable_swap() && activity.internalStorage != null){	
    			
                storagePath = new String(activity.internalStorage.getMountPoint());
           		freeStorage = activity.internalStorage.getFloatFree().intValue()*1024 + "";
    			
    		}
    		// As in run(), if both storages have swap enabled, the internal path and free space win.
    		else if(activity.externalStorage.getEnable_swap() && activity.externalStorage != null){

    				storagePath = new String(activity.externalStorage.getMountPoint());
    			    freeStorage = activity.externalStorage.getFloatFree().intValue()*1024 + ""; 
    		}
					
	        // The directory is created with plain Java first; if creating the file then fails,
	        // root shell commands try again below.
	        File folderSwapFile =  new File(storagePath + "/alinuxtools");
	        folderSwapFile.mkdir();
	        folderSwapFile.setWritable(true);
	        
	        String fileName = storagePath + "/alinuxtools/fileswap.swp";
	        File fileSwap = new File(fileName);
	        
	        // On IOException the directory and file are created with mkdir and touch as root
	        // instead.
	        try{
	        	
	        	fileSwap.createNewFile();
	        }catch (IOException e){	        		
	        	
	            Log.d("AlinuxTools:", "Error creating swap file: " + e.getCause());	            
	            Shell.sudo("mkdir "+ storagePath + "/alinuxtools");	            
	            Shell.sudo("touch "+ fileName);
	            Log.d("AlinuxTools", "Debug creating file with touch");
	            e.printStackTrace();
	        }
	        
	        fileSwap.setWritable(true);
	        
			try{
				// The swap file is not formatted when the free space is smaller than the requested
				// size.
				if(new Integer(freeStorage).intValue() < swapSize.intValue()){ //no hay suficiente espacio para swap???
						// Tells the user there is no room, waits 3 s, then resets the flags and
						// asks the activity to restart polling.
						sendMessageInt(Constants.HANDLE_NOT_SPACE_AVAIALABLE);
					    sleep(3000);
					    activity.PAUSE_MEMORY = false; 
					    activity.THREAD_MEMORY_RUNNING = false;
					    sendMessageInt(Constants.HANDLE_INIT_MEMORY_THREAD);
					    return;
				}
				
			}catch(Exception e){ 
				e.printStackTrace();
			}
               
            try{
                
                Utils utils = new Utils(activity, context);
    			
            	// The progress thread shows mkswap progress against swapSize until it is
            	// interrupted below.
            	ThreadProgress threadProgress = new ThreadProgress(activity, swapSize, mHandler);
    			threadProgress.start();			
    			
    			//make the swap file		
    			String scriptsMakeSwapFile = activity.getFilesDir().getAbsolutePath()+"/busybox mkswap " + storagePath + "/alinuxtools/fileswap.swp "+swapSize;
    			// The mkswap command is written into a script under the app files directory, then
    			// that script is run through su -c.
    			String pathScriptsMakeSwapFile = activity.getFilesDir().getAbsolutePath()+"/makeSwapFile.sh";
    			String shellScriptMakeSwapFile = utils.writeShellScript(scriptsMakeSwapFile);
    			utils.createFile(shellScriptMakeSwapFile, pathScriptsMakeSwapFile);
    			
    			// waitFor blocks this thread until mkswap exits, so swapon never runs on a file
    			// that is not yet formatted.
    			Process process2 = Runtime.getRuntime().exec("su -c "+pathScriptsMakeSwapFile);
    			process2.waitFor();
    			// mkswap is over, whether or not the file reached its size: the progress ends.
    			threadProgress.interrupt();
    			
    			String swapOnComm = activity.getFilesDir().getAbsolutePath()+"/busybox swapon "+storagePath+"/alinuxtools/fileswap.swp";
    		    // An empty output means swapon succeeded; any other text is treated as the error
    		    // to show.
    		    String messageOutput = utils.activateSwap(swapOnComm);
    			    			    			
    			if(!messageOutput.equals("")){
    				
    				// The text goes into a static Constants field, where the activity reads it
    				// after HANDLE_ERROR_SWAP arrives.
    				Constants.MSG_ERROR_SWAP = messageOutput;  				
    				if(activity.internalStorage.getEnable_swap()) 
    					Constants.MSG_ERROR_SWAP = messageOutput.concat("\nInternal sdcard detected.\nSometimes there are problems enabling swap in internal storage.");    					
    				sendMessageInt(Constants.HANDLE_ERROR_SWAP);					
    			}else{
    				sendMessageInt(Constants.HANDLE_SWAP_FILE_SUCCES);           	        	    
    			}
    			
    			// Whether swapon worked or failed, polling is made resumable and restarted.
    			activity.PAUSE_MEMORY = false; 
    		    activity.THREAD_MEMORY_RUNNING = false;
	            sendMessageInt(Constants.HANDLE_INIT_MEMORY_THREAD);  
            
            }catch(Exception e){
            	
            	e.printStackTrace();
            	// The same reset runs on any exception, so a failure here does not leave polling
            	// stopped.
            	activity.PAUSE_MEMORY = false;
            	activity.THREAD_MEMORY_RUNNING = false; 
    			sendMessageInt(Constants.HANDLE_INIT_MEMORY_THREAD);
            }
		
		}catch(Exception g){
			
		}
	}
	
	// ejecutar el comando df en busybox
	public void getInternalMemory(){
		// Reports usage of the /data filesystem in 1K blocks.
		String strCommand = activity.getFilesDir().getAbsolutePath()+"/busybox df /data";
		String output = "";
		
		try{
			Process process = Runtime.getRuntime().exec(strCommand);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			String line = reader.readLine();
            while (line != null) {
            	
            	// Each line that contains "data", in any case, is parsed, and its percentages are
            	// computed right after.
            	if(line.toLowerCase().contains("data")){
            		output = line;
            		getInternalMem(output);
            		getInternalPercentages();
            	}
            	line = reader.readLine();
            }
            // The process is destroyed after its output has been read to the end.
            process.destroy();

		}catch(Exception e){
		
		}
	}
	
	// getMemory() realiza las llamadas a getRam y getSwap mediante la ejecución del comando free con busybox
	public void getMemory(){
			// Runs busybox free, which reports memory in kilobytes.
			String strCommand = activity.getFilesDir().getAbsolutePath()+"/busybox free";
			String cmdFree = "";
			String cmdSwap = "";

			try{
				Process process = Runtime.getRuntime().exec(strCommand);
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				
				String line = reader.readLine();
	            while (line != null) {
	            	
	            	// getRam must run first because getRamPercentages reads the ramTotal and
	            	// ramUsed fields it sets.
	            	if(line.toLowerCase().contains("mem")){
	            		cmdFree = line;
	            		getRam(cmdFree);
		    			getRamPercentages();	            		
	            	}
	            	// A swap line is handled the same way, with getSwap writing the fields that
	            	// getSwapPercentages reads.
	            	if(line.toLowerCase().contains("swap")){
	            		cmdSwap = line;
	            		getSwap(cmdSwap);
		    			getSwapPercentages();
	            	}
	                	
	            	line = reader.readLine();
	            }				
	            process.destroy();
			
			}catch(Exception e){
			
			}

	}

	// getRam() procesa la string con los datos de la memoria RAM y envía la información a activiy y al mainActivity
	public void getRam(String outputFreeMem){
		// Skips the row label, then takes total, used and free; "Mem: 2048000 1536000 512000"
		// gives totalRam 2000, usedRam 1500 and freeRam 500 after integer division by 1024.
		try{
				StringTokenizer toke = new StringTokenizer(outputFreeMem);				
				/*Mem:
				 *         total       used       free     shared    buffers     cached
				*/  
				toke.nextToken();     	
	
				ramTotal = toke.nextToken(); 
				ramUsed = toke.nextToken();
								
				ramFree = toke.nextToken();
			    
		        // A token that is not an integer throws here, so no RAM refresh is posted for that
		        // line.
		        activity.totalRam = Integer.valueOf(ramTotal).intValue()/1024; 
		        activity.usedRam = Integer.valueOf(ramUsed).intValue()/1024; 
		        activity.freeRam = Integer.valueOf(ramFree).intValue()/1024; 
				
		        sendMessageInt(Constants.HANDLE_REFRESH_RAM);			
				
		}catch(Exception e){
		
		}
	}
	
	// getSwap() Procesa la string con los datos sobre la memoria swap y envía la información a activiy y al mainActivity
	public void getSwap(String outputFreeSwap){
		
		// Parses the swap line like getRam, and chooses between hiding the swap bar and refreshing
		// it.
		try{
				StringTokenizer toke = new StringTokenizer(outputFreeSwap);
				
				/* Swap:
				 *      total       used       free     shared    buffers     cached
				 */  
				toke.nextToken();     	
				swapTotal = toke.nextToken(); 
				
				swapUsed = toke.nextToken();							
				swapFree = toke.nextToken();
				
				// With no swap the activity hides the swap view; getSwapPercentages then divides
				// by zero, and its catch stops any percentage update.
				if(swapTotal.equals("0")){
				   sendMessageInt(Constants.HANDLE_HIDDEN_SWAP);
				}else{
				   sendMessageInt(Constants.HANDLE_SHOW_SWAP);	
				   
				   activity.totalSwap = Integer.valueOf(swapTotal).intValue()/1024;
			       // The inner try keeps totalSwap and still posts the refresh when the free or
			       // used token does not parse.
			       try{
			          activity.freeSwap = Integer.valueOf(swapFree).intValue()/1024; 
			          activity.usedSwap = Integer.valueOf(swapUsed).intValue()/1024;
			       }catch(Exception e){
			    		
			       }
			       sendMessageInt(Constants.HANDLE_REFRESH_SWAP);
				}	
								
		}catch(Exception e){

		}
	}
	
	// getInternalMem() Procesa la string con los datos sobre la memoria interna y envía la información a activiy y al mainActivity
	public void getInternalMem(String outputInternal){
		
		// Turns a df line into total, used and free strings on the activity, scaled to M or G.
		try{
			
			StringTokenizer toke = new StringTokenizer(outputInternal);
			
			/*  Filesystem  1K-blocks  Used  Available  Use%  Mounted on
			 *  (el primer token puede ser el nombre del dispositivo)
			 */
			
			Integer floatInternalTotal;
			Integer floatInternalUsed;
			Integer floatInternalFree;
			
			// If the first token is numeric it is the total; otherwise it is the device name and
			// the next token is the total. For example, "/dev/block/dm-0 5000000 2000000 3000000
			// 40% /data" falls to the catch, which sets the total to 5000000.
			try{
				
				activity.internalTotal = toke.nextToken();
				floatInternalTotal = Integer.valueOf(activity.internalTotal);
				
			}catch(Exception eTotal){
			
				activity.internalTotal = toke.nextToken();				
			}

			activity.internalUsed = toke.nextToken();		
			activity.internalFree = toke.nextToken();
			
			floatInternalTotal = Integer.valueOf(activity.internalTotal);
			floatInternalUsed = Integer.valueOf(activity.internalUsed);
			floatInternalFree = Integer.valueOf(activity.internalFree);
			
			// The values are in 1K blocks, so dividing by 1024 gives megabytes: 5000000 becomes
			// "4882.81M".
			activity.internalTotal = String.format(Locale.US, "%.02f", Float.valueOf(floatInternalTotal)/1024) + "M";
		    activity.internalUsed = String.format(Locale.US, "%.02f", Float.valueOf(floatInternalUsed)/1024) + "M";
		    activity.internalFree = String.format(Locale.US, "%.02f", Float.valueOf(floatInternalFree)/1024) + "M";
						
			// Integer division decides the unit: 5000000/1024 = 4882 is over 1024, so the total
			// becomes "4.77G".
			if(floatInternalTotal/1024 > 1024)
				activity.internalTotal = String.format(Locale.US, "%.02f", Float.valueOf(floatInternalTotal)/1024/1024) + "G";
			if(floatInternalUsed/1024 > 1024)
		        activity.internalUsed = String.format(Locale.US, "%.02f", Float.valueOf(floatInternalUsed)/1024/1024) + "G";
			if(floatInternalFree/1024 > 1024)
		        activity.internalFree = String.format(Locale.US, "%.02f", Float.valueOf(floatInternalFree)/1024/1024) + "G";
						
			sendMessageInt(Constants.HANDLE_REFRESH_INTERNAL);
					
		}catch(Exception e){
			
		}
	}
	
	// getDpiLayoutPercentages() envía un mensaje para los porcentajes del layout
	public void getDpiLayoutPercentages(){
		// Only posts a code; the activity computes the layout sizes that the percentage methods
		// read from sizeLinearPercentageMemory.
		try{
			sendMessageInt(Constants.HANDLE_SET_LAYOUTS_MEMORY_LINES);
		}catch(Exception e){
		
		}
	}
	
	// getRamPercentages() calcula los porcentages siempre relativos al sizeLinearPercentageMemory
	public void getRamPercentages(){
		// The used percentage is floored to an integer: 1536000 of 2048000 is 75, and with a bar
		// width of 400 the used part is 4.0 × 75 = 300 and the free part is 100.
		try{
			Integer intTotalRam = Integer.parseInt(ramTotal);
			Integer intUsedRam = Integer.parseInt(ramUsed); 			
			Integer percUsed = (intUsedRam*100)/intTotalRam;
						
			Float floatSize = (float) activity.sizeLinearPercentageMemory;
			Float floatAux = floatSize/100;
			
			//calculates de free and used percentage graphic representation
			floatAux = floatAux*percUsed;

			activity.ramUsedMinWidth = floatAux.intValue();
			// Free width is the remainder, so used plus free always adds up to the full bar width.
			activity.ramFreeMinWidth = activity.sizeLinearPercentageMemory-activity.ramUsedMinWidth;
			
			sendMessageInt(Constants.HANDLE_REFRESH_RAM_PERCENTAGES);
			
		}catch(Exception e){
		
		}	
	}
	
	// getSwapPercentages() calcula los porcentages siempre relativos al sizeLinearPercentageMemory
	public void getSwapPercentages(){
		try{
			// Uses the same bar arithmetic as RAM, based on the tokens getSwap stored.
			Integer intTotalSwap = Integer.parseInt(swapTotal);
			Integer intUsedSwap = Integer.parseInt(swapUsed); 
			Integer percUsed = (intUsedSwap*100)/intTotalSwap;
			Integer percFree = 100 - percUsed;
				
			Float floatSize = (float) activity.sizeLinearPercentageMemory;
			Float floatAux = floatSize/100;			
		
			//calculates de free and used percentage graphic representation
			floatAux = floatAux*percUsed;
			
			// A used segment narrower than 10 units sets the flag that hides its text; nothing in
			// this method sets it back to false.
			if(floatAux.intValue() < 10)
			    activity.SWAP_NOT_SHOW_TEXT = true;
				
			activity.swapUsedMinWidth = floatAux.intValue();
			activity.swapFreeMinWidth = activity.sizeLinearPercentageMemory-activity.swapUsedMinWidth;
		
			sendMessageInt(Constants.HANDLE_REFRESH_SWAP_PERCENTAGES);  
			
		}catch(Exception e){
		
		}	
	}
	
	// getInternalPercentages() calcula los porcentages siempre relativos al sizeLinearPercentageMemory
	public void getInternalPercentages(){
		
		try{
			// Reparses the M/G strings from getInternalMem back into kilobytes; only their ratio
			// matters. For example, total "4.77G" becomes 5001707.52 and used "1953.13M" becomes
			// 2000005.12.
			Float floatTotalInternal = Float.parseFloat(activity.internalTotal.replaceAll("G", "").replace("M", ""));
			Float floatUsedInternal = Float.parseFloat(activity.internalUsed.replaceAll("G", "").replace("M", ""));
			Float percUsedInternal;
			
			if(activity.internalTotal.contains("G"))
				floatTotalInternal = Float.parseFloat(activity.internalTotal.replaceAll("G", ""))*1024*1024;
			if(activity.internalTotal.contains("M"))
				floatTotalInternal = Float.parseFloat(activity.internalTotal.replace("M", ""))*1024;

			if(activity.internalUsed.contains("G"))
				floatUsedInternal = Float.parseFloat(activity.internalUsed.replaceAll("G", ""))*1024*1024;
			if(activity.internalUsed.contains("M"))
				floatUsedInternal = Float.parseFloat(activity.internalUsed.replace("M", ""))*1024;

			// For that example the result is about 39.99%, and with a width of 400 the used bar
			// becomes 159 after truncation.
			percUsedInternal = (floatUsedInternal*100)/floatTotalInternal;		
				
			Float floatSize = (float) activity.sizeLinearPercentageMemory;
			Float floatAux = floatSize/100;			
			
			//calculates de free and used percentage graphic representation
			floatAux = floatAux*percUsedInternal;
			activity.internalUsedMinWidth = floatAux.intValue();
			activity.internalFreeMinWidth = activity.sizeLinearPercentageMemory-activity.internalUsedMinWidth;
		
			sendMessageInt(Constants.HANDLE_REFRESH_INTERNAL_PERCENTAGES); 
			
		}catch(Exception e){
			
		}	
	}
	
	/*
	 * Busca la partición swap (primero mediante vold.fstab y después en los dispositivos mmcblk)
	 * y notifica a la actividad si se ha encontrado.
	 */
	
	public Boolean enableSwap(){
		
		// The fstab-based lookup runs first, and the block-device scan is used only when it gives
		// null, the text "null" or an empty string.
		MainActivity.SWAP_DEV_PARTITION = getSwapPartitionByVoldFstab();
				
		if(MainActivity.SWAP_DEV_PARTITION == null || MainActivity.SWAP_DEV_PARTITION.equals("null")){
			
			MainActivity.SWAP_DEV_PARTITION = getSwapPartitionByDevices();
			
		}else if(MainActivity.SWAP_DEV_PARTITION.equals("")){
			
			MainActivity.SWAP_DEV_PARTITION = getSwapPartitionByDevices();
		}

		try{	
			// A found partition only triggers an alert to the activity; this method itself runs no
			// swapon.
			if(MainActivity.SWAP_DEV_PARTITION != null && !MainActivity.SWAP_DEV_PARTITION.equals("null") && !MainActivity.SWAP_DEV_PARTITION.equals(""))
				sendMessageInt(Constants.HANDLE_INIT_SWAP_PARTITION_FOUND_ALERT);					
			else {
				
				// When nothing is found, the user is told and the thread waits 3 s before ending;
				// the method returns true either way.
				sendMessageInt(Constants.HANDLE_SWAP_PARTITION_NOT_ENABLED);
		        sleep(3000);          		
		        
			}
				
		}catch(Exception e){
			e.printStackTrace();  					
		}
		
		return true;
	}
	  
	/*
	 * Desactiva la swap de la partición y los ficheros swap del almacenamiento interno y externo.
	 * Si SWAP_FILE_DELETE está activo, borra el fichero swap del almacenamiento externo.
	 */
	
	public Boolean disableSwap(){
			
		// Looks up the swap partition the same way as enableSwap, so swapoff has a device name to
		// target.
		MainActivity.SWAP_DEV_PARTITION = getSwapPartitionByVoldFstab();
		
		if(MainActivity.SWAP_DEV_PARTITION == null || MainActivity.SWAP_DEV_PARTITION.equals("null")){
			
			MainActivity.SWAP_DEV_PARTITION = getSwapPartitionByDevices();
			
		}else if(MainActivity.SWAP_DEV_PARTITION.equals("")){
			
			MainActivity.SWAP_DEV_PARTITION = getSwapPartitionByDevices();
		}
		
		try{
			String storagePath = activity.internalStorage.getMountPoint();

			// Disable swap partition
			String comDisableSwap = activity.getFilesDir().getAbsolutePath()+"/busybox swapoff " + MainActivity.SWAP_DEV_PARTITION;
			Log.d("AmemBoost: ", "Swappoff com: " + comDisableSwap);
			
			// Joining the command three times with ';' makes all three runs happen in one root
			// shell, even when an earlier run fails.
			Shell.sudo(comDisableSwap+";"+comDisableSwap+";"+comDisableSwap);

			// Disable swap file on internal storage
			comDisableSwap = activity.getFilesDir().getAbsolutePath()+"/busybox swapoff " + storagePath + "/alinuxtools/fileswap.swp";
			// Turns off the swap file on internal storage at the same path enableSwapFile creates.
			Shell.sudo(comDisableSwap+";"+comDisableSwap+";"+comDisableSwap);				

			// Disable swap file on external storage
			comDisableSwap = "swapoff " + activity.externalStorage.mountPoint + "/alinuxtools/fileswap.swp";		
			// The external file is turned off with the plain swapoff command rather than the
			// bundled busybox one.
			Shell.sudo(comDisableSwap+";"+comDisableSwap+";"+comDisableSwap);				
			activity.PAUSE_MEMORY = false;
						
			// Only the external swap file is deleted: first through Java, then with rm through
			// Shell.exec.
			if(activity.SWAP_FILE_DELETE){
				File fileSwapToDelete = new File(activity.externalStorage.mountPoint+"/alinuxtools/fileswap.swp");
				fileSwapToDelete.delete();
				Shell.exec("rm " + activity.externalStorage.mountPoint+"/alinuxtools/fileswap.swp");
			}
			
			// Clearing the flag before posting lets the restarted polling thread pass its
			// THREAD_MEMORY_RUNNING guard.
			activity.THREAD_MEMORY_RUNNING = false;
			sendMessageInt(Constants.HANDLE_INIT_MEMORY_THREAD); 
			
		}catch(Exception e){
			
		}
		
		return true;
	}
	
	//option 1
	public String getSwapPartitionByVoldFstab(){

		//check vold.fstab
	    String swapPartition = "";	    
	    
	
		try{
			    // For each storage mount point, finds its device in fstab, runs fdisk -l on it as
			    // root, and returns the first whitespace token of the first line that mentions
			    // swap.
			    Utils utils = new Utils(activity, context);
			    
				List listStoragesMountPoints = utils.getStoragesMountPoints(); //get storages mount points 
				
				for (int i = 0; i < listStoragesMountPoints.size(); i++) {
					
				     String devnamePartition = utils.getFstabFind((String)listStoragesMountPoints.get(i));
					 if (devnamePartition != null && !devnamePartition.equals("")) {
					 
						 //get partition info			
				  		 String fdiskCommand = activity.getFilesDir().getAbsolutePath()+"/busybox fdisk -l /dev/block/" + devnamePartition;
				         String fdiskOutput = Shell.sudo(fdiskCommand); 
				         
						 if (fdiskOutput != null && !fdiskOutput.equals("")) {
							 	
							 	StringTokenizer tokenLines = new StringTokenizer(fdiskOutput, "\n");
							 	while (tokenLines.hasMoreTokens()) {
							 		
							 		String nextToken = tokenLines.nextToken();
							 		
									if (nextToken.toLowerCase().contains("swap")) {
								         StringTokenizer tokenInstalledSwapPartition = new StringTokenizer(nextToken);
								         
								         //get the current swap partition 
							             swapPartition = tokenInstalledSwapPartition.nextToken();  
							             // Returns on the first match, so later mount points are
							             // never examined.
							             return swapPartition;
									}
								} 							 	
						 }
					 }
				}	
		}catch(Exception g){
			
		}	
		// An empty string here means no swap partition was found, which the callers treat as not
		// found.
		return swapPartition;
	}
	
	// Opcion 2
	public String getSwapPartitionByDevices(){
		
	    String swapPartition = "";	    	
		// Only these two block devices are scanned, and in this order, so a swap partition on
		// mmcblk0 wins.
		String[] devices = { "/dev/block/mmcblk0" , "/dev/block/mmcblk1" };
		
		try{
			
			Utils utils = new Utils(activity, context);
			
			for (int i = 0; i < devices.length; i++) {
				
				  String currentDevice = devices[i]; 
			   // get fdisk partitions info
				
		  		String fdiskComm = activity.getFilesDir().getAbsolutePath()+"/busybox fdisk -l " + currentDevice;
		        String fdiskOutput = Shell.sudo(fdiskComm);
		        
		        String temp;
		        StringTokenizer tokeBlanks;
		        if(fdiskOutput != null && !fdiskOutput.equals("")){
		             StringTokenizer toke = new StringTokenizer(fdiskOutput, "\n");

		             while(toke.hasMoreTokens()){
		            	 
		           	  temp = toke.nextToken();
		           	  if(temp.toLowerCase().contains("swap")){
		           		  tokeBlanks = new StringTokenizer(temp);
		                  // The first token of an fdisk line is the partition device path.
		                  swapPartition = tokeBlanks.nextToken();
		                  return swapPartition;
		           	  }
		           }	           
		        }
			   }
		}catch(Exception g){
			
		}
		// An empty string tells the caller that neither device had a swap line.
		return swapPartition;
	}
	
	/* U T I L S
	 * 
	 */
	
	//send msg to activity loading the corresponding message  from the handler 
	public void sendMessageInt(int code) {
		
		// Wraps the code in a Bundle under the int key; the activity's Handler then runs it on its
		// own thread. Any failure, including a null handler, is silently dropped.
		try{
			Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt(Constants.MSG_HANDLER_REFRESH_MEMORY_INT, code);
            msg.setData(b);
            mHandler.sendMessage(msg);
		}catch(Exception g){
			
		}
	}
	
	//send msg to activity the corresponding string msg
	public void sendString(String msgHandler) {
		
		try{
		   // Uses a separate string key, so the activity can tell text messages apart from integer
		   // codes.
		   Message msg = mHandler.obtainMessage();
           Bundle b = new Bundle();
           b.putString(Constants.MSG_HANDLER_REFRESH_MEMORY_STR, msgHandler);
           msg.setData(b);
           mHandler.sendMessage(msg);
           
		}catch(Exception g){  
		  
		}
	}
}
