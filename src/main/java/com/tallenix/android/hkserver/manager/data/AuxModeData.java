/*
 * Integer codes for the aux source: function numbers naming what a value refers to, and the two
 * signal values that go with them.
 */
package com.tallenix.android.hkserver.manager.data;

public class AuxModeData {

	 public static final int FUNC_SINAGL = 0;
	 public static final int FUNC_BRAKE_STATE = 1;
	 public static final int FUNC_DTV_SINAGL = 3;
	 public static final int FUNC_AUX2_SINAGL = 4;
	 public static final int FUNC_CBM_STATE = 5;
	 public static final int FUNC_AUX1_CONN_STATE = 6;
	 public static final int FUNC_AUX1_PLAY_STATE = 7;
	 public static final int FUNC_RADIO_PLAY_STATE = 8;
	 public static final int FUNC_CBM_FORBID = 9;
	 
	 /**
	  * A separate value set that reuses 0 and 1, so it is read by the function code it belongs to.
	  */
	 public static final int NO_SIGNAL = 0;
	 public static final int HAS_SIGNAL= 1;

   
}
