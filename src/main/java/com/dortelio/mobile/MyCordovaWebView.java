/*
 * A Cordova web view that guesses soft-keyboard visibility from its own height changes; other code
 * can read or override that guess through the getter and setter.
 */
package com.dortelio.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CordovaWebView;

public class MyCordovaWebView extends CordovaWebView {
    private boolean keyboardStatus = false;
    private Timer changekeyboardStatusTimer;
    
    public MyCordovaWebView(Context context) {
		super(context);
	}
    
    public boolean getKeyboardStatus(){
    	return keyboardStatus;
    }
    public void setKeyboardStatus(boolean status){
    	keyboardStatus = status;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
    	// A shrink of more than 100 px marks the keyboard as shown at once. For example, 1200 to
    	// 700 is a 500 px drop. Any other resize clears the status after 500 ms on a timer thread,
    	// unless a later shrink cancels that timer first.
    	if(oh - h > 100){
    		if(changekeyboardStatusTimer != null){
    			changekeyboardStatusTimer.cancel();
    		}
    		keyboardStatus = true;
    		Log.i("setKeyBoardStatus","isShow");
    	}else{
    		if(changekeyboardStatusTimer != null){
    			changekeyboardStatusTimer.cancel();
    		}
    		changekeyboardStatusTimer = new Timer();
    		changekeyboardStatusTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					keyboardStatus = false;
				}}, 500);
    		Log.i("setKeyBoardStatus","isHiddle");
    	}
    	super.onSizeChanged(w, h, ow, oh);
    }
}
