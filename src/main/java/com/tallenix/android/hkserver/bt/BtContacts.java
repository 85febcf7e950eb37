/*
 * Holds one contact: a name, four typed numbers, a list of numbers, a database id and a raw
 * contact id. It also serves as the comparator that sorts contact lists by name. Setting the name
 * through the constructor or setName fills the spelling, acronym and first-letter forms from
 * PinyinUtils, and compare reads those forms.
 */
package com.tallenix.android.hkserver.bt;

import java.util.ArrayList;
import java.util.Comparator;

public class BtContacts implements Comparator<BtContacts>{
	private int mHkId = -1;
	private long mRawContactId = -1;
	private String mName = "";
	private String mCellNumber = "";
	private String mHomeNumber = "";
	private String mWorkNumber = "";
	private String mOtherNumber = "";
	private String mNameSpell = "";
	private String mNameAcronym = "";
	private String mNameFirstLetter = "";

	/**
	 * Filled from the numbers table. addNumberToList appends without checking for duplicates, and
	 * getNumberList hands out this live list, so changes made by callers show up here.
	 */
	private ArrayList<String> mNumberList = new ArrayList<String>();
	
	public BtContacts() {
	}
	
	public BtContacts(String name, String mobilel, String home, String work, String other) {
		mName = name;
		mCellNumber = mobilel;
		mHomeNumber = home;
		mWorkNumber = work;
		mOtherNumber = other;
		if (mName != null) {
			mNameAcronym = PinyinUtils.chineseToAcronym(mName);
			mNameSpell = PinyinUtils.chineneToSpell(mName);
			mNameFirstLetter = PinyinUtils.chineseFirstLetter(mName);
		}
	}

	/**
	 * Resets the raw contact id to 0 rather than the -1 default. mHkId and mNumberList are left as
	 * they are.
	 */
	public void clear() {
		mRawContactId = 0;
		mName = "";
		mCellNumber = "";
		mHomeNumber = "";
		mWorkNumber = "";
		mOtherNumber = "";
		mNameSpell = "";
		mNameAcronym = "";
		mNameFirstLetter = "";
	}
	
	public void setId(int id) {
		mHkId = id;
	}
	
	public int getId() {
		return mHkId;
	}
	
	public void setRawContactId(long id) {
		mRawContactId = id;
	}
	
	public long getRawContactId() {
		return mRawContactId;
	}
	
	/**
	 * A null name is stored, but the previous spelling, acronym and first letter stay unchanged.
	 */
	public void setName(String name) {
		mName = name;
		if (mName != null) {
			mNameAcronym = PinyinUtils.chineseToAcronym(mName);
			mNameSpell = PinyinUtils.chineneToSpell(mName);
			mNameFirstLetter = PinyinUtils.chineseFirstLetter(mName);
		}
	}
	
	public String getName() {
		return mName;
	}
	
	protected void setCellNumber(String number) {
		mCellNumber = number;
	}
	
	public String getCellNumber() {
		return mCellNumber;
	}
	
	protected void setHomeNumber(String number) {
		mHomeNumber = number;
	}
	
	public String getHomeNumber() {
		return mHomeNumber;
	}
	
	protected void setWorkNumber(String number) {
		mWorkNumber = number;
	}
	
	public String getWorkNumber() {
		return mWorkNumber;
	}
	
	protected void setOtherNumber(String number) {
		mOtherNumber = number;
	}
	
	public String getOtherNumber() {
		return mOtherNumber;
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
	
	public void addNumberToList(String number) {
		mNumberList.add(number);
	}
	
	public ArrayList<String> getNumberList() {
		return mNumberList;
	}
	
	/**
	 * Groups by first letter, and equal letters are ordered by full spelling. Otherwise "@" sorts
	 * before every other letter and "#" after every other letter. Any other pair compares as
	 * strings. For example, lhs "A" against rhs "@" reaches the rhs "@" test and returns 1, so "@"
	 * comes first.
	 */
	@Override
	public int compare(BtContacts lhs, BtContacts rhs) {
		if (lhs.getNameFirstLetter().equals(rhs.getNameFirstLetter()))
			return lhs.getNameSpell().compareTo(rhs.getNameSpell());
		else if (lhs.getNameFirstLetter().equals("@") || rhs.getNameFirstLetter().equals("#"))
			return -1;
		else if (lhs.getNameFirstLetter().equals("#") || rhs.getNameFirstLetter().equals("@"))
			return 1;
		else if (lhs.getNameFirstLetter().equals(rhs.getNameFirstLetter()))
			return lhs.getNameSpell().compareTo(rhs.getNameSpell());
		else
			return lhs.getNameFirstLetter().compareTo(rhs.getNameFirstLetter());
	}
}
