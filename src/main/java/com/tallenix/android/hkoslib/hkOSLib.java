/*
 * Exposes a native library as static Java calls for board-level functions: backlight, video
 * mirroring, serial and GPIO ports, disk names, boot logo, display and back-car picture settings,
 * touch, mic channel, device identifiers, time zone and a generic integer command channel. A
 * static initializer loads the library when the class is first used, and the private isRegisted
 * flag records whether native registration and data init both succeeded. Every public method other
 * than the two registration calls first runs AutoOSLibRegisted, which registers lazily. All of
 * them except GetOSVersion then forward their arguments unchanged to a matching private native
 * method. Name results come back as byte arrays and are decoded as UTF-8, with null passed
 * through.
 */
package com.tallenix.android.hkoslib;

import android.os.SystemProperties;
import android.util.Log;
import android.util.Slog;

import java.io.UnsupportedEncodingException;

public class hkOSLib {
    private static final String TAG = "hkOSLib";
    /**
     * The load runs once, at class initialization. Both errors are caught and logged, so the class
     * still initializes when the library cannot be loaded. The failure then shows up later as an
     * UnsatisfiedLinkError from the first native method actually invoked, normally
     * RegisterOSLibInterfaceNative reached through AutoOSLibRegisted.
     */
    static
    {
        Slog.i(TAG, "System.loadLibrary(hkoslib)");
        try
        {
            Log.i(TAG, "System.loadLibrary(hkoslib) ");
            System.loadLibrary("hkoslib");
        } catch (UnsatisfiedLinkError e1) {
            Log.e(TAG, "Error: System.load UnsatisfiedLinkError");
            e1.printStackTrace();
        } catch (SecurityException e2) {
            Log.e(TAG, "Error: System.load UnsatisfiedLinkError");
            e2.printStackTrace();
        }
    }

    /**
     * Only logs; every field and method is static, so an instance carries no state and is not
     * needed to call anything.
     */
    public hkOSLib() {
        Slog.i(TAG, "hkOSLib init. \n");
    }

    //定义通信串口类型
    public static final int DEBUG_PORT                  = 0;
    public static final int BT_PORT                     = 1;
    public static final int MCU_PORT                    = 2;
    public static final int CANBUS_PORT                 = 3;
    public static final int CMMB_PORT                   = 4;
    public static final int TCM_PORT                    = 5;
    public static final int GPS_PORT                    = 6;
    public static final int GPRS_PORT                   = 7;
    public static final int MEPG_PORT                   = 8;
    public static final int NOT_USE                     = 85;			//保留，暂时不用

    /**
     * Direction and level codes are plain ints; no method here range-checks them, so any int a
     * caller passes reaches native code unchanged.
     */
    public static final int GPIO_INPUT                  = 0;
    public static final int GPIO_OUTPUT                 = 1;

    public static final int OUTPUT_LOW	                = 0;
    public static final int OUTPUT_HIGH	                = 1;
    
    //获得SD卡和U盘名字
    public static final byte MEDIA_SDCARD                = 1;
    public static final byte MAP_SDCARD                  = 2;
    public static final byte MEDIA_UDISK                 = 3;
    
    //定义倒车视频通道
    public static final int BACKCAR_CHANNEL   			= 1;
    
    //定义待机模式
    public static final int NORMAL_MODE   			    = 1;
    public static final int LOW_POWER_ON_ANYKEY_WAKE_MODE   			    = 2;
    public static final int BTPHONE_MODE   			    = 3;
    public static final int LOW_POWER_ON_POWERKEY_WAKE_MODE   			    = 4;
    
    //mic channel
    private static int isRegisted = -1;//-1 means unregistered, 1 means registered
    /**
     * Mic channel codes for setMicChannel, which forwards its argument without checking it against
     * these two values.
     */
    public static final int MIC_BT_CHANNEL = 1;
    public static final int MIC_3G_CHANNEL = 2;

    //JNI interface define
    public static boolean RegisterOSLibInterface()
    {
        // The && short-circuits, so InitOSLibData runs only when native registration returns true.
        // If registration succeeds but data init fails, the flag is set to -1, and the next
        // wrapper call repeats both steps. Native registration can therefore run more than once
        // with no unregister in between.
        if((true == RegisterOSLibInterfaceNative()) && (true == InitOSLibData())) {
            isRegisted = 1;
            return true;
        }
        isRegisted = -1;
        return false;
    }

    /**
     * Wraps the native data init, which RegisterOSLibInterface runs after native registration.
     */
    private static boolean InitOSLibData()
    {
        // Its result is the second operand of the && in RegisterOSLibInterface; false here leaves
        // isRegisted at -1.
        return InitOSLibDataNative();
    }
    
