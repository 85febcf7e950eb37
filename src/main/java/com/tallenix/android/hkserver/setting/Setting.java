/*
 * Keeps display, backlight, touch, microphone and numbered function settings in memory, persists
 * some of them through Configs, and pushes them to the display and audio layers through
 * AtcSettings and hkOSLib. Backlight levels are kept separately for the day and night states
 * selected by mDayNight. Panel colour parameters are cached per group (UI and BC) in two-slot
 * arrays: slot 0 holds the values read at init and slot 1 the current values, and each
 * per-parameter setter updates slot 1 and then saves. Numbered commands arrive through sendCmd,
 * setInt and getInt, and many are forwarded as one byte to the SettingDataListener.
 * registerMcuMode must run before setSteerFunction, and initSetting fills the panel caches, which
 * hold zeros until then.
 */
package com.tallenix.android.hkserver.setting;

import android.util.Log;

import com.autochips.settings.AtcSettings;
import com.tallenix.android.hkoslib.hkOSLib;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.mcu.McuMode;

public class Setting implements SettingIF {

    private final String TAG = "example.Setting";
    private final String SERVER_VERSION = "AC1_BD_V1.90_QA19_ZHH";
    /**
     * Static, so it is shared by every instance; each constructor call replaces it, and sendCmd,
     * setInt and analysisSteerData use it without a null check.
     */
    private static SettingDataListener msettingDataListener = null;
    private McuMode mMcuMode = null;
    private boolean mStartByKey = false;
    private boolean mVideoEnable = false;
    private boolean mGpsListener = true;
    /**
     * Day and night backlight levels, each kept in 1..8 by setBacklinghtLevel; initSetting
     * overwrites these defaults from Configs.
     */
    private int mDayLightL = 5;
    private int mNightLightL = 3;
    /**
     * 1 selects the day level and 2 the night level; setLightState accepts only these two values,
     * so no other value is ever stored here.
     */
    private byte mDayNight = 1;
    private final int LIGHT_NIGHT_LEVEL = 3;

    /**
     * Last applied backlight level; getInt(1209) reports it.
     */
    private int mBackLightLevel = 7;

    /**
     * Bit mask of function enables; bit 3 (0x08), addressed as function 3, is the only bit that is
     * read or written.
     */
    private int mFuncEnable = 0;
    private int mFuncMcu = 0xFF;
    /**
     * Each array has EFFECT_TOTAL (2) slots: index 0 is the value read by InitAllPanelDisplayParam
     * and index 1 the current value; saveAllPanelDisplayParam compares the two to decide what to
     * write.
     */
    private int[]  mUiParamDispBrightness=new int[EFFECT_TOTAL];
    private int[]  mUiParamDispContrast=new int[EFFECT_TOTAL];
    private int[]  mUiParamDispSaturation=new int[EFFECT_TOTAL];
    private int[]  mUiParamDispHue=new int[EFFECT_TOTAL];
    private int[]  mUiParamDispYGain=new int[EFFECT_TOTAL];
    private int[]  mUiParamDispUGain=new int[EFFECT_TOTAL];
    private int[]  mUiParamDispVGain=new int[EFFECT_TOTAL];
    
    /**
     * Same two-slot layout as the UI arrays, for the BC group.
     */
    private int[]  mBCParamDispBrightness=new int[EFFECT_TOTAL];
    private int[]  mBCParamDispContrast=new int[EFFECT_TOTAL];
    private int[]  mBCParamDispSaturation=new int[EFFECT_TOTAL];
    private int[]  mBCParamDispHue=new int[EFFECT_TOTAL];
    private int[]  mBCParamDispYGain=new int[EFFECT_TOTAL];
    private int[]  mBCParamDispUGain=new int[EFFECT_TOTAL];
    private int[]  mBCParamDispVGain=new int[EFFECT_TOTAL];
    
    /**
     * paneltype codes taken by the panel methods: 0 selects the UI arrays and 1 the BC arrays, and
     * any other value is rejected.
     */
    public static int PANEL_DISPLAY_EFFECT_UI=0;
    public static int PANEL_DISPLAY_EFFECT_BC=1;
    public static int EFFECT_TOTAL=2; //表示存在2组参数，分别为0和1
    public static int DISP_PARAM_INVALID_VAL=-1;
    public static int DISPPARAMLEN=8;
    /**
     * One shared buffer returned by getPanelDisplayParam, so each call overwrites what earlier
     * callers received; only indices 0 to 6 are ever filled.
     */
    public int [] mDispParamArray =new int[DISPPARAMLEN];

