/*
 * Runs a background loop that starts the top binary from the app's files directory and parses its
 * text output, frame by frame, into Proc records that it publishes to the activity. A header line
 * holding both CPU and PID fixes the column order through getOrderColumns. Each following line is
 * split into tokens and mapped to fields by column name, until a blank line closes the frame. At
 * that point duplicates are dropped, getLayoutProcessList builds the row views from
 * activity.listProcess, and a refresh code goes out through the handler. The process list, the
 * views and the pause, exit and filter flags are all shared on the activity.
 */
package com.ralvatro.alinuxtools;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import com.ralvatro.alinuxtools.presenter.MainActivity;

public class ThreadProcessUtils extends Thread {

	MainActivity activity;
	
	Alert alert;
	
	Handler mHandler;
	
	String out;
	/**
	 * Filled by the column mapping in getListProcess2 and reused for every row, so a field the
	 * current header does not map keeps its value from an earlier row.
	 */
	String cpu; 
	String state; 
	String memory;
	String threadName;
	String pid; 
	String user; 
	String procName;
	
	/**
	 * Lowers this thread's priority before the top loop starts; the thread ends when
	 * getListProcess2 returns.
	 */
	public void run(){
		this.setPriority(Thread.MIN_PRIORITY);
		getListProcess2();
	}

	/**
	 * The Alert built here is the one every row's click listener opens a dialog with.
	 */
	public ThreadProcessUtils (MainActivity activity, Handler mHandler, Context context){
		this.activity = activity;
		this.mHandler = mHandler;
		this.alert = new Alert(activity, context);
	}
	
