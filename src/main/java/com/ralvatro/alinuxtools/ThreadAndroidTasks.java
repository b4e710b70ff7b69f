/*
 * Refreshes the Android apps view in the background: every 2 seconds, unless the activity is in
 * Linux process mode, it gathers the running tasks' packages into Proc entries. It then builds one
 * clickable row for each app whose process name matches an entry in activity.listProcess, stores
 * both lists on the activity, and posts HANDLE_REFRESH_ANDROID through the handler so its receiver
 * can show them. The activity fields are shared state: listProcess comes from ThreadProcessUtils,
 * androidAppRadio gates both the list and the rows, and exitRequested and linuxProcsMode steer the
 * loop. Tapping a row opens an Alert dialog for that app.
 */
package com.ralvatro.alinuxtools;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import com.ralvatro.alinuxtools.presenter.MainActivity;

public class ThreadAndroidTasks extends Thread 
{
	/**
	 * Receives the refresh messages built by sendMessageInt and sendString.
	 */
	Handler mHandler;	
	MainActivity activity;
	Utils utils;
	/**
	 * Builds the detail dialog shown when a row is tapped.
	 */
	Alert alert;
	Context context;
	
	public ThreadAndroidTasks(MainActivity activity,Handler mHandler,Context context)
	{
		this.activity=activity;
		this.mHandler=mHandler;
		utils=new Utils(activity, context);
		this.context=context;
		alert=new Alert(activity,context);
	}
	
	public void run()
	{		
		// Apps are matched against the Linux process list, so that scan must run too
		if (activity.listProcess == null) new ThreadProcessUtils(activity, mHandler, context).start();
		try
		{
			// The catch sits outside the loop, so any exception ends the thread for good. Setting
			// exitRequested also ends it, after the current sleep.
			while (!activity.exitRequested)
			{				
				if (!activity.linuxProcsMode)
				{		
					// Must come before the layout step, which reads activity.listProcessAndroid
					// rather than this method's return value.
					activity.listProcessAndroid=getInstalledApps();
					activity.processViews=getLayoutProcessListAndroid();
					sendMessageInt(Constants.HANDLE_REFRESH_ANDROID);
					sleep(2000);
				} else {
					// Linux mode only waits, so the loop keeps checking exitRequested and starts
					// building rows again once the mode is switched back.
					sleep(2000);
				}
			}
			
		} catch (Exception e) {Log.d ("AlinuxTools.ThreadAndroidTask","run.Exception: "+e.getMessage());}
	}

	/**
	 * Returns one Proc for each running task whose top activity's package has a non-null
	 * versionName; tasks that share a package each add their own entry.
	 */
	public List getInstalledApps(){
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<Proc> listAppsAndroid = new ArrayList<Proc>();
	    context.getPackageManager().getInstalledPackages(0);
	    Proc appAndroid=null;	    	    
	    // Integer.MAX_VALUE asks for every running task the system will report.
	    List<ActivityManager.RunningTaskInfo> tasks=am.getRunningTasks(Integer.MAX_VALUE);
	    PackageManager pack = activity.getPackageManager(); 
        String runningPackages=null;
	    
	    try
	    {	        
		    // The list stays empty unless androidAppRadio is checked. An exception on one
		    // entry ends the whole loop, returning only the entries gathered before it.
		    for (int i = 0; i < tasks.size(); i++)
		    { 	
		    	if (activity.androidAppRadio.isChecked())
		    	{
		            runningPackages = tasks.get(i).topActivity.getPackageName();	            
		            // GET_PERMISSIONS fills requestedPermissions, which is read further down.
		            PackageInfo packageInfo = pack.getPackageInfo(runningPackages, PackageManager.GET_PERMISSIONS);    
		
		            if(packageInfo.versionName!=null)
		            {	            
			            appAndroid=new Proc();
			            appAndroid.setAppName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
			            appAndroid.setPackageName(packageInfo.packageName);
			            appAndroid.setVersionName(packageInfo.versionName);
			            appAndroid.setVersionCode(packageInfo.versionCode);	
			            // processName is the key later matched against the Linux process list.
			            appAndroid.setProcName(packageInfo.applicationInfo.processName);
			            appAndroid.setIcon(getIconFromPackageName(packageInfo.packageName));
			            
			            				           
			            if (packageInfo.requestedPermissions!=null)
			            {
			            	for (int j=0;j<packageInfo.requestedPermissions.length;j++)
			            	{		  
			            	 		// Appends each permission with its prefix removed, one per
			            	 		// line, so "android.permission.INTERNET" becomes "INTERNET\n";
			            	 		// the pattern is a regular expression, so its dots match any
			            	 		// character.
			            	 		appAndroid.setPermissions(appAndroid.permissions+packageInfo.requestedPermissions[j].replaceAll("android.permission.", "")+"\n");
			            	}	            	
			            }
			            listAppsAndroid.add(appAndroid);
		            }
		    	}
		    }
		      
	   } catch (Exception e){Log.d ("alinuxtools----->getInstalledApps", "Exception: "+e.getMessage());} 
	   
	    return listAppsAndroid;
	}

