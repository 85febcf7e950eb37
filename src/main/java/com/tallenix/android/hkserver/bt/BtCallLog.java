/*
 * Holds one call-log entry (type, name, number, time string, a counter and database ids) and
 * serves as its own comparator for Collections.sort. The name's spelling, acronym and first-letter
 * forms are derived once, through PinyinUtils, when the entry is built.
 */
package com.tallenix.android.hkserver.bt;

import android.annotation.SuppressLint;

import java.util.Comparator;

@SuppressLint("NewApi")
public class BtCallLog implements Comparator<BtCallLog>{
	// callType: 2, Incoming; 3, Outgoing; 4, Missed;
	private int mHkId = -1;
	private long mCallLogId = -1;
	private int mCallType = 0;
	private String mCallName = "";
	private String mCallNumber = "";
	private String mCallTime = "";
	private int mCallSize = 0;
	private String mNameSpell = "";
	private String mNameAcronym = "";
	private String mNameFirstLetter = "";
	
	public BtCallLog() {
	}
	
	/**
	 * The three derived name fields are filled only when name is non-null. A null name leaves them
	 * as empty strings, while getCallName returns null.
	 */
	public BtCallLog(int callType, String name, String number, String time) {
		mCallType = callType;
		mCallName = name;
		mCallNumber = number;
		mCallTime = time;
		if (mCallName != null) {
			mNameAcronym = PinyinUtils.chineseToAcronym(mCallName);
			mNameSpell = PinyinUtils.chineneToSpell(mCallName);
			mNameFirstLetter = PinyinUtils.chineseFirstLetter(mCallName);
		}
	}
	
	public int getCallType() {
		return mCallType;
	}
	
	public String getCallName() {
		return mCallName;
	}
	
	public String getCallNumber() {
		return mCallNumber;
	}
	
	public String getCallTime() {
		return mCallTime;
	}
	
	public void setId(int id) {
		mHkId = id;
	}
	
	public int getId() {
		return mHkId;
	}
	
	protected void setCallLogID(long id) {
		mCallLogId = id;
	}
	
	public long getCallLogID() {
		return mCallLogId;
	}
	
	public void callSizeInc() {
		mCallSize++;
	}
	
	public int getCallSize() {
		return mCallSize;
	}
	
	public String getNameSpell() {
		return mNameSpell;
	}
	
	public String getNameAcronym() {
		return mNameAcronym;
	}
	
	public String getNameFirstLetter() {
		return mNameFirstLetter;
	}
	
	/**
	 * Orders by time string in reverse, comparing rhs to lhs. With lhs time "A" and rhs time "B"
	 * the result is positive, so "B" sorts first. Two empty times count as equal.
	 */
	@Override
	public int compare(BtCallLog lhs, BtCallLog rhs) {
		if (lhs.getCallTime().isEmpty() && rhs.getCallTime().isEmpty())
			return 0;
		else
			return rhs.getCallTime().compareTo(lhs.getCallTime());
	}
}