    /**
     * Starts at -1, so the first setInt(1215) call always counts as a change.
     */
    private int mTFTstate = -1;
    private int mBacklightMode = 1;
    private int mBacklightAutoMode = 1;
    private boolean mTFTTimerOn = false;
    private int mTemperatureUnit = 1;
    private String mAppVersion = "";
    private int mVoiceOnOff = 0;
    /**
     * Bit field read by getInt: bit 0 for 1227, bit 1 for 1228, bit 7 for 1230, and the whole
     * value for 1229.
     */
    private int mFuncConfig = 0;
    private int mFuncConfig2 = 0;
    private int mCarConfig = 0;
    private int mShowRadar = 1;

    public Setting(SettingDataListener settingDataListener) {
        Log.d(TAG, "new Setting");
        // Replaces the shared static listener for all instances.
        msettingDataListener = settingDataListener;
    }

    @Override
    public void registerMcuMode(McuMode mcuMode) {
        // Required before setSteerFunction, which calls this object without a null check.
        mMcuMode = mcuMode;
    }

    @Override
    public void initSetting() {
        Log.d(TAG, "initSetting, SERVER_VERSION: " + SERVER_VERSION);
        mStartByKey = Configs.getStartKey();
        mVideoEnable = Configs.getVideoEnable();
        mDayLightL = Configs.getDayLightLevel();
        mNightLightL = Configs.getNightLightLevel();
        // Must follow the loads of the day and night levels: getBacklingLevel picks one of them by
        // mDayNight, which is still its default of 1 here, so the day level is used.
        mBackLightLevel = getBacklingLevel();
        mFuncConfig2 = Configs.getFuncConfig2();
        mCarConfig = Configs.getCarConfig();
        Log.d(TAG,"******  mDayLightL:" + mDayLightL + " mNightLightL:" + mNightLightL);
        // Selects mic 1 and applies the project-specific PCM gain before the panel caches are
        // filled.
        setPrimaryMic(1);
        Log.d(TAG, "****** initSetting mStartByKey:" + mStartByKey);
        // Fills both slots of every panel array, so the UI and BC groups start out unmodified.
        InitAllPanelDisplayParam();
    }

    @Override
    public int setBacklinghtLevel(int iLevel) {
        Log.i(TAG, "setBacklinghtLevel :" + iLevel);
        // Clamps the request into 1..8; for example 0 becomes 1 and 12 becomes 8.
        if (iLevel <= 0) {
            iLevel = 1;
        }
        if (iLevel > 8) {
            iLevel = 8;
        }
        // Only mDayNight 1 stores to the day level; any other state stores to the night level, and
        // the level is also persisted through Configs.
        if (mDayNight == 1) {
            mDayLightL = iLevel;
            Configs.setDayLightLevel(iLevel);
        } else {
            mNightLightL = iLevel;
            Configs.setNightLightLevel(iLevel);
        }
        mBackLightLevel = iLevel;
        // Applies the level to the hardware scaled by 11 and notifies the listener with code 0.
        SetAtcBackLightLevel(iLevel);
        return iLevel;
    }

    public int setBackLightAutoMode(int iLevel) {
        Log.i(TAG, "setBackLightAutoMode :" + iLevel);
        // Same 1..8 clamp as setBacklinghtLevel; the clamped value is what gets stored in
        // mBacklightAutoMode.
        if (iLevel <= 0) {
            iLevel = 1;
        }
        if (iLevel > 8) {
            iLevel = 8;
        }

        // Only levels 4 to 7 send anything (as setInt 1209 with a mapped value); for example 8 is
        // stored but sends nothing.
        setBacklightValue(iLevel);
        mBacklightAutoMode = iLevel;
        return iLevel;
    }

    @Override
    public int getBacklingLevel() {
        // Returns the day level for state 1 and the night level for any other state.
        if (mDayNight == 1) {
            return mDayLightL;
        }
        else
            return mNightLightL;
    }

    @Override
    public void setLightState(byte dayNight) {
        Log.i(TAG, "setLightState state:" + dayNight);
        // Values other than 1 or 2, including the 3 and 4 passed by setPanelDisplayEffect, leave
        // mDayNight unchanged.
        if (dayNight == 1) {
            mDayNight = dayNight;
        } else if (dayNight == 2) {
            mDayNight = dayNight;
        }
    }

    @Override
    public byte getLightDayNight() {
        return mDayNight;
    }

