/*
 * Holds a Bluetooth device's name, MAC string and bond status code; the copy constructor copies
 * all three, and a null source keeps the defaults of empty strings and 0.
 */
package com.tallenix.android.hkserver.bt;

public class BtDevice {
	private String mName="";
	private String mMac="";
	private int mBondSts=0;
	
	public BtDevice(){
		
	}
	public BtDevice(BtDevice btDevice){
		if(btDevice != null){
			mName = btDevice.getName();
			mMac = btDevice.getMac();
			mBondSts = btDevice.getBondSts();
		}
	}
	public BtDevice(String name, String mac){
		mName = name;
		mMac = mac;
	}

	public void setName(String name ){
		mName = name;
	}
	public String getName(  ){
		return this.mName;
	}
	
	protected void setMac(String mac ){
		mMac = mac;
	}
	public String getMac(  ){
		return mMac;
	}
	public void setBondSts(int bond ){
		mBondSts = bond;
	}
	public int getBondSts(  ){
		return this.mBondSts;
	}

}
