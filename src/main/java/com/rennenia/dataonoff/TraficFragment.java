/*
 * Shows mobile data received and transmitted in megabytes, lets the user reset that total, stores
 * a low-battery setting, and switches mobile data on or off through non-public platform methods
 * reached by reflection. The count rests on two pairs of longs in one preferences file: a baseline
 * of the raw TrafficStats counters and a running usage total. Each time the activity is created,
 * the traffic since the baseline is added to the total and the baseline moves to the current
 * counters. onActivityCreated drives the whole flow and needs the view from onCreateView, because
 * every helper reaches the context through getView(). Checkbox changes either save the battery
 * flag or run the version-specific toggle, and the reset button opens a confirmation dialog.
 */
package com.rennenia.dataonoff;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Calendar;

public class TraficFragment extends SherlockFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String ARG_OBJECT = "object";
	
	private Button receivedBtn;
	private Button transmittedBtn;
	private Button resetBtn;
	
	private CheckBox lowBatteryCbx;
	private CheckBox mobileCbx;
	
	/**
	 * Usage totals in megabytes, rounded to two decimals, filled only when it is not the first
	 * launch and shown on the two buttons.
	 */
	private double receivedMBsDisplay;
	private double transmittedMBsDisplay;
	
	/**
	 * Reflection results cached by toggle3GPriorToFroyo; each call of that method overwrites all
	 * four.
	 */
	private Class telephonyManagerClass;
	private Method dataConnSwitchmethod;
	private Object ITelephonyStub;
	private Class ITelephonyClass;
	
	/**
	 * Raw counters read by getTrafficValues at creation; they are used only as the first-launch
	 * baseline.
	 */
	private long receivedBytes;
	private long transmittedBytes;
	/**
	 * All values live in one private preferences file: the PREFS_RECEIVED and PREFS_TRANSMITTED
	 * keys hold the counter baseline, and the USAGE keys hold the accumulated totals.
	 */
	private static final String PREFS_NAME = "preferences";
	private static final String PREFS_RECEIVED = "bytes_received";
	private static final String PREFS_TRANSMITTED = "bytes_transmitted";
	private static final String PREFS_USAGE_RECEIVED = "data_usage_received";
	private static final String PREFS_USAGE_TRANSMITTED = "data_usage_transmitted";
	
	/**
	 * Reads the mobile data setting by invoking the non-public getMobileDataEnabled on the
	 * ConnectivityManager instance. Any reflection or invocation failure is swallowed and reported
	 * as false, so the toggles then treat data as disabled.
	 */
	private boolean checkIfEnabled(){
		ConnectivityManager cm =   (ConnectivityManager) this.getView().getContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mobileDataEnabled = false;
		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method =  cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean)method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessible private API
		}
		return mobileDataEnabled;
		
	}

	/**
	 * Gets the current values from the TrafficStats class
	 */
	private void  getTrafficValues(){
	    // Each call returns the bytes counted since the counters last started, or
	    // TrafficStats.UNSUPPORTED (-1) when the device cannot report them.
	    this.receivedBytes = TrafficStats.getMobileRxBytes();
	    Log.d("DataOnOff", "getMobileRxBytes() == "+receivedBytes);
	    this.transmittedBytes =TrafficStats.getMobileTxBytes();
	    Log.d("DataOnOff", "getMobileTxBytes() == "+transmittedBytes);
	} 
	
	private void initWidgets(){
		this.receivedBtn = (Button)this.getView().findViewById(R.id.mb_received_btn);
		this.transmittedBtn = (Button)this.getView().findViewById(R.id.mb_transmitted_btn);
		this.resetBtn = (Button)this.getView().findViewById(R.id.reset_btn);
		this.resetBtn.setOnClickListener(this);
		
		this.lowBatteryCbx = (CheckBox)this.getView().findViewById(R.id.low_bat_settings_check);
		this.lowBatteryCbx.setOnCheckedChangeListener(this);
		this.mobileCbx = (CheckBox)this.getView().findViewById(R.id.switch_mobile_settings_check);
		// The checkbox is synced before its listener is attached, so this first setChecked cannot
		// fire onCheckedChanged and switch data.
		this.checkMobileState();
		this.mobileCbx.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Stores a raw counter snapshot in bytes. The next launch measures new traffic from this
	 * baseline.
	 */
	private void saveTrafficDataToPrefs(long bytesReceived, long bytesTransmitted){
		SharedPreferences prefs =  this.getView().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    final SharedPreferences.Editor editor = prefs.edit();
	    editor.putLong(PREFS_RECEIVED, bytesReceived);
	    editor.putLong(PREFS_TRANSMITTED, bytesTransmitted);
	    // commit writes synchronously, so the baseline is stored before any later read in the same
	    // creation.
	    editor.commit();
	}
	
	/**
	 * Overwrites the running totals. Callers pass either sums they have already computed or zeros
	 * for a reset.
	 */
	private void saveDataUsageToPrefs(long usageReceived, long usageTransmitted){
		SharedPreferences prefs =  this.getView().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    final SharedPreferences.Editor editor = prefs.edit();
	    editor.putLong(PREFS_USAGE_RECEIVED, usageReceived);
	    editor.putLong(PREFS_USAGE_TRANSMITTED, usageTransmitted);
	    editor.commit();
	}
	
	/**
	 * Returns the stored baseline as {received, transmitted}, with 0 for any key never written.
	 */
	private  long[] getTrafficData(){
		SharedPreferences prefs =  this.getView().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long[] trafficData = new long[2];
		trafficData[0] = prefs.getLong(PREFS_RECEIVED, 0);
		trafficData[1] = prefs.getLong(PREFS_TRANSMITTED, 0);	
		return trafficData;
	}
	
	/**
	 * Returns true only on the very first call. The absent key defaults to true, and the flag is
	 * then committed as false, so every later call returns false and this must be asked once per
	 * creation.
	 */
	private boolean checkIfFirstLaunch(){
		SharedPreferences prefs =  this.getView().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    final SharedPreferences.Editor editor = prefs.edit();
		boolean isFirst = false;
		if(prefs.getBoolean("first_launch", true)){
			isFirst = true;
			editor.putBoolean("first_launch", false);
			editor.commit();
		}
		return isFirst;
		
	}
	
	/**
	 * Toggle 3G mobile data usage for Froyo and above
	 * @throws ClassNotFoundException
	 * @throws NoSuchFieldException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	private void toggle3GFromFroyo() throws ClassNotFoundException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
	// Reads the hidden mService binder from the ConnectivityManager, finds its
	// setMobileDataEnabled(boolean) and sets mobile data to the opposite of what checkIfEnabled
	// reports. A missing field or method throws before any setting changes.
	ConnectivityManager conman =
			(ConnectivityManager) this.getView().getContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);
	Class conmanClass = Class.forName(conman.getClass().getName());
	Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
	iConnectivityManagerField.setAccessible(true);
	Object iConnectivityManager = iConnectivityManagerField.get(conman);
	Class iConnectivityManagerClass =
	Class.forName(iConnectivityManager.getClass().getName());
	Method setMobileDataEnabledMethod = iConnectivityManagerClass.
	getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
	setMobileDataEnabledMethod.setAccessible(true);

    // The checkbox is set to the new state so it follows the setting even if the two had drifted
    // apart.
    if(checkIfEnabled()){
    	setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
    	mobileCbx.setChecked(false);
    }
    else {
    	setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
    	mobileCbx.setChecked(true);
    }

	}

	/**
	 * Toggle 3G mobile data usage for pre-Froyo OS
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void toggle3GPriorToFroyo() throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{

		// Gets the hidden telephony interface through getITelephony, then chooses
		// disableDataConnectivity or enableDataConnectivity from the current state and invokes it
		// with no arguments.
		TelephonyManager telephonyManager =   (TelephonyManager) this.getView().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		this.telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());				
		Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
		getITelephonyMethod.setAccessible(true);
		this.ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
		this.ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
	    if(checkIfEnabled()){
	    	this.dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
	    	// The checkbox changes before the invoke. If the invoke throws, onCheckedChanged puts
	    	// it back with checkMobileState.
	    	mobileCbx.setChecked(false);
	    }
	    else {
	    	this.dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
	    	mobileCbx.setChecked(true);
	    }
	    dataConnSwitchmethod.setAccessible(true);
	    dataConnSwitchmethod.invoke(ITelephonyStub);
	}
	
	/**
	 * Copies the reported mobile data state onto the checkbox. Once the listener is attached, a
	 * differing state here fires onCheckedChanged.
	 */
	private void checkMobileState(){
	    if(checkIfEnabled()){
	    	mobileCbx.setChecked(true);
	    }
	    else  {
	    	mobileCbx.setChecked(false);
	    }
	}
	
	/**
	 * Restores the saved flag, default false. The listener is already attached, so a change here
	 * saves the same value again.
	 */
	private void checkLowBatteryPref(){
		SharedPreferences prefs =  this.getView().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.lowBatteryCbx.setChecked((prefs.getBoolean("low_bat", false)));
	}
	
	private void saveLowBatteryPref(boolean enabled){
		SharedPreferences prefs =  this.getView().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("low_bat", enabled);
	    editor.commit();
	}
	
	/**
	 * The cancel and FLAG_CANCEL_CURRENT drop any earlier alarm for the same intent, so only one
	 * repeat exists. It fires now, then every 24 h.
	 */
	private void scheduleUpdateService(){
		// The explicit receiver class, this action and request code 0 identify the alarm, which is
		// what lets FLAG_CANCEL_CURRENT and cancel match an earlier one.
		Intent intent = new Intent(this.getView().getContext(), AlarmReceiver.class);
		intent.setAction("com.rennenia.dataonoff.UPDATE_SERVICE");
		PendingIntent pendingIntent = PendingIntent.
				getBroadcast(this.getView().getContext(), 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		AlarmManager alarm = (AlarmManager)
				this.getView().getContext().getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pendingIntent);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}
	
	private void showAreYouSureDialog(){
		// Not cancelable, with no title and a transparent background, so only the yes or no button
		// closes it.
		final Dialog dialog = new Dialog(this.getView().getContext());
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.are_you_sure_dialog_layout);
		dialog.setCancelable(false);
		
		Button yes = (Button)dialog.findViewById(R.id.are_you_sure_dialog_yes);
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The counters at the time of the reset become the baseline, so only later traffic counts.
				saveTrafficDataToPrefs(TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
				// Zeroing the totals and the buttons completes the reset; the next creation adds
				// only traffic after the new baseline.
				saveDataUsageToPrefs(0, 0);
				receivedBtn.setText("0");
				transmittedBtn.setText("0");
			}
		});
		
		Button no = (Button)dialog.findViewById(R.id.are_you_sure_dialog_no);
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.show();
	}
	
	
    /**
     * Only inflates the layout. Widget lookup waits for onActivityCreated, when getView() returns
     * this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
	View rootView = inflater.inflate(
		R.layout.trafic_layout, container, false);
	return rootView;
    }

    /**
     * Order matters here: the counters are read before the first-launch check stores them as the
     * baseline, and initWidgets must run before any setText on the buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	this.getTrafficValues();
	this.initWidgets();
	this.checkLowBatteryPref();
	this.scheduleUpdateService();
	
	long[] trafficData;
	
	SharedPreferences prefs =  this.getView().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    
    // On the first launch the current counters become the baseline and the totals start at zero.
    if(checkIfFirstLaunch()){
    	this.saveTrafficDataToPrefs(this.receivedBytes, this.transmittedBytes);
    	this.saveDataUsageToPrefs(0, 0);
    	this.receivedBtn.setText("0");
    	this.transmittedBtn.setText("0");
    }
    else {
    /**
     * We count the bytes received and transmitted since last device
     * start and add them to bytes counted previously (stored in
     * SharedPreferences). From these values we count MBytes 
     * --> value displayed on the device.
     */
	long bytesReceived;
	long bytesTransmitted;
	DecimalFormat df = new DecimalFormat("#.##");
	trafficData = this.getTrafficData();
	/**
	 * bytes received are used for counting MBs
	 */
	if(trafficData[0] <= TrafficStats.getMobileRxBytes() && trafficData[1] <= TrafficStats.getMobileTxBytes() ){
		bytesReceived = TrafficStats.getMobileRxBytes() - trafficData[0];
		bytesTransmitted = TrafficStats.getMobileTxBytes() - trafficData[1];
		saveDataUsageToPrefs(prefs.getLong(PREFS_USAGE_RECEIVED, 0) + bytesReceived, prefs.getLong(PREFS_USAGE_TRANSMITTED, 0) + bytesTransmitted);
		saveTrafficDataToPrefs(TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());

	}
	else {
		// A counter below its baseline, as when the counters have restarted, means the whole
		// current count is new. For example, a baseline of 5,000,000 and a counter of 2,000,000
		// add 2,000,000.
		bytesReceived = TrafficStats.getMobileRxBytes();
		bytesTransmitted = TrafficStats.getMobileTxBytes();
		saveDataUsageToPrefs(prefs.getLong(PREFS_USAGE_RECEIVED, 0) + bytesReceived, prefs.getLong(PREFS_USAGE_TRANSMITTED, 0) + bytesTransmitted);
		saveTrafficDataToPrefs(TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());

	}
	
	// The stored usage already includes the bytes counted above
	try {
	    // Decimal megabytes: 2,345,678 bytes gives 2.345678.
	    this.receivedMBsDisplay = (double)prefs.getLong(PREFS_USAGE_RECEIVED, 0)/1000000;
	}
	catch(Exception exc){
		exc.printStackTrace();
		this.receivedMBsDisplay = 0;
	}
	try {
	    this.transmittedMBsDisplay = (double)prefs.getLong(PREFS_USAGE_TRANSMITTED, 0)/1000000;
	}
	catch(Exception exc){
		exc.printStackTrace();
		this.transmittedMBsDisplay = 0;
	}
	
	try {
	// Rounds to at most two decimals. The replace turns a locale comma, such as 2,35, into 2.35 so
	// that Double.valueOf can parse it; if parsing fails the value falls back to 0.
	this.receivedMBsDisplay = Double.valueOf(df.format(this.receivedMBsDisplay).replace(",", "."));
	}
	catch(Exception exc){
		exc.printStackTrace();
		this.receivedMBsDisplay = 0;
	}
	
	try {
	this.transmittedMBsDisplay = Double.valueOf(df.format(this.transmittedMBsDisplay).replace(",", "."));
	}
	catch(Exception exc){
		exc.printStackTrace();
		this.transmittedMBsDisplay = 0;
	}

	// Concatenation gives the double's Java string form, for example 2.35 or 0.0.
	this.receivedBtn.setText(""+receivedMBsDisplay);
	this.transmittedBtn.setText(""+transmittedMBsDisplay);
    }
	super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onClick(View v) {
		// Only the reset button is registered with this listener, so other ids do nothing.
		switch (v.getId()) {
		case R.id.reset_btn:
			this.showAreYouSureDialog();
			break;
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean checked) {
		switch (cb.getId()) {
		case R.id.low_bat_settings_check:
			// The low-battery flag is saved as soon as it changes.
			this.saveLowBatteryPref(checked);
			break;
        case R.id.switch_mobile_settings_check:
        	boolean switched = false;
        	// The test is strictly greater than FROYO, so a device reporting FROYO itself takes
        	// the older getITelephony path.
        	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
        		try {
				// Reflection failures are printed, and the checkbox goes back to the real state below.
				toggle3GFromFroyo();
				switched = true;
        		}
        		catch(IllegalArgumentException exc){
        			exc.printStackTrace();
        		} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} 
        	}
        	else {
        		// The older path catches the same kinds of exception, and each one leaves switched
        		// false.
        		try {
					toggle3GPriorToFroyo();
					switched = true;
				} catch (IllegalArgumentException exc){
					exc.printStackTrace();
        		}catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
        	}

        	if(!switched){
        		this.checkMobileState();
        	}
			break;

		default:
			break;
		}
		
	}
}