    /**
     * Lazy registration used by almost every wrapper. While isRegisted is -1 it retries on each
     * call, so a failed registration is attempted again on the next call rather than remembered.
     * InitOSLibData runs only inside RegisterOSLibInterface, after native registration succeeds.
     */
    private static void AutoOSLibRegisted(){
    	// This class only ever sets the flag to 1 or -1, so any state other than a completed
    	// registration triggers a retry here.
    	if(isRegisted == -1) {
            RegisterOSLibInterface();
    	} 
    }
    
    /**
     * After a successful unregister isRegisted is reset to -1, so the lazy check in the
     * wrappers registers again on the next call.
     */
    public static boolean unRegisterOSLibInterface()
    {
       // When native unregistering fails, the flag keeps its value, so a registered state stays 1
       // and the wrappers will not register again.
       boolean ret = unRegisterOSLibInterfaceNative();
       if (ret) {
           isRegisted = -1;
       }
       return ret;
    }

    /**
     * Shape shared by the wrappers below: ensure registration, then return the native result
     * directly. A failed registration does not stop the call; the native method still runs, and
     * its own return value is what the caller gets.
     */
    public static boolean SaveBacklightLevel(int value){
        AutoOSLibRegisted();
        return SaveBacklightLevelNative(value);
    }

    public static int GetBacklightLevel(){
        AutoOSLibRegisted();
        return GetBacklightLevelNative();
    }
    
    public static boolean SetVideoMirror(int value){
        AutoOSLibRegisted();
        return SetVideoMirrorNative(value);
    }
    
    /**
     * Like the other wrappers this calls AutoOSLibRegisted before the native call.
     */
    public static boolean SaveVideoMirror(int value){
        AutoOSLibRegisted();
        return SaveVideoMirrorNative(value);
    }

    public static int GetVideoMirror(){
        AutoOSLibRegisted();
        return GetVideoMirrorNative();
    }

