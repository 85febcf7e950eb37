/*
 * Caches vehicle data frames that arrive tagged with integer function codes, and returns them
 * through typed getters. setIntArray is the only inbound path. Each code either copies the payload
 * into an int array, or decodes numbers or strings from fixed byte positions; the HVAC code also
 * derives an outdoor temperature. The getters only read what setIntArray last stored, so each
 * returns its initial value until its frame arrives. setInt is the outbound path: codes 1611 and
 * 1612 build two-byte payloads for IBdCanbus.sendData, and 1608 only stores a flag.
 */
package com.tallenix.android.hkserver.canbus;

import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

public class BdCanbus {
	private static final String TAG = "Hkserver.BdCanbus.yyp";
    /**
     * Stays 255.0 until an HVAC frame of at least six bytes is decoded, and m_set_air_condition
     * resets it to 255.0 for shorter frames.
     */
    private float mOutdoorTemp = 0xff;
	/**
	 * The size 20 is only a starting value: each matching setIntArray case replaces these arrays
	 * with one exactly as long as the incoming payload.
	 */
	private int[] mHvacData = new int[20];
	private int[] mHvacData2 = new int[20];
	private int[] mTmpsData = new int[20];
	private int[] mFaultInfo = new int[20];
	private int[] mCarInfo = new int[20];
	private int[] mPm25Info = new int[20];
	private int m360ViewInfo = 0;
	private int m360Enable = 0;
	private String mCanVer = "";
	private String mWorkTime = "";
	private String mSerialNum = "";
	private String mGearPanelSoftware = "";
	private String mGearPanelHardware = "";
	private float mCarSpeed = 0;
	private int mTurnInfo = 0;
	private int mTPMSEnable = 0;
	private int mCanbusEnable = 0;

	private IBdCanbus mListener = null;

	/**
	 * The listener may be null, and setInt then drops outgoing commands.
	 */
	public BdCanbus(IBdCanbus listener) {
		mListener = listener;
	}

	/**
	 * Appends each byte as two upper-case hex digits and a space, so {0x0A, 0xFF} gives "0A FF ".
	 * The & 0xff stops negative bytes from printing as ffffffff.
	 */
	public static void printdata(String perfix, byte[] data) {
		String recvar = perfix;
		for (int i = 0; i < data.length; i++) {
			String subar;
			subar = Integer.toHexString(data[i] & 0xff);
			if (1 == subar.length()) {
				subar = "0" + subar;
			}
			subar = subar.toUpperCase();
			recvar = recvar + subar + " ";
		}
		Log.i(TAG, recvar);
	}

