package com.blogspot.sytarex.mobilemap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.blogspot.sytarex.mobilemap.R;

/**
 * Shows a splash layout that matches the orientation. It then replaces itself with
 * MobileMapActivity after _splashTime milliseconds or on the first touch.
 */
public class SplashScreenActivity extends Activity {
    
    // Thread object
    private Thread splashThread;
    
    // Milliseconds to hold the Splash Screen
    protected int _splashTime = 5000;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        // Determine screen width or height
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        
        // A square screen (w == h) gets the portrait layout.
        if (w > h){
            // Landscape
            setContentView(R.layout.splash_land);
        }else{
            // Portrait
            setContentView(R.layout.splash_port);
        }
        
        final SplashScreenActivity activity = this; 
        
        // Advance thread: this thread ends after _splashTime milliseconds
        splashThread =  new Thread(){

            @Override
            public void run(){
                
                try{
                    
                    // wait needs this thread's own monitor. onTouchEvent locks the same object,
                    // splashThread, to notify it and end the wait early.
                    synchronized(this){
                        
                        // Wait given period of time or exit on touch
                        wait(_splashTime);
                    }
                }catch(InterruptedException e){
                    
                    // do nothing
                }finally{
                    
                    // The finally block runs whether the wait timed out, was notified or was
                    // interrupted. finish and startActivity are posted to the UI thread, and open
                    // the main screen unless this splash was left or rotated away meanwhile.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {

                            if (isFinishing() || isChangingConfigurations()){
                                return;
                            }
                            finish();
                            
                            Intent i = new Intent();
                            i.setClass(activity, MobileMapActivity.class);
                            startActivity(i);
                            // Passing 0, 0 suppresses the transition animation.
                            overridePendingTransition(0, 0);
                        }
                    });
                }
            }
        };
        
        splashThread.start();
    }
    
    // Process touches for splash screen
    @Override
    public boolean onTouchEvent(MotionEvent event){
        
        // Only ACTION_DOWN wakes the splash thread. Every other touch event is consumed without
        // effect.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            
            synchronized(splashThread){
            
                splashThread.notifyAll();
            }
        }
        
        return true;
    }
}
