/*
 * Counts MainActivity.TIME_LEFT_ENABLE_ADV down by one each second, never below zero, until
 * STOP_ADVERTISSING_COUNTER becomes true, keeping THREAD_ADV_COUNTER_RUNNING true while counting
 * and false once it stops.
 */
package com.ralvatro.alinuxtools;

import com.ralvatro.alinuxtools.presenter.MainActivity;

public class ThreadAdvertissingTime extends Thread 
{
	int intervalTime=1000;
	
	public void run()
	{
		try
		{
			// Holding the stop flag true for 2 seconds lets any other counter thread, which checks
			// it once a second, leave its loop before this one starts counting.
			MainActivity.STOP_ADVERTISSING_COUNTER=true;
			sleep(2000);
			MainActivity.STOP_ADVERTISSING_COUNTER=false;
									
			while(!MainActivity.STOP_ADVERTISSING_COUNTER)
			{
				sleep(intervalTime); 
				if (MainActivity.TIME_LEFT_ENABLE_ADV!=0) MainActivity.TIME_LEFT_ENABLE_ADV--;
				MainActivity.THREAD_ADV_COUNTER_RUNNING=true;
			}
			
		} catch (Exception e) {}
		MainActivity.THREAD_ADV_COUNTER_RUNNING=false;
	}
	
	
}