    @Override
    public String getOsVersion() {
        return hkOSLib.GetOSVersion();
    }

    @Override
    public String getServerVersion() {
        return SERVER_VERSION;
    }

    @Override
    public String getMcuVersion() {
        return Configs.getMcuVer();
    }

    @Override
    public String getAppVersion() {
        return mAppVersion;
    }

    @Override
    public void setAppVersion(String version) {
        Log.d(TAG, "setAppVersion, version: " + version);
        mAppVersion = version;
    }

    @Override
    public int setLogo(String LogoPath) {
        return hkOSLib.SetLogo(LogoPath);
    }

    @Override
    public void setSteerFunction(int topkey) {
        byte[] statebyte = new byte[1];
        // Keeps only the low 8 bits of topkey; for example 300 is sent as 44.
        statebyte[0] = (byte) topkey;
        // Sends the one-byte payload through the registered McuMode, so registerMcuMode must have
        // run.
        mMcuMode.sendDataToMcu(
                (byte) 6, 35,
                statebyte, true);
    }

    @Override
    public void analysisSteerData(byte[] diskey) {
        // Needs at least one byte; the mask reads it as unsigned, so byte -1 is reported as 255
        // with listener code 3.
        msettingDataListener.onSettingDataListener(
                3,diskey[0]&0xff);
    }

    @Override
    public boolean setStartByKey(boolean start) {
        mStartByKey = start;
        // Persisted through Configs so initSetting reloads it.
        Configs.setStartKey(mStartByKey);
        return mStartByKey;
    }

    @Override
    public boolean getStartByKey() {
        return mStartByKey;
    }

    @Override
    public boolean setVideoEnable(boolean enable) {
        mVideoEnable = enable;
        Configs.setVideoEnable(mVideoEnable);
        return mVideoEnable;
    }

    @Override
    public boolean getVideoEnable() {
        return mVideoEnable;
    }

    @Override
    public boolean setRecoverFactory() {
        return true;
    }

    @Override
	public boolean setFunctionEnable(final int function,final boolean enable){
		Log.i(TAG, "setFunctionEnable func:" + function + " enable:" + enable);
		int tmpVal = (enable == true ? 1:0);
		Log.i(TAG, "setFunctionEnable 000 mFuncEnable:" + mFuncEnable);
		switch (function) {
			case 3:
				// Sets or clears bit 3 for function 3; any other function number leaves the mask
				// untouched.
				mFuncEnable = enable ? (mFuncEnable | 0x08) : (mFuncEnable & ~0x08);
				break;
			default:
				break;
		}
		Log.i(TAG, "setFunctionEnable 111 mFuncEnable:" + mFuncEnable);
		// Echoes the requested enable state whether or not the function number was handled.
		return tmpVal == 1 ? true:false;
	}

    @Override
	public boolean getFunctionEnable(final int function) {
		int enable = 0;
		switch (function) {
			case 3:
				// Shifts bit 3 down to bit 0; every function other than 3 reports false.
				enable = (mFuncEnable>>3) & 0x01;
				break;
			default:
				break;
		}
		Log.i(TAG,"getFunctionEnable func:" + function + " enable:" + enable);
		return (enable == 1) ? true:false;
	}
	
    @Override
    public void setTouchEnable(boolean enable) {
        Log.i(TAG, "setTouchEnable " + enable);
        hkOSLib.SetTouchEnable(enable);
    }

    @Override
	public void setTouchMode(int tmode){
		Log.i(TAG, "setTouchMode " + tmode + " mStartByKey" + mStartByKey);
		hkOSLib.setTouchMode(tmode);
	}
	
	
    @Override
	public void setPrimaryMic(int mic){
        AtcSettings.Audio.SetPrimaryMic(mic);
        
        // GetPCMConfig fills this two-element array, and element 1 is the entry the gain methods
        // change.
        int [] pcmCfg = {0,0};
        AtcSettings.Audio.GetPCMConfig(pcmCfg);
        // For the listed project IDs only, element 1 is set to 40 and written back; for any other
        // project the PCM configuration is read but not written.
        if (Custom.getInstance().getProjectID().equals("BD6031") || 
                Custom.getInstance().getProjectID().equals("BD6021") || 
                Custom.getInstance().getProjectID().equals("BD6036")) {
            pcmCfg[1]=40;
            AtcSettings.Audio.SetPCMConfig(pcmCfg);
        }
	}
    