	/**
	 * Builds one layout per Proc in activity.listProcess, holding CPU, user and name text views.
	 * It returns null as soon as linuxProcRadio is found unchecked, and an empty list when
	 * listProcess is empty; a row that throws while being built is logged and left out.
	 */
	public List getLayoutProcessList(){
		List listLinearsLayoutProcess = new ArrayList();

		for(int i=0;i < activity.listProcess.size(); i++){
			if(activity.linuxProcRadio.isChecked()==false){
				listLinearsLayoutProcess = null;
				break;
			}
			
			// Declared final so the click listener below can capture this row's Proc.
			final Proc proc = (Proc) activity.listProcess.get(i);			
			//Linear principal de cada proc
			LinearLayout layoutProcess = new LinearLayout(activity);
			
			//TextViews
			TextView textViewCpu = new TextView(activity);
			TextView textViewUser = new TextView(activity);
			TextView textViewProcess = new TextView(activity);
						
			try{			
				//Text CPU 				
				textViewCpu.setText("  " + proc.cpu);
				//Text USER
				textViewUser.setText(proc.user);
				//Text PROCESS
				textViewProcess.setText(proc.procName);

				
				//Color
				textViewCpu.setTextColor(Color.parseColor("#BAF6FF"));			
				textViewUser.setTextColor(Color.parseColor("#BAF6FF"));			
				textViewProcess.setTextColor(Color.parseColor("#BAF6FF"));

				//Tamaño
				if (activity.xhdpiLayout){
					textViewCpu.setWidth(200);
					textViewUser.setWidth(300);
					textViewProcess.setHeight(150);
						
					textViewCpu.setTextSize(15);
					textViewUser.setTextSize(15);
					textViewProcess.setTextSize(10);
				}else{
					if (activity.hdpiLayout){
						textViewCpu.setWidth(100);
						textViewUser.setWidth(100);
						textViewProcess.setHeight(50);
						
						textViewCpu.setTextSize(20);
						textViewUser.setTextSize(20);
						textViewProcess.setTextSize(15);

					}
					// Checked apart from the hdpi flag, so when both flags are set these sizes
					// replace the hdpi ones.
					if (activity.mdpiLayout){
						textViewCpu.setWidth(50);
						textViewUser.setWidth(60);
						textViewProcess.setHeight(50);
						
						textViewCpu.setTextSize(20);
						textViewUser.setTextSize(20);
						textViewProcess.setTextSize(15);

						// A density of exactly 1.5 replaces the mdpi sizes just set with larger
						// widths and heights.
						if (activity.getDpiMetrics() == 1.5){
							textViewCpu.setWidth(100);
							textViewUser.setWidth(120);
							textViewProcess.setHeight(80);
							
							textViewCpu.setTextSize(20);
							textViewUser.setTextSize(20);
							textViewProcess.setTextSize(15);
						}
					}
				}
				
				
				//Listener byProc
				layoutProcess.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alert.createProcessDialog(proc);
					}
				});
				
				
				//AddBackground
				layoutProcess.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selectorproc));
				
				
				//Se agregan todos los Views a sus Layouts				
				layoutProcess.addView(textViewCpu);
				layoutProcess.addView(textViewUser);
				layoutProcess.addView(textViewProcess);
				
				// Reached only when nothing above threw, so a failed row never enters the list.
				listLinearsLayoutProcess.add(layoutProcess);

			}catch(Exception ex){
				Log.d("ThreadProcessUtils---->getLayoutProcessList", "Exception: " + ex.toString());
			}
		}
		
		return listLinearsLayoutProcess;
	}	

	
	
	public void getListProcess2(){ 
	
		List listProcess = new ArrayList<Proc>();
		Boolean inFrame = false;
		List topColumnsNames = new ArrayList();
		Process processTop = null;
		
			try{
				//Se mata el top en ejecucion anterior
				Runtime.getRuntime().exec(activity.getFilesDir().getAbsolutePath() + "/busybox killall top");
				// The one-second pause separates the killall from the start of the new top.
				sleep(1000);
				
				String comando = activity.getFilesDir().getAbsolutePath() + "/top";
				processTop = Runtime.getRuntime().exec(comando);
				
				BufferedReader buff = new BufferedReader(new InputStreamReader(processTop.getInputStream()));
				
				out = buff.readLine();
				
				while(out != null) {
					//Salida si la actividad se cierra
					if (activity.exitRequested == true){
						// Returns without publishing the frame in progress once the activity sets
						// exitRequested; top is ended below.
						return;
					}
					
					// While paused, the current line is neither parsed nor replaced; the loop
					// sleeps five seconds and checks the same line again.
					if(activity.PAUSE_PROC_LINUX == false){

						if (out!=null){
							out = out.trim();
						}else{
							return;
						}
						
						
						
						/*
						 * 1. Se encuentra el primer "CPU" y "PID" para cada una de las vueltas del Top.
						 * 2. Una vez encontrado los nombre de las columnas, se realiza split con los ordenes (ordeno en el indice de cada proc)
						 */
						if (out.contains("CPU") && out.contains("PID")){
							// Each frame's header is parsed again, so the column order is taken
							// fresh for every refresh.
							topColumnsNames = getOrderColumns(out);
							inFrame = true;
							out = buff.readLine();
							continue;
						}
						
						if (inFrame == true){
							
							// A blank line closes the frame. The rows are deduplicated and turned
							// into views, the UI is told, and the lists are reset after a
							// two-second pause.
							if (out.equals("")){
								activity.listProcess = removeDuplicateProcs(listProcess);
								
								activity.processViews = getLayoutProcessList();
								sendMessageInt(Constants.HANDLE_REFRESH_TOP);
								
								//Se duerme durante 2 segundos para dejar el background en Alinux.
								sleep(2000);
								
								//Se resetean	
								listProcess = new ArrayList<Proc>();
								activity.processViews = new ArrayList<LinearLayout>();
								out = buff.readLine();
								inFrame = false;
								
								this.setPriority(Thread.MIN_PRIORITY);
								continue;
							}
							
								// Splits on whitespace, so token i lines up with header column i
								// only when no column is blank in this row.
								StringTokenizer st = new StringTokenizer(out);
								List split = new ArrayList();
								
								while (st.hasMoreTokens()){
									split.add(st.nextToken());					
								}
								
								for (int i=0; i < topColumnsNames.size(); i++){
									
									String columnName = (String) topColumnsNames.get(i);
									
									if (columnName.toLowerCase().contains("cpu%") || columnName.toLowerCase().contains("%cpu")){
										cpu = (String) split.get(i);
									}
									
									if (columnName.toLowerCase().equals("uid") || columnName.toLowerCase().equals("user")){
										// With fewer tokens than columns, user and name are read
										// one position to the left. For a 9-column header ending
										// in UID and Name, an 8-token row makes UID (index 7) read
										// token 6 and Name (index 8) read token 7.
										if(split.size() < topColumnsNames.size()){
											user = (String) split.get(i-1);
										}else{
											user = (String) split.get(i);
										}
									}
									
									if (columnName.toLowerCase().equals("name") || columnName.toLowerCase().equals("command")){
										if(split.size() < topColumnsNames.size()){
											procName = (String) split.get(i-1);
										}else{
											procName = (String) split.get(i);
										}
									}
									
									if (columnName.toLowerCase().equals("pid")){
										pid = (String) split.get(i);
									}
									
									if (columnName.toLowerCase().equals("s") || columnName.toLowerCase().contains("state") || columnName.toLowerCase().contains("stat")){
										state = (String) split.get(i);
									}
									
									if (columnName.toLowerCase().equals("rss")){
										memory = (String) split.get(i);
									}

								}							
								
								// Se filtra por usuario y por nombre de proceso
									
									if ((activity.FILTER_USER==true && user.contains(activity.FILTER_TEXT)) || activity.FILTER_USER==false){
										
										// A row is kept only when it passes both filters; a filter
										// that is on needs FILTER_TEXT as a case-sensitive
										// substring of the user or of the name.
										if ((activity.FILTER_PROCESS==true && procName.contains(activity.FILTER_TEXT)) || activity.FILTER_PROCESS==false){
											Proc proc = new Proc (cpu, state, memory, threadName, pid, user, procName);
											listProcess.add(proc);

										}
									}						
									
						}
						
						out = buff.readLine();
						
					}else{
						Log.d("AlinuxTools", "ThreadLinuxProcess is paused.");
						sleep(5000);
					}
					
				}
				
				// Reached when top's output ends and readLine returns null.
				return;
				
			}catch(Exception ex){
				// Publishes the rows of the unfinished frame; the views are not rebuilt on this
				// path.
				activity.listProcess = removeDuplicateProcs(listProcess);
			    Log.d("ThreadProcessUtils--->getListProcess2", "Exception" + ex.getMessage());
				sendMessageInt(Constants.HANDLE_REFRESH_TOP);
				
			}finally{
				// However the reading ends, top ends with it.
				if (processTop != null){
					// Ends the top process however the loop exits, including the early returns.
					processTop.destroy();
				}
			}		
	}
	
	
	/**
	 * Splits the header on whitespace into column names. Tokens starting with "[7m" are skipped
	 * and ESC[0m sequences are removed from the rest, so the list indices match token positions in
	 * the data rows.
	 */
	public List getOrderColumns(String topColumnNames){
		List topColumns = new ArrayList();
		
			try{
				StringTokenizer st = new StringTokenizer(topColumnNames);
				
				while (st.hasMoreTokens()){
					String next = st.nextToken();
				
					//Si encuentra [7m, se ignora.
					if(next.startsWith("[7m")){
							
					}else{
						//Sino, al adjuntar el texto, eliminamos [0m
						next = next.replaceAll("\\u001B\\[0m", "").trim();
						topColumns.add(next);
						
					}
				}
				
			}catch(Exception ex){
				Log.d("ThreadProcessUtils--->getOrderColumns", "Exception" + ex.getMessage());
			}		
		
		return topColumns;
	}
	
	
	
	/**
	 * Pads with dots until the text is one longer than chars: "ab" with 4 runs i=2..4 and gives
	 * "ab...". Text already at least chars long is returned unchanged.
	 */
	public String setTextMinChars (String text, int chars){
		Integer textSize = text.length();
		
		if(textSize < chars){
			for (int i=textSize; i < chars + 1; i++){
				text = text + ".";
			}	
		}
		
		
		return text;
		
	}
	
	

	/**
	 * Keeps the first Proc for each name, user and CPU combination, in the input order, comparing
	 * each entry against everything kept so far. If an exception occurs, the entries kept up to
	 * that point are returned.
	 */
	private List removeDuplicateProcs(List listProcDups){
		List listProc = new ArrayList();
		Proc proctmp;
		
		try{
			Boolean exist = false;
			
			for(int i=0; i < listProcDups.size(); i++){
				
				proctmp = (Proc) listProcDups.get(i);
				
				for(int e=0; e < listProc.size(); e++){
					Proc proc = (Proc) listProc.get(e);
					
					if (proctmp != null && (proctmp.procName.equals(proc.procName) && proctmp.user.equals(proc.user) && proctmp.cpu.equals(proc.cpu))){
						exist = true;
					}
				}
				
				if (!exist){
					listProc.add(proctmp);
				}
				
				exist=false;
			}
			
		}catch(Exception e){
			Log.d("ThreadProcessUtils--->removeDuplicateProcs", "Exception" + e.toString());
		}
		
		return listProc;
	}
	
	
	/**
	 * Wraps the code in a Bundle under MSG_HANDLER_REFRESH_INT and posts it; any failure is
	 * swallowed.
	 */
	public void sendMessageInt (int code){
				
		try{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt(Constants.MSG_HANDLER_REFRESH_INT, code);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}catch(Exception e){
		}
	}
	
	/**
	 * Puts the string under the same key that sendMessageInt uses for its codes.
	 */
	public void sendString (String msgHandler){
		
		try{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(Constants.MSG_HANDLER_REFRESH_INT, msgHandler);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}catch(Exception e){
		}
	}

}