	/**
	 * Payloads are copied byte by byte without masking, so stored array values are signed,
	 * -128..127 (0xC8 becomes -56). Unknown codes are ignored. Cases that read fixed indexes throw
	 * ArrayIndexOutOfBoundsException on a payload shorter than they need.
	 */
	public void setIntArray(int func, byte[] data) {
		switch (func) {
		case 1602:
			m_set_air_condition(data);
			break;
		case 1601:
			mTmpsData = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				mTmpsData[i] = data[i];
			}
			// The last byte also serves as the TPMS enable flag, masked to 0..255, so an empty
			// payload throws here.
			mTPMSEnable = (data[data.length - 1]) & 0xFF;
			break;
		case 1615:
			mHvacData2 = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				mHvacData2[i] = data[i];
			}
			break;
		case 1603:
			mFaultInfo = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				mFaultInfo[i] = data[i];
			}
			break;
		case 1610:
			mPm25Info = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				mPm25Info[i] = data[i];
			}
			break;
		case 1611:
			m360ViewInfo = data[0];
            // Shorter frames update only the view info and keep the previous m360Enable.
            if (data.length >= 3) {
                m360Enable = data[2];
            }
			break;
		case 1613:
			// The big-endian value is divided as an integer before conversion to float, so the
			// fraction is lost: 0x04 0xD2 is 1234, which gives 12.0.
			mCarSpeed = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) / 100;
			break;
		case 1614:
			mTurnInfo = data[0];
			break;
		case 1604:
			mCarInfo = new int[data.length];
			for (int i = 0; i < data.length; i++) {
				mCarInfo[i] = data[i];
			}

			if (mCarInfo.length > 11) {
			    Log.d(TAG, "mCarInfo, info: " + mCarInfo[10] + ", warn: " + mCarInfo[11]);
            }
			break;
		case 1605:
            // Bytes are printed signed and in reverse order: {3, 1} gives "1.3".
            mCanVer = "" + data[1] + "." + data[0];
			break;
		case 1606:
			// {0x01, 0x2C, 0x0F} gives a 16-bit hour of 300 and a minute of 15, so "300H 15M".
			int hour = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
			int minute = (data[2] & 0xFF);
			mWorkTime = "" + hour + "H " + minute + "M";
			Log.d(TAG, "system work time : " + mWorkTime);
			break;
		case 1607:
			for (int i = 0; i < data.length; i++)
			{
				Log.d(TAG, "CANBUS_SERIAL_NUMBER data: " + data[i]);
			}
			// Needs at least 11 bytes, split 3-2-4-2 and decoded with the platform default
			// charset.
			mSerialNum = new String(data, 0, 3) + "-" + new String(data, 3, 2) + "-" + new String(data, 5, 4) + "-" + new String(data, 9, 2);
			break;
		case 1618:
			// Each byte is in hundredths, so 123 becomes "1.23" (the separator follows the default
			// locale). getString reads these back under codes 1619 and 1620, not 1618.
			mGearPanelSoftware = String.format("%.2f", (data[0] & 0xFF)/100.0);
			mGearPanelHardware = String.format("%.2f", (data[1] & 0xFF)/100.0);
			Log.v(TAG, "CANBUS_GEAR_VERSION, mGearPanelSoftware: " + mGearPanelSoftware + ", mGearPanelHardware: " + mGearPanelHardware);
			break;
		default:
			break;
		}
	}

	/**
	 * Byte 5 is decoded only when present, with one of two encodings chosen by the project ID from
	 * Custom.
	 */
	private void m_set_air_condition(byte[] data) {
		mHvacData = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			mHvacData[i] = data[i];
		}

        long data_from_hvac = 0;
		if (data.length > 5)
        {
            if(Custom.getInstance().getProjectID().equals("BD6023") || Custom.getInstance().getProjectID().equals("BD6028")|| Custom.getInstance().getProjectID().equals("BD6029")) {
                // bit 7 is the sign, bits 0-6 the value in half degrees
                int raw = (data[5] & 0xff);
                // Sign-magnitude: 0x85 has magnitude 5, which gives 2.5, and the set top bit makes
                // it -2.5.
                data_from_hvac = (raw & 0x7f);
                int Type = (raw & 0x80);
                mOutdoorTemp = (float) (data_from_hvac * 0.5);
                if (Type > 0) {
                    mOutdoorTemp = 0 - mOutdoorTemp;
                }
            } else {
                // half-degree steps with an offset of 35
                data_from_hvac = data[5] & 0xff;
                if (data_from_hvac >= 0 && data_from_hvac <= 0xfe) {
                    // Halving uses integer division and the odd half is added back: 75 gives 37 -
                    // 35 = 2, then 2.5. The range runs from -35.0 at 0 to 92.0 at 0xFE. For 0xFF
                    // this block is skipped and the previous temperature is kept.
                    mOutdoorTemp = (float) (data_from_hvac / 2 - 35);
                    if (data_from_hvac % 2 != 0) {
                        mOutdoorTemp += 0.5;
                    }
                }
            }
        }
        else
        {
            mOutdoorTemp = (float)0xff;
        }

        Log.v(TAG, "receive outTemp, data: " + data_from_hvac + ", after switch: " + mOutdoorTemp);
	}

	private int[] mHvacDataTest = { 0xAA, 0x33, 0x25, 0x28, 0x0C, 0x40 };
	private int[] mTmpsDataTest = { 0x32, 0xC8, 0x14, 0x19, 0x1E, 0x23, 0x00,
			0x32, 0x37, 0x3C, 0x41, 0x01 };
	private int[] mFaultInfoTest = { 0x02, 0x03, 0x04, 0x05, 0x00, 0x00, 0x00,
			0x03 };
	private int[] mCarInfoTest = { 0x07, 0xD0, 0x01, 0x90, 0x00, 0x03, 0x00,
			0x00, 0xCC, 0xCC, 0x01, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03 };
	private int[] mHvacData2Test = { 0x00, 0x11, 0x22, 0x00 };
	private int[] mPM25InfoTest = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 };

	/**
	 * Returns the live field, not a copy, so writes by a caller change what later callers see.
	 * Unknown codes return null.
	 */
	public int[] getIntArray(int func) {
		int[] listener = null;
		switch (func) {
		case 1601:
			listener = mTmpsData;
			break;
		case 1615:
			listener = mHvacData2;
			break;
		case 1603:
			listener = mFaultInfo;
			break;
		case 1610:
			listener = mPm25Info;
			break;
		case 1602:
			listener = mHvacData;
			break;
		case 1604:
			listener = mCarInfo;
			break;
		default:
			break;
		}
		return listener;
	}

	/**
	 * Unknown codes return null, and that includes 1618, which is the code that writes the gear
	 * strings.
	 */
	public String getString(int func) {
		String listener = null;
		switch (func) {
		case 1605:
			listener = mCanVer;
			break;
		case 1606:
			listener = mWorkTime;
			break;
		case 1607:
			listener = mSerialNum;
			break;
		case 1619:
			listener = mGearPanelSoftware;
			break;
		case 1620:
			listener = mGearPanelHardware;
			break;
		default:
			break;
		}
		return listener;
	}

	/**
	 * The byte cast keeps only the low 8 bits, so 300 is sent as 44.
	 */
	public void setInt(int func, int value) {
		switch (func) {
		case 1611:
			if (mListener != null) {
				byte[] data = new byte[2];
				data[0] = 0x02;
				data[1] = (byte) value;
				mListener.sendData(func, data);
			}
			break;
		case 1612:
			if (mListener != null) {
				byte[] data = new byte[2];
				data[0] = 0x00;
				data[1] = 0x00;
				mListener.sendData(func, data);
			}
			break;
		case 1608:
			mCanbusEnable = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Signed-byte values such as m360ViewInfo can themselves be -1, so a result of -1 does not
	 * prove the code was unknown. Speed is truncated to a whole number.
	 */
	public int getInt(int func) {
		int listener = -1;
		switch (func) {
		case 1611:
			listener = m360ViewInfo;
			break;
		case 1613:
			listener = (int) mCarSpeed;
			break;
		case 1614:
			listener = mTurnInfo;
			break;
		case 1608:
			listener = mCanbusEnable;
			break;
		case 1621:
			listener = mTPMSEnable;
			break;
		case 1622:
			listener = m360Enable;
			break;
		default:
			break;
		}
		return listener;
	}

    /**
     * setInt calls this with the same function code it was given.
     */
    public interface IBdCanbus {
		void sendData(int func, byte[] data);
	}

    //外接温度信息通过此接口给出
    public float getOutdoorTemp() {
        // This is 255.0 after a frame too short to carry byte 5, and the earlier reading after a
        // 0xFF byte under the offset encoding.
        Log.d(TAG, "getOutdoorTemp, mOutdoorTemp: " + mOutdoorTemp);
        return mOutdoorTemp;
    }
}