    @Override
    public void setMicGain(int gain){
        Log.i(TAG, "setMicsetMicGain gain:" + gain);
    	// Gains outside 10..60 inclusive are ignored without any hardware call; for example 5 and
    	// 61 change nothing.
    	if (gain >= 10 && gain <= 60) {
    		int [] pcmCfg = {0,0};
    		AtcSettings.Audio.GetPCMConfig(pcmCfg);
    		pcmCfg[1]=gain;
    		AtcSettings.Audio.SetPCMConfig(pcmCfg);
    	}
    }

    @Override
	public void setMicChannel(int channel){
        Log.i(TAG, "***************setMicChannel mic:" + channel);
    	
    }

    @Override
	public void reset(){
		Log.i(TAG, "reset ");
		hkOSLib.resetUiParameter();
	}


    private void SetAtcBackLightLevel(int uivalue)
    {
        AtcSettings.Display.SetBackLightLevel(change9To100(uivalue));
        // The hardware level is set even when no listener is registered; only the notification is
        // skipped.
        if (msettingDataListener != null) {
            Log.i(TAG,"SetAtcBackLightLevel FUNC_LIGHT_LEVEL :" + uivalue);
            msettingDataListener.onSettingDataListener(
                    0, uivalue);
        }
    }

    // scales a backlight level to the 0-100 range
    private int change9To100(int inputvalue) {
        return inputvalue * 11;
    }

    void InitAllPanelDisplayParam()
    {
    	//初始化UI,BC的Panel参数
		//UI
		mUiParamDispBrightness[0]=mUiParamDispBrightness[1]=hkOSLib.GetUiBrightness();
		mUiParamDispContrast[0]=mUiParamDispContrast[1]=hkOSLib.GetUiContrast();
		mUiParamDispSaturation[0]=mUiParamDispSaturation[1]=hkOSLib.GetUiSaturation();
		mUiParamDispHue[0]=mUiParamDispHue[1]=hkOSLib.GetUiHue();
		mUiParamDispYGain[0]=mUiParamDispYGain[1]=hkOSLib.GetUiYGain();
		mUiParamDispUGain[0]=mUiParamDispUGain[1]=hkOSLib.GetUiUGain();
		mUiParamDispVGain[0]=mUiParamDispVGain[1]=hkOSLib.GetUiVGain();
		//BC
		mBCParamDispBrightness[0]=mBCParamDispBrightness[1]=hkOSLib.GetBCBrightness();
		mBCParamDispContrast[0]=mBCParamDispContrast[1]=hkOSLib.GetBCContrast();
		mBCParamDispSaturation[0]=mBCParamDispSaturation[1]=hkOSLib.GetBCSaturation();
		mBCParamDispHue[0]=mBCParamDispHue[1]=hkOSLib.GetBCHue();
		mBCParamDispYGain[0]=mBCParamDispYGain[1]=hkOSLib.GetBCYGain();
		mBCParamDispUGain[0]=mBCParamDispUGain[1]=hkOSLib.GetBCUGain();
		mBCParamDispVGain[0]=mBCParamDispVGain[1]=hkOSLib.GetBCVGain();
    	
		Log.i(TAG,"InitAllPanelDisplayParam: UI Param="
				+mUiParamDispBrightness[0]+","
				+mUiParamDispContrast[0]+","
				+mUiParamDispSaturation[0]+","
				+mUiParamDispHue[0]+","
				+mUiParamDispYGain[0]+","
				+mUiParamDispUGain[0]+","
				+mUiParamDispVGain[0]);
		Log.i(TAG,"InitAllPanelDisplayParam: BC Param="
				+mBCParamDispBrightness[0]+","
				+mBCParamDispContrast[0]+","
				+mBCParamDispSaturation[0]+","
				+mBCParamDispHue[0]+","
				+mBCParamDispYGain[0]+","
				+mBCParamDispUGain[0]+","
				+mBCParamDispVGain[0]);
    }
    
