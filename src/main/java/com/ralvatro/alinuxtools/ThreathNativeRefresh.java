/*
 * Background thread that posts a refresh message to the given handler once at start, again after
 * 70 seconds (a 40-second wait plus one 30-second cycle), then every 30 seconds until EXIT_THREAD
 * is set.
 */
package com.ralvatro.alinuxtools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ThreathNativeRefresh extends Thread {

    Handler msHandler;
    /**
     * Checked only at the top of each loop pass, so the thread stops only after the current
     * 30-second sleep ends.
     */
    Boolean EXIT_THREAD = false;

    public ThreathNativeRefresh(Handler msHandler) {
        this.msHandler = msHandler;
    }

    public void run() {

        // Первый запуск
        sendMessageInt(Constants.HANDLE_NATIVE_REFRESH);

        // ждем 40 секунд и заупскаем цикл основого модуля
        try {
            sleep(40000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while (true) {
            try {
                if (EXIT_THREAD) {
                    return;
                } else {
                    sleep(30000);
                    sendMessageInt(Constants.HANDLE_NATIVE_REFRESH);
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged and the loop goes on, so interrupt() alone never
                // ends the thread.
                e.printStackTrace();
            }
        }

    }

    public void sendMessageInt(int code){
            // Any exception while posting is swallowed, so a failed send is silently dropped.
            try{
                Message msg = msHandler.obtainMessage();
                Bundle b = new Bundle();
                // The code travels in the data bundle under "native_refresh", not in msg.what.
                b.putInt("native_refresh", code);
                msg.setData(b);
                msHandler.sendMessage(msg);
            }catch(Exception e){}
    }

}