    /**
     * Native code hands back raw bytes rather than a String, and this method decodes them as
     * UTF-8. A null array gives null, and an empty array gives an empty string.
     */
    public static String GetUartName(int iPortType)
    {
        AutoOSLibRegisted();
        //注意中文字符串是采用utf-8编码输出
        byte[] buffer = GetUartNameNative(iPortType);
        String Str = null;
        if (null == buffer)
            return null;
        try {
            // UTF-8 is a charset every Java platform is required to support, so this catch is not
            // expected to run. If it did, Str would stay null and null would be returned.
            Str = new String(buffer,"UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "UTF-8 not supported?!?");
        }
        return Str;

    }

    public static String GetPlatformName()
    {
        // Same registration, null check and UTF-8 decoding as GetUartName, with no argument passed
        // to native code.
        AutoOSLibRegisted();
        //注意中文字符串是采用utf-8编码输出
        byte[] buffer = GetPlatformNameNative();
        String Str = null;
        if (null == buffer)
            return null;
        try {
            Str = new String(buffer,"UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "UTF-8 not supported?!?");
        }
        return Str;

    }
    /*
    *函数功能：功能为初始化通信串口。
    *函数返回值：成功：返回串口 id
    *            失败:返回负数
    */
    public static int InitPort(int value)
    {
        // The port id is not cached in this class; the caller must keep the returned value itself.
        AutoOSLibRegisted();
        return InitPortNative(value);
    }
    
    /*
    *函数功能： 设置端口方向，是输入还是输出 
    */
    public static int SetPortDirect(int port,int direct)
    {
        AutoOSLibRegisted();
        // No check is made here; values other than GPIO_INPUT and GPIO_OUTPUT reach native code as
        // they are.
        return SetPortDirectNative(port,direct);
    }
    
    /*
    *函数功能：设置输出端口电平
    */
    public static int SetOutputPortValue(int port,int value)
    {
        AutoOSLibRegisted();
        // value is not limited to OUTPUT_LOW and OUTPUT_HIGH; any int is forwarded.
        return SetOutputPortValueNative(port,value);
    }
    /*
    *函数功能：获取输入端口电平
    */
    public static int GetInputPortValue(int port)
    {
        AutoOSLibRegisted();
        return GetInputPortValueNative(port);
    }
    /*
    *函数功能：释放端口
    */
    public static int unInitPort(int port)
    {
        AutoOSLibRegisted();
        return unInitPortNative(port);
    }

    /*
    *函数功能： 根据分区名，获得对应的SD卡 和U盘 名称
    *函数返回值：SD卡或U盘名称
    */
    public static String GetDiskName(byte Function)
    {
        // The parameter is a byte, matching the byte constants MEDIA_SDCARD, MAP_SDCARD and
        // MEDIA_UDISK. Decoding and null handling follow GetUartName.
        AutoOSLibRegisted();
        //注意中文字符串是采用utf-8编码输出
        byte[] buffer = GetDiskNameNative(Function);
        String Str = null;
        if (null == buffer)
            return null;
        try {
            Str = new String(buffer,"UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "UTF-8 not supported?!?");
        }
        return Str;
    }
    
    /*
    *函数功能： 切换开机logo
    *函数返回值：0  成功
                其它   失败
    */
    public static int SetLogo(String srcFile)
    {
        AutoOSLibRegisted(); 
        // Logs before the native call, so the requested path appears in the log even when the call
        // fails. A null srcFile logs as the text null and is still passed to native code.
        Slog.i(TAG, "SetLogo " + srcFile);
        return SetLogoNative(srcFile);
    }
    
    /*
    *函数功能：获取ROM分区版本号
    *函数返回值：版本号字符串
    */
    public static String GetOSVersion()
    {
        // Unlike the other getters, this reads the system property ro.hk.version instead of
        // calling native code, yet it still triggers registration first. Because the default
        // passed is null, an unset property returns null.
        AutoOSLibRegisted();
        return SystemProperties.get("ro.hk.version", null);
    }
    
    /*
    *函数功能：获取视频通道
    *函数返回值：零表示该通道视频未打开
                非零表示该通道视频已经打开，以及视频通道使能情况
    */
     public static int GetVideoChannel(int type)
    {
        // BACKCAR_CHANNEL is the only channel code this class declares; type is forwarded without
        // checking.
        AutoOSLibRegisted();
        return GetVideoChannelNative(type);
    }
    /*
    *函数功能：使能或禁用点触屏通道，防止误操作
    *函数返回值：0 成功
                其它  失败
    */
    public static int SetTouchEnable(boolean enable)
    {
        AutoOSLibRegisted();
        return SetTouchEnableNative(enable);
    }
    
    /**
     * UI picture group: seven setters each forward one int and return the native boolean.
     * SaveUiTFTvalue, seven matching getters and resetUiParameter complete the group.
     */
    public static boolean SetUiBrightness(int value)
    {
        AutoOSLibRegisted();
        return SetUiBrightnessNative(value);
    }

    public static boolean SetUiContrast(int value)
    {
        AutoOSLibRegisted();
        return SetUiContrastNative(value);
    }

    public static boolean SetUiSaturation(int value)
    {
        AutoOSLibRegisted();
        return SetUiSaturationNative(value);
    }

    public static boolean SetUiHue(int value)
    {
        AutoOSLibRegisted();
        return SetUiHueNative(value);
    }

    public static boolean SetUiYGain(int value)
    {
        AutoOSLibRegisted();
        return SetUiYGainNative(value);
    }

    public static boolean SetUiUGain(int value)
    {
        AutoOSLibRegisted();
        return SetUiUGainNative(value);
    }

    public static boolean SetUiVGain(int value)
    {
        AutoOSLibRegisted();
        return SetUiVGainNative(value);
    }

    public static boolean SaveUiTFTvalue()
    {
        AutoOSLibRegisted();
        return SaveUiTFTvalueNative();
    }

    public static int GetUiBrightness()
    {
        AutoOSLibRegisted();
        return GetUiBrightnessNative();
    }

    public static int GetUiContrast()
    {
        AutoOSLibRegisted();
        return GetUiContrastNative();
    }

    public static int GetUiSaturation()
    {
        AutoOSLibRegisted();
        return GetUiSaturationNative();
    }

    public static int GetUiHue()
    {
        AutoOSLibRegisted();
        return GetUiHueNative();
    }

    public static int GetUiYGain()
    {
        AutoOSLibRegisted();
        return GetUiYGainNative();
    }

    public static int GetUiUGain()
    {
        AutoOSLibRegisted();
        return GetUiUGainNative();
    }

    public static int GetUiVGain()
    {
        AutoOSLibRegisted();
        return GetUiVGainNative();
    }

    /**
     * Back-car picture group, parallel to the UI group one for one: seven setters,
     * SaveBackCarValue, seven getters, and resetBCParameter further down.
     */
    public static boolean SetBCBrightness(int value)
    {
        AutoOSLibRegisted();
        return SetBCBrightnessNative(value);
    }

    public static boolean SetBCContrast(int value)
    {
        AutoOSLibRegisted();
        return SetBCContrastNative(value);
    }

    public static boolean SetBCSaturation(int value)
    {
        AutoOSLibRegisted();
        return SetBCSaturationNative(value);
    }

    public static boolean SetBCHue(int value)
    {
        AutoOSLibRegisted();
        return SetBCHueNative(value);
    }

    public static boolean SetBCYGain(int value)
    {
        AutoOSLibRegisted();
        return SetBCYGainNative(value);
    }

    public static boolean SetBCUGain(int value)
    {
        AutoOSLibRegisted();
        return SetBCUGainNative(value);
    }

    public static boolean SetBCVGain(int value)
    {
        AutoOSLibRegisted();
        return SetBCVGainNative(value);
    }

    public static boolean SaveBackCarValue()
    {
        AutoOSLibRegisted();
        return SaveBackCarValueNative();
    }

    public static int GetBCBrightness()
    {
        AutoOSLibRegisted();
        return GetBCBrightnessNative();
    }

    public static int GetBCContrast()
    {
        AutoOSLibRegisted();
        return GetBCContrastNative();
    }

    public static int GetBCSaturation()
    {
        AutoOSLibRegisted();
        return GetBCSaturationNative();
    }

    public static int GetBCHue()
    {
        AutoOSLibRegisted();
        return GetBCHueNative();
    }

    public static int GetBCYGain()
    {
        AutoOSLibRegisted();
        return GetBCYGainNative();
    }

    public static int GetBCUGain()
    {
        AutoOSLibRegisted();
        return GetBCUGainNative();
    }

    public static int GetBCVGain()
    {
        AutoOSLibRegisted();
        return GetBCVGainNative();
    }

    /*
    *函数功能：设置触摸模式
    */
     public static int setTouchMode(int mode)
    {
        AutoOSLibRegisted();
        return setTouchModeNative(mode);
    }

    /**
     * UI counterpart of resetBCParameter; takes no arguments and returns the native boolean.
     */
    public static boolean resetUiParameter()
    {
        AutoOSLibRegisted();
        return resetUiParameterNative();
    }

     public static int setMicChannel(int channel)
    {
        AutoOSLibRegisted();
        // channel is forwarded unchecked; MIC_BT_CHANNEL and MIC_3G_CHANNEL are the codes declared
        // above.
        return setMicChannelNative(channel);
    }
   
     public static int getNavicardSerialNum()
    {
        AutoOSLibRegisted();
        return getNavicardSerialNumNative();
    }
     public static int setDeviceuuid (byte[] buffer) {
         // The array is handed to native code as is; this method neither copies it nor checks it
         // for null or length.
         AutoOSLibRegisted();
         return setDeviceuuidNative(buffer);
     }
     
     public static boolean isDeviceuuidValid() {
         AutoOSLibRegisted();
         return isDeviceuuidValidNative();
     }
     
     public static byte[] getDevicetuuid(){
         // No null check or copy is made; the caller gets exactly the array native code returns.
         // getcpuId and getuserInfo below behave the same way.
         AutoOSLibRegisted();
         return getDeviceuuidNative();
     }
     
     public static byte[] getcpuId(){
         AutoOSLibRegisted();
         return getcpuIdNative();
     }
     public static byte[] getuserInfo() {
         AutoOSLibRegisted();
         return getuserInfoNative();
     }

     public static boolean setuserInfo (byte[] buffer) {
         // Like setDeviceuuid, the buffer is forwarded without a copy or a null check.
         AutoOSLibRegisted();
         return setuserInfoNative(buffer);
     }
     

     /*
     *函数功能：恢复BackCar亮度、对比度等默认值
     *函数返回值：true 成功
                false  失败
     */
     public static boolean resetBCParameter()
     {
         AutoOSLibRegisted();
         // Back-car counterpart of resetUiParameter.
         return resetBCParameterNative();
     } 

     public static boolean SetXfmicMode(int value)
     {
         AutoOSLibRegisted();
         return SetXfmicModeNative(value);
     } 
     
     /*
    *函数功能：设置时区
    *函数返回值：0 设置时区成功
                -1  失败
    */
   public static int setTimeZone(int timeZone) {
       AutoOSLibRegisted();
       // timeZone is forwarded as a plain int; this class does not convert or validate it.
       return setTimeZoneNative(timeZone);
   }
   
   /*
   *函数功能：获取时区
   *函数返回值：timezone
   */
   public static int getTimeZone() {
       AutoOSLibRegisted();
       // Returns the native int directly, with no conversion on the Java side.
       return getTimeZoneNative();
   }

   /*
   *函数功能：退出arm板上倒车
   */
  public static int exitArm2Backcar() {
      AutoOSLibRegisted();
      // Takes no arguments; the native int result is returned unchanged.
      return exitArm2BackcarNative();
  }
   
  /*
    *函数功能：APP与系统之间传递整型数据的通用接口
    *函数返回值：系统返回的整型数组
    */
  public static int [] HaoKeOSInterfaceCMD(int [] values){
      // Generic channel: the meaning of each array element is agreed between caller and native
      // code and is not defined in this class. The log line is written on every call, before the
      // native call runs.
      AutoOSLibRegisted();
      Log.i(TAG, "APSetValueToOS ");
      return SetOrGetIntValueToOSNative(values);
  }

    /**
     * Private, so only the wrappers above reach these methods. Each is bound by JNI to the library
     * loaded in the static initializer, and calling one after that load failed throws
     * UnsatisfiedLinkError.
     */
    private static final native boolean RegisterOSLibInterfaceNative();

    private static final native boolean unRegisterOSLibInterfaceNative();

    private static final native boolean SaveBacklightLevelNative(int value);

    private static final native int GetBacklightLevelNative();
    
    private static final native boolean SetVideoMirrorNative(int value);
    
    private static final native boolean SaveVideoMirrorNative(int value);
    
    private static final native int GetVideoMirrorNative();

    private static final native byte[] GetUartNameNative(int iPortType);

    private static final native byte[] GetPlatformNameNative();

    /**
     * Reached only through InitOSLibData, and so only after RegisterOSLibInterfaceNative has
     * returned true.
     */
    private static final native boolean  InitOSLibDataNative();

    private static final native int InitPortNative(int value);

    private static final native int SetPortDirectNative(int port,int direct);

    private static final native int SetOutputPortValueNative(int port,int value);
    
    private static final native int GetInputPortValueNative(int port);
    
    private static final native int unInitPortNative(int port);

    private static final native byte[] GetDiskNameNative(byte Function);
    
    private static final native int SetLogoNative(String srcFile);

    private static final native int GetVideoChannelNative(int type);

    private static final native int SetTouchEnableNative(boolean enable);

    private static final native boolean SetUiBrightnessNative(int value);
    private static final native boolean SetUiContrastNative(int value);
    private static final native boolean SetUiSaturationNative(int value);
    private static final native boolean SetUiHueNative(int value);
    private static final native boolean SetUiYGainNative(int value);
    private static final native boolean SetUiUGainNative(int value);
    private static final native boolean SetUiVGainNative(int value);
    private static final native boolean SaveUiTFTvalueNative();
    private static final native int GetUiBrightnessNative();
    private static final native int GetUiContrastNative();
    private static final native int GetUiSaturationNative();
    private static final native int GetUiHueNative();
    private static final native int GetUiYGainNative();
    private static final native int GetUiUGainNative();
    private static final native int GetUiVGainNative();
    private static final native boolean SetBCBrightnessNative(int value);
    private static final native boolean SetBCContrastNative(int value);
    private static final native boolean SetBCSaturationNative(int value);
    private static final native boolean SetBCHueNative(int value);
    private static final native boolean SetBCYGainNative(int value);
    private static final native boolean SetBCUGainNative(int value);
    private static final native boolean SetBCVGainNative(int value);
    private static final native boolean SaveBackCarValueNative();
    private static final native int GetBCBrightnessNative();
    private static final native int GetBCContrastNative();
    private static final native int GetBCSaturationNative();
    private static final native int GetBCHueNative();
    private static final native int GetBCYGainNative();
    private static final native int GetBCUGainNative();
    private static final native int GetBCVGainNative();

    private static final native int setTouchModeNative(int mode);
    private static final native boolean resetUiParameterNative();
    private static final native  int setMicChannelNative(int channel);
    private static final native int getNavicardSerialNumNative();

    private static final native boolean isDeviceuuidValidNative();
    private static final native byte [] getDeviceuuidNative();
    private static final native int setDeviceuuidNative(byte[] buffer);
    private static final native byte[] getcpuIdNative();
    private static final native byte[] getuserInfoNative();
    private static final native boolean setuserInfoNative(byte[] buffer);
    private static final native boolean  resetBCParameterNative();
    private static final native boolean SetXfmicModeNative(int value);
    private static final native int setTimeZoneNative(int timeZone);
    private static final native int getTimeZoneNative();
    private static final native int exitArm2BackcarNative();
    /**
     * The only native method taking and returning an int array; HaoKeOSInterfaceCMD returns its
     * result to the caller without copying it.
     */
    private static final native int[] SetOrGetIntValueToOSNative(int [] intValues);
}
