/*
 * Mutable holder of one entry's public fields; BtIF.getRecordByType returns lists of it.
 */
package com.tallenix.android.hkserver.bt;

public class Record{
	public int id;
	public byte type;
	public byte callType;
	public String name;
	public String number;
	public String initial;
	public String first;
	public String time;
	public String jianxie;
	public Record(){};
	/**
	 * Argument order differs from field order: the int id comes first, and the two bytes come
	 * after time.
	 */
	public Record(int ID, String n, String num, String init, String t,
			byte ty, byte callTy, String jian, String fir){
		name=n;
		number=num;
		initial=init;
		time=t;
		type=ty;
		callType=callTy;
		id=ID;
		jianxie=jian;
		first=fir;
	}

}
