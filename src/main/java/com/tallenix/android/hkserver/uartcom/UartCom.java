/*
 * Static JNI bridge to five serial channels (MCU, BT, Canbus, Uart1, Uart2), each with open,
 * close, write and read wrappers around native calls in a library loaded once when the class
 * initializes. Every wrapper returns the native result unchanged: open and close return a byte,
 * write and read an int. Callers open a channel before using it and pass their own buffers, which
 * native code reads or fills. Logging differs by channel: Uart1 and Uart2 log every call, MCU logs
 * only open, and BT and Canbus log only close.
 */
package com.tallenix.android.hkserver.uartcom;

import android.util.Log;

public class UartCom {
	private static final String TAG = "wzs.hkserver.UartCom";
	
	static {
		try {
			Log.i(TAG, "System.load(/vendor/lib/libhkuartcom.so) ");
			System.load("/vendor/lib/libhkuartcom.so");
			} catch (UnsatisfiedLinkError e) {
				Log.e(TAG, "Error: System.load UnsatisfiedLinkError");
				e.printStackTrace();
			} catch (SecurityException e1) {
				Log.e(TAG, "Error: System.load UnsatisfiedLinkError");
				e1.printStackTrace();
			}
	}
	
	
	/*NativeData_set  native 实现*/
	private static native int setDebugJni(int idebug);
    /**
     * Four natives per channel follow; names, baud rates and buffers go to native code unchanged.
     */
    private static native byte openMCUJni(String strName, int uBaudRate);    
    private static native byte closeMCUJni();
    private static native int  writeMCUDataJni(byte[] arrbData);
    private static native int  readMCUDataJni(byte[] arrbData);

    private static native byte openBTJni(String strName, int uBaudRate);    
    private static native byte closeBTJni();
    private static native int  writeBTDataJni(byte[] arrbData);
    private static native int  readBTDataJni(byte[] arrbData);
    
    private static native byte openCanbusJni(String strName, int uBaudRate);
    private static native byte closeCanbusJni();
    private static native int  writeCanbusDataJni(byte[] arrbData);
    private static native int  readCanbusDataJni(byte[] arrbData);
    
    private static native byte openUart1Jni(String strName, int uBaudRate);
    private static native byte closeUart1Jni();
    private static native int  writeUart1DataJni(byte[] arrbData);
    private static native int  readUart1DataJni(byte[] arrbData);
    
    private static native byte openUart2Jni(String strName, int uBaudRate);
    private static native byte closeUart2Jni();
    private static native int  writeUart2DataJni(byte[] arrbData);
    private static native int  readUart2DataJni(byte[] arrbData);
    
	/*NativeData_set  JAVA 实现*/
	
    public final static byte OPEN_SUCCESS = 1;
    /**
     * Byte codes for comparing open results; no open wrapper checks them itself.
     */
    public final static byte OPEN_FAILED  = 2;
    public final static byte OPEN_REPEAT  = 3;
	
    /**
     * The native result is only logged, and callers get nothing back.
     */
    public static void  setDebug(int ideBug)
    {
    	int bRet = 0;
    	bRet = setDebugJni(ideBug);
    	Log.i(TAG, "setDebug -------- bRet:" + bRet);
    }
	
    /**
     * Logs the port name and baud rate before opening and the native result after it.
     */
    public static byte openMCU(String strName, int uBaudRate)
    {
    	Log.i(TAG, "openMCU strName:" + strName + " iBaudRate:" + uBaudRate);
    	byte bRet = 0;
    	bRet = openMCUJni(strName,uBaudRate);
    	Log.i(TAG, "openMCU bRet:" + bRet);
        return bRet;
    }
    
    public static byte closeMCU()
    {
    	byte bRet = 0;
    	bRet = closeMCUJni();
        return bRet;
    }
    
    /**
     * The only write wrapper with a null check: a null array returns 0 without reaching native
     * code, while the other channels pass null through.
     */
    public static int writeMCUData(byte[] arrbData)
    {
    	int iRet = 0;
    	if(arrbData == null)
    	{
    		return iRet;
    	}
    	iRet = writeMCUDataJni(arrbData);
        return iRet;
    }
    
    /**
     * The caller owns and sizes the buffer; the int comes straight from native code, with no null
     * check.
     */
    public static int readMCUData(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = readMCUDataJni(arrbData);
        return iRet;
    }
    
    public static byte openBT(String strName, int uBaudRate)
    {
    	byte bRet = 0;
    	bRet = openBTJni(strName,uBaudRate);
        return bRet;
    }
    
    /**
     * Logs before and after the native close, so a start line with no end line shows the close
     * never returned.
     */
    public static byte closeBT()
    {
    	Log.i(TAG, "closeBT  000");
    	byte bRet = 0;
    	bRet = closeBTJni();
    	Log.i(TAG, "closeBT  end");
        return bRet;
    }
    
    public static int writeBTData(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = writeBTDataJni(arrbData);
        return iRet;
    }
    
    public static int readBTData(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = readBTDataJni(arrbData);
        return iRet;
    }
    
    public static byte openCanbus(String strName, int uBaudRate)
    {
    	byte bRet = 0;
    	bRet = openCanbusJni(strName,uBaudRate);
        return bRet;
    }
    
    /**
     * This close result is the only Canbus log line; open, write and read are silent.
     */
    public static byte closeCanbus()
    {
    	byte bRet = 0;
    	bRet = closeCanbusJni();
    	Log.i(TAG, "closeCanbus  bRet:" + bRet);
        return bRet;
    }
    
    public static int writeCanbusData(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = writeCanbusDataJni(arrbData);
        return iRet;
    }
    
    public static int readCanbusData(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = readCanbusDataJni(arrbData);
        return iRet;
    }
    
    public static byte openUart1(String strName, int uBaudRate)
    {
    	byte bRet = 0;
    	bRet = openUart1Jni(strName,uBaudRate);
    	Log.i(TAG, "openUart1  bRet:" + bRet);
        return bRet;
    }
    
    public static byte closeUart1()
    {
    	byte bRet = 0;
    	bRet = closeUart1Jni();
    	Log.i(TAG, "closeUart1  bRet:" + bRet);
        return bRet;
    }
    
    /**
     * Uart1 wrappers log each result, so every read or write adds a log line.
     */
    public static int writeUart1Data(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = writeUart1DataJni(arrbData);
    	Log.i(TAG, "writeUart1Data  iRet:" + iRet);
        return iRet;
    }
    
    public static int readUart1Data(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = readUart1DataJni(arrbData);
    	Log.i(TAG, "readUart1Data  iRet:" + iRet);
        return iRet;
    }
    
    /**
     * Uart2 follows the Uart1 pattern, logging every call after the native call returns.
     */
    public static byte openUart2(String strName, int uBaudRate)
    {
    	byte bRet = 0;
    	bRet = openUart2Jni(strName,uBaudRate);
    	Log.i(TAG, "openUart1Jni  bRet:" + bRet);
        return bRet;
    }
    
    public static byte closeUart2()
    {
    	byte bRet = 0;
    	bRet = closeUart2Jni();
    	Log.i(TAG, "closeUart2  bRet:" + bRet);
        return bRet;
    }
    
    public static int writeUart2Data(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = writeUart2DataJni(arrbData);
    	Log.i(TAG, "writeUart1DataJni  iRet:" + iRet);
        return iRet;
    }
    
    public static int readUart2Data(byte[] arrbData)
    {
    	int iRet = 0;
    	iRet = readUart2DataJni(arrbData);
    	Log.i(TAG, "readUart2Data  iRet:" + iRet);
        return iRet;
    }
    
    
    
}
