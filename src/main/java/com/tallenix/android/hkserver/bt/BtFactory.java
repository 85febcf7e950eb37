/*
 * Returns the IBluetooth that IvtBtMode.getInstance supplies for a context.
 */
package com.tallenix.android.hkserver.bt;

import android.content.Context;

public class BtFactory {	
	
	
	public static IBluetooth createBtInstance(Context cxt){
		
		return IvtBtMode.getInstance(cxt);
	}
}
