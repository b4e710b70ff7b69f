/*
 * Fetches a short ad configuration text over HTTP on its own thread and stores the result in the
 * static DEFAULT_START_ADV and DEFAULT_ADV ordinals that other code in the package reads. run
 * calls getConfigAdv, which reads the whole response with readStream and then maps its first and
 * last characters onto ADV_TYPE. Any error, non-200 status or unrecognised character leaves the
 * values as they were, which at first are ADMOB for DEFAULT_ADV and NONE for DEFAULT_START_ADV.
 */
package com.ralvatro.alinuxtools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThreadGetAdvConf extends Thread 
{
	public static enum ADV_TYPE
	{
		/**
		 * Codes 0 to 3 in the response select the first four constants in this order, so each
		 * digit equals the ordinal it sets; NONE has no code.
		 */
		ADMOB,APPNEXT,AVOCARROT,FACEBOOK,NONE
	}
	
	
	String urlServerAdvConf = "http://www.adv-config.example/amembooster.txt";
	static Integer DEFAULT_ADV=ADV_TYPE.ADMOB.ordinal();
	static Integer DEFAULT_START_ADV=ADV_TYPE.NONE.ordinal();
	ADV_TYPE adv_type;
	
	public void run()
	{
		setPriority(MAX_PRIORITY);
		Log.d("ThreadGetAdvConf","init Thread");
		getConfigAdv();
		Log.d("ThreadGetAdvConf","end Thread");
	}
	
	// The first character of the response selects the start ad type, the last one the default ad type
	public void getConfigAdv()
	{	
		HttpURLConnection urlConnection=null;
		try 
		{
			URL url = new URL(urlServerAdvConf);		
	        urlConnection = (HttpURLConnection) url.openConnection();
	        
	        // getResponseCode sends the request and waits for the status line.
	        int server_status = urlConnection.getResponseCode();

	        if (server_status == HttpURLConnection.HTTP_OK) 
	        { 
	            String server_response = readStream(urlConnection.getInputStream());
	            	            
	            
	            // Example: the response "13" sets DEFAULT_START_ADV to 1 (APPNEXT) and DEFAULT_ADV
	            // to 3 (FACEBOOK), while a one-character response such as "2" sets both.
	            if (server_response.startsWith("0")) DEFAULT_START_ADV=ADV_TYPE.ADMOB.ordinal();
	            if (server_response.startsWith("1")) DEFAULT_START_ADV=ADV_TYPE.APPNEXT.ordinal();
	            if (server_response.startsWith("2")) DEFAULT_START_ADV=ADV_TYPE.AVOCARROT.ordinal();
	            if (server_response.startsWith("3")) DEFAULT_START_ADV=ADV_TYPE.FACEBOOK.ordinal();
	            
	        	if (server_response.endsWith("0")) DEFAULT_ADV=ADV_TYPE.ADMOB.ordinal();
	            if (server_response.endsWith("1")) DEFAULT_ADV=ADV_TYPE.APPNEXT.ordinal();
	            if (server_response.endsWith("2")) DEFAULT_ADV=ADV_TYPE.AVOCARROT.ordinal();
	            if (server_response.endsWith("3")) DEFAULT_ADV=ADV_TYPE.FACEBOOK.ordinal();
	            
	            Log.d("As.getAdvConf","AdvConf-->Response:"+server_response);
	            Log.d("Amemboost.getAdvConf","AdvConf-->DEFAULT_START_ADV:"+DEFAULT_START_ADV);
	            Log.d("Amemboost.getAdvConf","AdvConf-->DEFAULT_ADV:"+DEFAULT_ADV);
	        }
        } catch (Exception e) { e.printStackTrace(); }
        finally
        {
	        if(urlConnection != null)
	        {
	            urlConnection.disconnect();
	        }
        }  
	}
	
	/**
	 * Joins the lines with no separator, so a body of "1\n3" becomes "13"; after an IOException it
	 * returns whatever was read before it.
	 */
	private String readStream(InputStream in) { 
	    BufferedReader reader = null;
	    StringBuffer response = new StringBuffer();
	    try {
	        reader = new BufferedReader(new InputStreamReader(in));
	        String line = "";
	        while ((line = reader.readLine()) != null) {
	            response.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (reader != null) {
	            try {
	                reader.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return response.toString();
	}

}