    /**
     * 保存被修改过的Panel效果参数
     * 
     */
    public void saveAllPanelDisplayParam()
    {
    	// Each group whose values differ from its init values is written and saved with its own
    	// call. Slot 0 is not updated after saving, so once a value has changed, every later save
    	// writes that group again.
    	if (!(   mUiParamDispBrightness[0] == mUiParamDispBrightness[1]
    		&& mUiParamDispContrast[0] == mUiParamDispContrast[1]
    		&& mUiParamDispSaturation[0] == mUiParamDispSaturation[1]
    		&& mUiParamDispHue[0] == mUiParamDispHue[1]
    		&& mUiParamDispYGain[0] == mUiParamDispYGain[1]
    		&& mUiParamDispUGain[0] == mUiParamDispUGain[1]
    		&& mUiParamDispVGain[0] == mUiParamDispVGain[1]
    		))
    	{
    		//UI数据被修改过，需要保存UI数据
			hkOSLib.SetUiBrightness(mUiParamDispBrightness[1]);
			hkOSLib.SetUiContrast(mUiParamDispContrast[1]);
			hkOSLib.SetUiSaturation(mUiParamDispSaturation[1]);
			hkOSLib.SetUiHue(mUiParamDispHue[1]);
			hkOSLib.SetUiYGain(mUiParamDispYGain[1]);
			hkOSLib.SetUiUGain(mUiParamDispUGain[1]);
			hkOSLib.SetUiVGain(mUiParamDispVGain[1]);
			// Saved only after all seven UI values have been set.
			hkOSLib.SaveUiTFTvalue();
			Log.i(TAG,"saveAllPanelDisplayParam , type PANEL_DISPLAY_EFFECT_UI");
    	}
	    	// Both branches of this check return, so the method ends here; the UI check above
	    	// still runs first even when only BC values changed.
	    	if (    mBCParamDispBrightness[0] == mBCParamDispBrightness[1]
	    		&& mBCParamDispContrast[0] == mBCParamDispContrast[1]
	    		&& mBCParamDispSaturation[0] == mBCParamDispSaturation[1]
	    		&& mBCParamDispHue[0] == mBCParamDispHue[1]
	    		&& mBCParamDispYGain[0] == mBCParamDispYGain[1]
	    		&& mBCParamDispUGain[0] == mBCParamDispUGain[1]
	    		&& mBCParamDispVGain[0] == mBCParamDispVGain[1]
	    		)
	    	{
	    		//BC数据没有被修改过，什么都不用做
	    		Log.i(TAG,"saveAllPanelDisplayParam , Param Equals so do nothing ");
	    		return;
	    	}
	    	else
	    	{
	    		//BC数据被修改过，需要保存BC数据
				hkOSLib.SetBCBrightness(mBCParamDispBrightness[1]);
				hkOSLib.SetBCContrast(mBCParamDispContrast[1]);
				hkOSLib.SetBCSaturation(mBCParamDispSaturation[1]);
				hkOSLib.SetBCHue(mBCParamDispHue[1]);
				hkOSLib.SetBCYGain(mBCParamDispYGain[1]);
				hkOSLib.SetBCUGain(mBCParamDispUGain[1]);
				hkOSLib.SetBCVGain(mBCParamDispVGain[1]);
				// Saved only after all seven BC values have been set.
				hkOSLib.SaveBackCarValue();
				Log.i(TAG,"saveAllPanelDisplayParam , type PANEL_DISPLAY_EFFECT_BC");
				return;
	    	}
    }
       
	@Override
    public void setBCSignal(boolean noVideo) {

    }

    @Override
    public void setTempUnit(int unit) {
        mTemperatureUnit = unit;
    }
    
    @Override
    public void setPanelDisplayEffect(int paneltype)
    {
    	Log.i(TAG,"setPanelDisplayEffect :" + paneltype);
    	int disp_brightness=0;
    	int disp_contrast=0;
    	int disp_saturation=0;
    	int disp_hue=0;
    	int disp_ygain=0;
    	int disp_ugain=0;
    	int disp_vgain=0;
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    	    // Passes state 3, which setLightState ignores, so the day or night state stays as it
    	    // was.
    	    setLightState((byte) 3);
    		disp_brightness=mUiParamDispBrightness[1];
    		disp_contrast=mUiParamDispContrast[1];
    		disp_saturation=mUiParamDispSaturation[1];
    		disp_hue=mUiParamDispHue[1];
    		disp_ygain=mUiParamDispYGain[1];
    		disp_ugain=mUiParamDispUGain[1];
    		disp_vgain=mUiParamDispVGain[1];
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
            setLightState((byte) 4);
    		disp_brightness=mBCParamDispBrightness[1];
    		disp_contrast=mBCParamDispContrast[1];
    		disp_saturation=mBCParamDispSaturation[1];
    		disp_hue=mBCParamDispHue[1];
    		disp_ygain=mBCParamDispYGain[1];
    		disp_ugain=mBCParamDispUGain[1];
    		disp_vgain=mBCParamDispVGain[1];
    	}
    	else
    	{
    		Log.i(TAG,"setPanelDisplayEffect :" + paneltype + " , temp don't support");
    		return;
    	}
    	
