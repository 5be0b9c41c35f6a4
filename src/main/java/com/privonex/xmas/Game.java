/*
 * Activity that runs a game level: it loads the native "noel" library, reads the level and step
 * count from the intent extras, and connects to the LienzoView and its thread. Orientation sensor
 * readings are clamped and passed to both. The lifecycle methods pause the thread and stop the
 * sensor while paused, and restart the sensor on resume. On resume the menu opens if a screen-off
 * broadcast was seen. Saved state goes through the thread's saveState and restoreState. The menu
 * and home keys pause the thread and open the menu, and every key event is consumed.
 */
package com.privonex.xmas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

public class Game extends Activity {
	static {
		// Runs when the class is initialised, before any native method below can be called; a
		// missing library throws UnsatisfiedLinkError.
		System.loadLibrary("noel");
	}

	private SensorManager mSensorManager;
	public int resol=0;
	public int lastInclMemo=0;
	public int incl = 0;
	public int nivel;
	public int pasos;
	
	
	
	private LienzoView mLienzoView;
	private LienzoView.LienzoThread mLienzoThread;
	 
    BroadcastReceiver mReceiver;

	/**
	 * Negates values[2] and clamps it to the range -300 to 300; for example 45 becomes -45. The
	 * thread gets the float value and the view gets it cast to int as the y force.
	 */
	private SensorEventListener mySensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		
		public void onSensorChanged(SensorEvent event) {
			
			float inclDef = event.values[2] * (-1f);	
			 if (inclDef > 300.0f) inclDef = 300.0f;
			    if (inclDef < -300.0f) inclDef = -300.0f;
			mLienzoThread.setIncl(inclDef);
			mLienzoView.applyForce(0,(int)inclDef,0);

		}

	};

	public native void paso();
	public native String unimplementedStringFromJNI();
	public native int createBox(int x, int y, int width, int height);
	public native void createWorld();
	public native int stringFromJNI();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> mySensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// With no orientation sensor the activity calls finish, which only schedules closing, so
		// the rest of onCreate still runs.
		if (mySensors.size() > 0) {
			mSensorManager.registerListener(mySensorEventListener, mySensors.get(0),SensorManager.SENSOR_DELAY_GAME);
		} else {
			Toast.makeText(this, "No ORIENTATION Sensor", Toast.LENGTH_LONG)
					.show();
			finish();
		}		
		
		// The receiver records screen on and off events in a static flag that onResume reads.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    mReceiver = new ScreenReceiver();
	    registerReceiver(mReceiver, filter);
	    
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
        resol = metrics.densityDpi;
        // The width-to-height ratio scaled to 240, cast to float first to avoid integer division:
        // 480 × 800 gives 0.6 × 240 = 144, used as widthAdap.
        float pantPix = ((float)metrics.widthPixels/metrics.heightPixels)*240;
        
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, or getExtras returns null; a missing "nivel" or
		// "pasos" key reads as 0.
		nivel = extras.getInt("nivel");
		pasos = extras.getInt("pasos");
		
		
		setContentView(R.layout.ini);
		
        
        mLienzoView = (LienzoView) findViewById(R.id.lunar);
        mLienzoThread = mLienzoView.getThread();
        mLienzoView.setGame(this);
       
        // Only a fresh launch sets resolution, width, level and steps; a restored game relies on
        // the state the thread saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            // we were just launched: set up a new game
            Log.w(this.getClass().getName(), "SIS is null");
            
            mLienzoThread.resolucionPantalla = resol;
            mLienzoThread.widthAdap = (int)pantPix;
            mLienzoThread.setLevel(nivel);
            mLienzoThread.setPasos(pasos);
        } else {
            // we are being restored: resume a previous game
            mLienzoThread.restoreState(savedInstanceState);
            Log.w(this.getClass().getName(), "SIS is nonnull");
        }
    }

		public static class ScreenReceiver extends BroadcastReceiver {

		    /**
		     * Static, so every receiver instance shares it; it starts true so that the first
		     * onResume does not open the menu.
		     */
		    static boolean wasScreenOn = true;

		    @Override
		    public void onReceive(Context context, Intent intent) {
		        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		            wasScreenOn = false;
		        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		            wasScreenOn = true;
		        }
		    }
		    
		    public boolean isOn(){return wasScreenOn;}
		}


@Override
public boolean onKeyDown(int keyCode, KeyEvent msg) {
	
	 // Returning true consumes every key press, so default handling such as back closing the
	 // activity never runs.
	 return true;

}

public int mundoActual() {
	return 1;
}


@Override
public boolean onKeyUp(int keyCode, KeyEvent msg) {
	if(KeyEvent.KEYCODE_BACK == keyCode){
		
		// Back is remapped to a key code that neither check below matches, so releasing back does
		// nothing.
		keyCode = KeyEvent.KEYCODE_ALT_LEFT;
	}
	
	if(KeyEvent.KEYCODE_MENU == keyCode){
		mLienzoThread.pause();
		mLienzoView.menuStop(this);	
	}
	if(KeyEvent.KEYCODE_HOME == keyCode){
		mLienzoThread.pause();
		mLienzoView.menuStop(this);
	}
	
	return true;
}

@Override
protected void onPause() {
    super.onPause();        
    // Pause the game along with the activity, and its orientation sensor till onResume
    mLienzoThread.pause();
    // Stops sensor callbacks while paused; onResume registers the default orientation sensor
    // again.
    mSensorManager.unregisterListener(mySensorEventListener);
    
}

@Override
protected void onResume() {
    // If the screen was turned off while away, the menu is shown on return.
    if(!ScreenReceiver.wasScreenOn){
		mLienzoView.menuStop(this);
	}
    mSensorManager.registerListener(mySensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    super.onResume();}


@Override
protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The thread writes its state into the bundle, and onCreate's restore branch reads it back.
    mLienzoThread.saveState(outState);
    
}

@Override
protected void onDestroy() {
	// Pairs with registerReceiver and registerListener in onCreate.
	this.unregisterReceiver(mReceiver);
	mSensorManager.unregisterListener(mySensorEventListener);
	super.onDestroy();
}

public void gana() {
	
}

/**
 * Reads the launch intent on every call, so it returns the values the activity was started with.
 */
public int getLevel(){
	Bundle extras = getIntent().getExtras();
	return extras.getInt("nivel");
}

public int getPasos(){
	Bundle extras = getIntent().getExtras();
	return extras.getInt("pasos");
}

}
