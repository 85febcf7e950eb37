/*
 * Declares a single test entry point that returns an int result.
 */
package com.tallenix.android.hkserver.avin;

public interface AuxIF {
	
	public int auxTest();

}