	/**
	 * Builds one row for each entry of activity.listProcessAndroid that matches a Linux process,
	 * copying that process's cpu and memory into the Proc. An app with no match, or one whose
	 * setup throws, gets no row, because each entry has its own try.
	 */
	public List getLayoutProcessListAndroid()
	{
		List<LinearLayout>   listLinearsLayoutProcess = new ArrayList<LinearLayout>();
		LinearLayout layoutProcess=null;		
		Proc linuxProc=null;		
		LinearLayout layoutDataApp=null;
		TextView textViewCpuMem=null;		
		TextView textViewAppName=null;		
		ImageButton imageViewIcon=null;		
		LinearLayout linearIcon=null;
		
		for (int i=0;i<activity.listProcessAndroid.size();i++)
		{			
			if (activity.androidAppRadio.isChecked())
			{		
				// Declared final so the click listener below can capture this entry.
				final Proc proc=(Proc)activity.listProcessAndroid.get(i);
				layoutProcess=new LinearLayout(activity);       
		        imageViewIcon=new ImageButton(activity);
		        textViewAppName=new TextView(activity);
		        textViewCpuMem=new TextView(activity);
		        linearIcon=new LinearLayout(activity);
				 
				try 
		        {       
		        	// While ThreadProcessUtils has not yet filled listProcess, this lookup throws
		        	// on the null list; the catch below logs it and the entry is skipped until a
		        	// later pass.
		        	linuxProc=getCpuFromProcName(proc.getProcName());
		        			        	
		        	if (linuxProc!=null)
		        	{
		        		textViewCpuMem.setText("  Cpu: "+linuxProc.getCpu()+"\n  Mem: "+linuxProc.getMemory());
		        		textViewCpuMem.setTextColor(Color.parseColor("#ff0099cc"));
		        		textViewCpuMem.setTextSize(13);
	        			proc.setCpu(linuxProc.getCpu());
	        			proc.setMemory(linuxProc.getMemory());		
	
	        			imageViewIcon.setBackgroundDrawable(proc.getIcon());	        			
	        			textViewAppName.setText(proc.getAppName());
	        			textViewAppName.setTextColor(Color.parseColor("#BAF6FF"));
	        			
	        			// Icon box sizes: 200 when xhdpiLayout, otherwise 100, 40 or 80. The != 1.5
	        			// checks keep density 1.5 on the 80 size only. If no branch matches, the
	        			// row gets no icon.
	        			if (activity.xhdpiLayout)
	        			{
		        			ActionBar.LayoutParams param =  new ActionBar.LayoutParams(
	        						activity.processListLayout.getLayoutParams());		        				
	        		    	param.height=200;
	        		    	param.width=200;
	        		    	linearIcon.setLayoutParams(param);	
		        			imageViewIcon.setMaxWidth(200);
		        			imageViewIcon.setMaxHeight(200);
		        			imageViewIcon.setMinimumWidth(200);
		        			imageViewIcon.setMinimumHeight(200);	        			
		        			linearIcon.addView(imageViewIcon);
		        			textViewAppName.setTextSize(15);
		        			textViewAppName.setPadding(10, 0, 0, 0);
	        				
	        			} else
	        			{
		        			if (activity.hdpiLayout && activity.getDpiMetrics()!=1.5)
		        			{
		        				ViewGroup.LayoutParams param =  new ViewGroup.LayoutParams(
		        						activity.processListLayout.getLayoutParams());	    
		        				
		        		    	param.height=100;
		        		    	param.width=100;
		        		    	linearIcon.setLayoutParams(param);	  
			        			imageViewIcon.setMaxWidth(100);
			        			imageViewIcon.setMaxHeight(100);
			        			imageViewIcon.setMinimumWidth(100);
			        			imageViewIcon.setMinimumHeight(100);		
			        			linearIcon.addView(imageViewIcon);	
			        			textViewAppName.setTextSize(25);
			        			textViewAppName.setPadding(10, 0, 0, 0);
		        			}
		        			
		        			if (activity.mdpiLayout && activity.getDpiMetrics()!=1.5)
		        			{

		        				ViewGroup.LayoutParams param =  new ViewGroup.LayoutParams(
		        						activity.processListLayout.getLayoutParams());	
		        		    	param.height=40;
		        		    	param.width=40;
		        		    	linearIcon.setLayoutParams(param);	  
			        			imageViewIcon.setMaxWidth(40);
			        			imageViewIcon.setMaxHeight(40);
			        			imageViewIcon.setMinimumWidth(40);
			        			imageViewIcon.setMinimumHeight(40);		
			        			linearIcon.addView(imageViewIcon);	
			        			textViewAppName.setTextSize(18);
			        			textViewAppName.setPadding(10, 0, 0, 0);
		        			}	 
		        			
		        			if (activity.getDpiMetrics()==1.5)
		        			{

		        				ViewGroup.LayoutParams param =  new ViewGroup.LayoutParams(
		        						activity.processListLayout.getLayoutParams());	
		        		    	param.height=80;
		        		    	param.width=80;
		        		    	linearIcon.setLayoutParams(param);	  
			        			imageViewIcon.setMaxWidth(80);
			        			imageViewIcon.setMaxHeight(80);
			        			imageViewIcon.setMinimumWidth(80);
			        			imageViewIcon.setMinimumHeight(80);		
			        			linearIcon.addView(imageViewIcon);	
			        			textViewAppName.setTextSize(18);
			        			textViewAppName.setPadding(10, 0, 0, 0);
		        			}
	        			}
	        						        					        			
		        		// Each listener keeps its own proc, so a tap opens the dialog for that
		        		// row's app.
		        		layoutProcess.setOnClickListener(new View.OnClickListener() 
		        		{
		        			public void onClick(View v)
		        			{					
		        				alert.createAndroidTaskDialog(proc);								
		        			}
		        		});	
		        		 			        		
		        		layoutProcess.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorandroid));
		        		
		        		// Row layout: the icon box on the left, then a vertical column holding the
		        		// name and the Cpu/Mem text.
		        		layoutProcess.addView(linearIcon);
	
		        		layoutDataApp=new LinearLayout(activity);
		        		layoutDataApp.setOrientation(LinearLayout.VERTICAL);
	
	        		    layoutDataApp.addView(textViewAppName);
	        		    layoutDataApp.addView(textViewCpuMem);
	        		    
	        		    layoutProcess.addView(layoutDataApp);
		        		
		        		listLinearsLayoutProcess.add(layoutProcess);
		        	}	        		
		        	
				}catch (Exception e) {Log.d ("ThreadProcessUtils---->getLayoutProcessList","Exception: "+e.toString());}
				
			}
		}
        return listLinearsLayoutProcess;
	}
	
	/**
	 * Scans the list in order and returns the first entry with an equal procName, skipping null
	 * entries; returns null when nothing matches.
	 */
	private Proc getCpuFromProcName(String procName) {
		for (int i=0;i<activity.listProcess.size();i++)
		{
			Proc proc=(Proc)activity.listProcess.get(i);
			
			if (proc!=null)
			{		
				if (proc.procName.equals(procName)) return proc;
			}			
		}
		
		return null;
	}
	
	/**
	 * On API 15 and later, tries the app's icon resource at XHIGH, HIGH and then TV density and
	 * returns the first one found. Otherwise, or if all of those fail, it falls back to
	 * ApplicationInfo.loadIcon. Returns null when the package is not installed or loadIcon throws.
	 */
	public Drawable getIconFromPackageName(String packageName) 
	{
	    PackageManager pm = context.getPackageManager();
	   
	    // getDrawableForDensity was added in API 15, so older devices go straight to the fallback.
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	    {
	        try
	        {	
	            PackageInfo pi = pm.getPackageInfo(packageName, 0); 
	            // A context for the other package is needed to read its resources; the icon id
	            // comes from its ApplicationInfo.
	            Context othersContext = context.createPackageContext(packageName,Context.CONTEXT_IGNORE_SECURITY);
	            
		        int[] density_scales = new int[]{ DisplayMetrics.DENSITY_XHIGH, // 320
	                              		DisplayMetrics.DENSITY_HIGH,  // 240
	                              		DisplayMetrics.DENSITY_TV //      213
		        				};
		                          	      
	         	for (int density_scale: density_scales)
	         	{    	        			
	            	try
	            	{
	            		Drawable drawableResourse=othersContext.getResources().getDrawableForDensity(pi.applicationInfo.icon,density_scale);		
	        			if(drawableResourse!=null) return drawableResourse;
	            	} catch (Resources.NotFoundException e) 	  {}	  	           
	        	}
	        } catch (Exception e) {}
	    }
	    
	    ApplicationInfo applicationInformation;
	    try
	    {
	    	applicationInformation = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);   
	    } catch (final PackageManager.NameNotFoundException e)
	    {return null;}
	    
	    Drawable d=null;
	    try
	    {
	    	d=applicationInformation.loadIcon(pm);    	 
	    } catch (Exception e){d=null;Log.d ("alinuxtools----->getIconFromPackageName", "Exception Getting Drawable: "+e.getMessage());}
	 
	    return d;
	}
	
	/**
	 * A package that cannot be found prints its stack trace, and the loop goes on with the next
	 * task.
	 */
	public void getActiveTasks()
	{		
	    List<ActivityManager.RunningTaskInfo> tasks;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    tasks=am.getRunningTasks(Integer.MAX_VALUE);
	    PackageManager pack = activity.getPackageManager(); 
        String runningPackages=null;

	    for(int i=0;i<tasks.size();i++)
	    {	    	
            runningPackages = tasks.get(i).topActivity.getPackageName();

            try
            {	            
	            pack.getApplicationIcon(runningPackages);
	            String name=(String)pack.getApplicationLabel(pack.getApplicationInfo(runningPackages,PackageManager.GET_META_DATA));	      	          	            
	            
            } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}	    	
	    }	    
	}
	
	 /**
	  * Wraps the code in a Bundle under MSG_HANDLER_REFRESH_INT; any failure, such as a null
	  * handler, is ignored.
	  */
	 public void sendMessageInt(int code)
	 {
		try 
		{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt(Constants.MSG_HANDLER_REFRESH_INT, code);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e){}
	 }
	 
	 /**
	  * Uses the same key as sendMessageInt but stores a String, so receivers can find either an
	  * int or a String under it.
	  */
	 public void sendString(String msgHandler)
	 {
		try 
		{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(Constants.MSG_HANDLER_REFRESH_INT, msgHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e){}
	 }
	
}