    	// Applies the slot-1 values of the chosen group to the display; an unsupported type has
    	// already returned before this point.
    	AtcSettings.Display.SetBrightnessLevel(disp_brightness);
    	AtcSettings.Display.SetContrastLevel(disp_contrast);
    	AtcSettings.Display.SetSaturationLevel(disp_saturation);
    	AtcSettings.Display.SetHueLevel(disp_hue);
    	AtcSettings.Display.SetYGainLevel(disp_ygain);
    	AtcSettings.Display.SetUGainLevel(disp_ugain);
    	AtcSettings.Display.SetVGainLevel(disp_vgain);
		Log.i(TAG,"setPanelDisplayEffect :" + paneltype
										+ " , data="
										+ disp_brightness + "," 
										+ disp_contrast + "," 
										+ disp_saturation + "," 
										+ disp_hue + "," 
										+ disp_ygain + "," 
										+ disp_ugain + "," 
										+ disp_vgain );
    }
    
    @Override
    public void setPanelDisplayBrightness(int paneltype,int value)
    {
    	int mdvalue=value;
    	// Raises any value of 3 or less to 4; for example 2 is applied and stored as 4.
    	if (value<=3) {
    		mdvalue=4;
    	}
    	Log.i(TAG,"setPanelDisplayBrightness :" + mdvalue);
    	// The display is changed before paneltype is checked, so an unsupported type still changes
    	// the live brightness, but nothing is stored or saved.
    	AtcSettings.Display.SetBrightnessLevel(mdvalue);
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    		mUiParamDispBrightness[1]=mdvalue;
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
    		mBCParamDispBrightness[1]=mdvalue;
    	}
    	else
    	{
    		Log.i(TAG,"setPanelDisplayBrightness :" + paneltype + " , temp don't support");
    		return;
    	}
		// Saving writes the whole group that differs from its init values, not only this one
		// parameter.
		saveAllPanelDisplayParam();
    }

    @Override
    public void setPanelDisplayContrast(int paneltype,int value)
    {
    	Log.i(TAG,"setPanelDisplayContrast :" + value);
    	// Same order as the brightness setter but with no lower limit: apply, store in slot 1 of
    	// the chosen group, then save.
    	AtcSettings.Display.SetContrastLevel(value);
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    		mUiParamDispContrast[1]=value;
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
    		mBCParamDispContrast[1]=value;
    	}
    	else
    	{
    		Log.i(TAG,"setPanelDisplayContrast :" + paneltype + " , temp don't support");
    		return;
    	}
		saveAllPanelDisplayParam();
    }
    
    @Override
    public void setPanelDisplaySaturation(int paneltype,int value)
    {
    	Log.i(TAG,"setPanelDisplaySaturation :" + value);
    	AtcSettings.Display.SetSaturationLevel(value);
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    		mUiParamDispSaturation[1]=value;
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
    		mBCParamDispSaturation[1]=value;
    	}
    	else
    	{
    		Log.i(TAG,"setPanelDisplaySaturation :" + paneltype + " , temp don't support");
    		return;
    	}
		saveAllPanelDisplayParam();
    }
    
    @Override
    public void setPanelDisplayHue(int paneltype,int value)
    {
    	Log.i(TAG,"setPanelDisplayHue :" + value);
    	AtcSettings.Display.SetHueLevel(value);
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    		mUiParamDispHue[1]=value;
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
    		mBCParamDispHue[1]=value;
    	}
    	else
    	{
    		Log.i(TAG,"setPanelDisplayHue :" + paneltype + " , temp don't support");
    		return;
    	}
		saveAllPanelDisplayParam();
    }
    
    @Override
    public void setPanelDisplayYGain(int paneltype,int value)
    {
    	Log.i(TAG,"setPanelDisplayYGain :" + value);
    	AtcSettings.Display.SetYGainLevel(value);
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    		mUiParamDispYGain[1]=value;
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
    		mBCParamDispYGain[1]=value;
    	}
    	else
    	{
    		Log.i(TAG,"setPanelDisplayYGain :" + paneltype + " , temp don't support");
    		return;
    	}
		saveAllPanelDisplayParam();
    }
    
    @Override
    public void setPanelDisplayUGain(int paneltype,int value)
    {
    	Log.i(TAG,"setPanelDisplayUGain :" + value);
    	AtcSettings.Display.SetUGainLevel(value);
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    		mUiParamDispUGain[1]=value;
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
    		mBCParamDispUGain[1]=value;
    	}
    	else
    	{
    		Log.i(TAG,"setPanelDisplayUGain :" + paneltype + " , temp don't support");
    		return;
    	}
		saveAllPanelDisplayParam();
    }
    
    @Override
    public void setPanelDisplayVGain(int paneltype,int value)
    {
    	Log.i(TAG,"setPanelDisplayVGain :" + value);
    	AtcSettings.Display.SetVGainLevel(value);
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    		mUiParamDispVGain[1]=value;
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
    		mBCParamDispVGain[1]=value;
    	}
    	else
    	{
    		Log.i(TAG,"setPanelDisplayVGain :" + paneltype + " , temp don't support");
    		return;
    	}
		saveAllPanelDisplayParam();
    }
    
    @Override
    public int[] getPanelDisplayParam(int paneltype)
    {
    	Log.i(TAG,"getPanelDisplayParam :" + paneltype);
    	if (PANEL_DISPLAY_EFFECT_UI == paneltype)
    	{
    		// Fills indices 0 to 6 with brightness, contrast, saturation, hue and the Y, U and V
    		// gains, in that order.
    		mDispParamArray[0]=mUiParamDispBrightness[1];
    		mDispParamArray[1]=mUiParamDispContrast[1];
    		mDispParamArray[2]=mUiParamDispSaturation[1];
    		mDispParamArray[3]=mUiParamDispHue[1];
    		mDispParamArray[4]=mUiParamDispYGain[1];
    		mDispParamArray[5]=mUiParamDispUGain[1];
    		mDispParamArray[6]=mUiParamDispVGain[1];
    	}
    	else if (PANEL_DISPLAY_EFFECT_BC == paneltype)
    	{
    		mDispParamArray[0]=mBCParamDispBrightness[1];
    		mDispParamArray[1]=mBCParamDispContrast[1];
    		mDispParamArray[2]=mBCParamDispSaturation[1];
    		mDispParamArray[3]=mBCParamDispHue[1];
    		mDispParamArray[4]=mBCParamDispYGain[1];
    		mDispParamArray[5]=mBCParamDispUGain[1];
    		mDispParamArray[6]=mBCParamDispVGain[1];
    	}
    	else
    	{
    		//当前Panel不支持效果参数，无效
    		Log.i(TAG,"getPanelDisplayParam :" + paneltype + " , temp don't support");
    		// Every filled entry becomes -1 so callers can tell the type was rejected.
    		mDispParamArray[0]=DISP_PARAM_INVALID_VAL;
    		mDispParamArray[1]=DISP_PARAM_INVALID_VAL;
    		mDispParamArray[2]=DISP_PARAM_INVALID_VAL;
    		mDispParamArray[3]=DISP_PARAM_INVALID_VAL;
    		mDispParamArray[4]=DISP_PARAM_INVALID_VAL;
    		mDispParamArray[5]=DISP_PARAM_INVALID_VAL;
    		mDispParamArray[6]=DISP_PARAM_INVALID_VAL;
    		return mDispParamArray;
    	}
		
		// Returns the shared buffer itself, so its contents change on the next call.
		return mDispParamArray;
    }

    @Override
    public void sendCmd(int uiCmd, int uiValue){
    	// One-byte payload used by every branch that forwards a value.
    	byte[] tmpByte = new byte[1];
    	switch (uiCmd) {
    	case 1201:
    		//恢复出厂设置
            hkOSLib.resetUiParameter();
            /* 恢复Panel参数 */
            InitAllPanelDisplayParam();
            /* 恢复显示状态 */
            setPanelDisplayEffect(0);
            // falls through: the command is also forwarded
		case 1202:
		case 1203:
		case 1204:
		case 1205:
		case 1206:
		case 1207:
		case 1210:
		case 1214:
		case 1220:
		case 1221:
		case 1231:
		case 1233:
		case 1234:
		case 1236:
		case 1237:
			// Only the low 8 bits of uiValue are sent; for example 300 is sent as 44.
			tmpByte[0]= (byte) uiValue;
			msettingDataListener.sendData(uiCmd, tmpByte);
    		break;
		case 1211:
		case 1227:
		case 1228:
		case 1229:
		case 1230:
			tmpByte[0]= (byte) uiValue;
			msettingDataListener.sendData(uiCmd, tmpByte);
    		break;
		case 1215:
			tmpByte[0]= (byte) uiValue;
			msettingDataListener.sendData(uiCmd, tmpByte);
    		break;
    	case 1216:
            // Only updates the local timer flag; nothing is forwarded.
            mTFTTimerOn = (uiValue == 1);
    		break;
    	case 1217:
            // Always sends 1, whatever uiValue is.
            tmpByte[0]= (byte) 1;
    		msettingDataListener.sendData(uiCmd, tmpByte);
    		break;
		default:
			break;

    	}
    }

    @Override
    public void setInt(int function, int enable) {
        switch (function) {   
        case 1209:
        case 1219:
    		byte[] tmpByte = new byte[1];
        	tmpByte[0]=(byte) enable;
        	msettingDataListener.sendData(function, tmpByte);
    		break;

        case 1215:
            // Acts only when the state changes, so repeating the same value neither changes the
            // touch mode nor notifies the listener.
            if (mTFTstate != enable) {
                mTFTstate = enable;
                if (mTFTstate == 1) {
                    // State 1 sets touch mode 1 except on the listed project; every other state
                    // sets touch mode 2.
                    if (!Custom.getInstance().getProjectID().equals("BD6032")) {
                        setTouchMode(1);
                    }
                } else {
                    setTouchMode(2);
                }
                // The listener is notified only after the touch mode has been updated.
                msettingDataListener.onSettingDataListener(function, enable);
            }
            break;
            
        case 1216:
            mTFTTimerOn = (enable == 1);
            break;
        case 1222:
            // Stored only through Configs; getInt(1222) reads it back from there.
            Configs.setTPMSOnOff(enable);
            break;
        case 1229:
            // Kept in memory only, unlike 1232 and 1236, which are also persisted through Configs.
            mFuncConfig = enable;
            break;
        case 1232:
            mFuncConfig2 = enable;
            Configs.setFuncConfig2(mFuncConfig2);
            break;
        case 1234:
            mBacklightMode = enable;  
            break;  
        case 1235:
            mShowRadar = enable;
            break;  
        case 1236:
            mCarConfig = enable;
            Configs.setCarConfig(enable);
            break;  
        case 1237:
            mBacklightAutoMode = enable;  
            break;
        case 1239:
            Configs.setForbidSpeed(enable);
            // Persisted first, then reported to the listener.
            msettingDataListener.onSettingDataListener(function, enable);
            break;
        }

    }
    
    @Override
    public int getInt(int function, int enable) {
        switch (function) {
        case 1209:
            // Setting 1209 through setInt only forwards the byte and does not change
            // mBackLightLevel, which is updated only by setBacklinghtLevel and initSetting.
            return mBackLightLevel;
        case 1215:
            return mTFTstate;
        case 1216:
            return mTFTTimerOn ? 1 : 0;
        case 1219:
            // mTemperatureUnit changes only through setTempUnit; setInt with 1219 forwards the
            // byte without storing it.
            return mTemperatureUnit;
            
        case 1220:
            // Tests bit 2 of mFuncConfig2; 1221 tests bit 1 and 1231 bit 0.
            return (mFuncConfig2 & 0x04) > 0 ? 1 : 0;
        case 1221:
            return (mFuncConfig2 & 0x02) > 0 ? 1 : 0;
            
        case 1222:
            return Configs.getTPMSOnOff();                

            
        case 1227:
        	// With mFuncConfig 0x83, codes 1227, 1228 and 1230 each return 1 and 1229 returns 131.
        	return mFuncConfig&0x01;
        case 1228:
            return (mFuncConfig & 0x02) > 0 ? 1 : 0;
        case 1229:
            return mFuncConfig;
        case 1230:
            return  (mFuncConfig & 0x80) > 0 ? 1 : 0;
        case 1231:
            return  (mFuncConfig2 & 0x01);
        case 1234:
            return mBacklightMode;  
        case 1235:
            return mShowRadar;  
        case 1236:
            return mCarConfig;
        case 1237:
            return mBacklightAutoMode; 
        case 1239:
            return Configs.getForbidSpeed();
        }
        // Any unlisted function returns -1; the enable argument is never read.
        return -1;

    }
    
    private void setBacklightValue(int value) {
        // Maps auto levels 4, 5, 6 and 7 to the bytes 2, 6, 8 and 4 sent with 1209; any other
        // level sends nothing.
        switch (value) {
        case 4:
            setInt(1209, 2);
            break;
        case 5:
            setInt(1209, 6);
            break;
        case 6:
            setInt(1209, 8);
            break;
        case 7:
            setInt(1209, 4);
            break;
        default:
            break;
        }
    }
    
}
