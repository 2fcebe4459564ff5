/*
 * Decides whether a request reaches the device: the first RepeatAmount consecutive calls with the
 * same state pass, and later ones are dropped until the state changes. Nothing passes while
 * Possible is false.
 */
package com.elrino.brightbooking.display.device.helper;

import android.util.Log;

@SuppressWarnings("rawtypes")
public class DeviceWrapperState<T> {
	
	private T LastState = null;
	private int Counter = 0;
	private int RepeatAmount = 0;
	
	public String Name;
	public boolean Possible;

	public DeviceWrapperState(String name, boolean possible, Integer repeatAmount){
		Name = name;
		Possible = possible;
		RepeatAmount = repeatAmount;
	}
	
	public boolean ShouldExecute(T state){
		if(!Possible)
			return false;
		
		// Compares by reference: enums and small cached Integers such as 0 to 100 behave as
		// expected, but two distinct equal objects count as a change. With RepeatAmount 3, A, A,
		// A, A, B yields true, true, true, false, true.
		if(LastState != state){
			Counter = 0;
		}
		
		Counter++;
		boolean result = Counter <= RepeatAmount;
		
		if(result)
			Log.d("brightbooking-device", "DeviceState " + Name + ": " + state + " (last state " + LastState + ", " + Counter + " of " + RepeatAmount + ")");
		
		LastState = state;
		return result;
	}
}
