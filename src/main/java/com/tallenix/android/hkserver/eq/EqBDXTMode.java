/*
 * Connects an MCU-driven car audio setup to the AtcSettings.Audio DSP calls and to Android stream
 * volumes. MCU frames come in through analysisFromMcu, which updates cached state (volumes, EQ
 * type and bands, balance, mix mode, mute) and reports most changes through EqDataListener.
 * Outgoing requests from the setters, setInt, sendCmd and eq_cmd are encoded as small byte arrays
 * and sent with McuMode.sendDataToMcu, so most setters change nothing locally until the MCU
 * reports the new value. Music and navigation levels are worked out by handleMix, adjusted in
 * setAC8317Vol and posted to a HandlerThread whose EqHandler fades each stream step by step.
 * registerMcuMode must run before the sending methods, because many of them use mMcuMode directly.
 */
package com.tallenix.android.hkserver.eq;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.autochips.settings.AtcSettings;
import com.autochips.settings.AudSpeakerLayout;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.manager.data.EqModeData;
import com.tallenix.android.hkserver.mcu.McuMode;

/**
 * One instance owns all the cached audio state below. That state is read and written from caller
 * threads, from the EqThread handler and from the setup thread started in the constructor.
 */
public class EqBDXTMode implements EqIF {

    private final String TAG = "example.EqBDXTMode";
    private final int AC8317_DEFAULT_VOL = 20;
    /**
     * Values of mAuxVol as reported on MCU command 132. While the source is 4, setAC8317Vol
     * subtracts 5 for LOW, adds 5 for HIGH and leaves MIDDLE unchanged.
     */
    private final int AUXVOLUM_MODE_LOW = 0;
    private final int AUXVOLUM_MODE_MIDDLE = 1;
    private final int AUXVOLUM_MODE_HIGH = 2;

    private AudioManager mAudioManager = null;
    private Context mContext = null;
    private McuMode mMcuMode = null;
    private EqDataListener mEqDataListener = null;

    /**
     * Bass, alto and treble steps last reported on MCU command 12. The -1 start value means no
     * report has arrived yet, so the first report always counts as a change.
     */
    private int mBass = -1;
    private int mAlto = -1;
    private int mHigh = -1;

	/**
	 * dB values of the preset last chosen through setEQValues. They are copied in with
	 * System.arraycopy, so this array never shares storage with the static preset tables.
	 */
	private int eq10bandband[] = new int[10];	
	
    private int[] mEQDIYGains = null;
    /**
     * Music volume last reported by the MCU. handleMix, getSuppressVol, the distortion tick and
     * the return values of setVolumeAdd and setVolumeSub all work from this cached value.
     */
    private int mCurVol = 0;
    private int mMaxStartVol = 0;
    /**
     * Auto volume level from MCU command 59, accepted only in 0..7. 0 disables the speed-based
     * increment, and 1..7 select row mAutoVol - 1 of carSpeed in getIncVol.
     */
    private int mAutoVol = 0;
    private int mBtVol = 0;
    private int mGpsVol = 0;
    private int mAuxVol = AUXVOLUM_MODE_MIDDLE;
    private int mVoiceVol = 0;
    /**
     * Speed-based increment from getIncVol. setAC8317Vol adds it to every non-zero volume and
     * setMediaVolume adds it to the media volume, both before clamping to 40.
     */
    private int mIncVol = 0;
    private int mCarSpeed = 0;
    /**
     * ACC state passed in through setAccState. Only the value -1 triggers anything there.
     */
    private byte mAccState = -10;
    private boolean mIsVoiceSetup = false;
    // true if the MCU reports a distorted volume output
    private boolean mVoldistortion = false;
    /**
     * Steps subtracted from the music volume in volumeFadeInOut. The distortion tick raises it by
     * one up to 40. receiveVolume lowers it by one when the MCU reports a lower music volume, and
     * setInt(328) sets it directly.
     */
    private int mDistortionOffset = 0;

    private Object mSyncObject = new Object();
    /**
     * Created in onLooperPrepared on the EqThread, so it is still null for a short time after the
     * constructor starts the thread. setAC8317Vol posts nothing while it is null.
     */
    private EqHandler mHandler;
    /**
     * Messages handled on EqThread: a volume fade, the 20 s navigation-voice timeout, the delayed
     * remix after voice stop, the 300 ms distortion tick and the delayed reset after ACC -1.
     */
    private static final int MSG_SET_VOL = 100;
    private static final int MSG_STOP_VOICE = 101;
    private static final int MSG_HANDLE_VOICE_STOP = 102;
    private static final int MSG_HANDLE_VOL_DISTORTION = 103;
    private static final int MSG_HANDLE_FIRST = 104;

    // define for volume suppress when reverse button.
    private int mReverseSuppressLevel = 4; // default 4, range :[0~6]
    private int mReverseSuppressSwitch = 1; // default 1. 0:off, 1:on
    /**
     * Mix level from byte 1 of MCU command 4. setGpsMixLevel loads the low, mid or high ducking
     * parameters from Custom for levels 1, 2 and 3. setInt(330) sends a new level, and getInt(330)
     * reads this field.
     */
    private int mMixLevel = 2; //  high:3; mid:2; low:1

    /**
     * Parameters of the ducking formula handleMix uses in mix mode 2. Music at or below mThreshold
     * is left alone, the volume difference is divided by mRatio, and mIncrement lifts the ducked
     * level when navigation is quiet.
     */
    private int mThreshold = 7;
    private int mRatio = 10;
    private int mIncrement = 1;
    /**
     * analysisFromMcu uses this to choose which EQ report reaches the DSP: presets when it is 3,
     * the bass/alto/treble controls when it is 1, and the ten DIY bands from command 136 when it
     * is 2. Every change is persisted through Configs.
     */
    private int mLastSetEq = 3; // 1: eq custom; 2:eq diy; 3:eq type. default:Eq type
    private Custom mCustom = null;
    int INTERNAL_MAX_VOL = 0x60000;
    int EXTERNAL_MAX_VOL = 0x670000;
    int RADIO_FM_MAX_VOL 	= 0x10E000;
    int RADIO_AM_MAX_VOL 	= 0x17E000;
 	int BLUETOOTH_MAX_VOL 	= 0x850000;
 	int AUX_MAX_VOL 		= 0X395000;
 	int IPOD_MAX_VOL 		= 0x60000;
 	
    /**
     * Bit flags for AudSpeakerLayout.u4SpeakerLayoutType. initVoiceSet ORs LRCLSRS (0x0080) with
     * SUBWOOFER (0x0100), which gives 0x0180.
     */
    int SPEAKER_LAYOUT_LR 			= 0x0001 ;
 	int SPEAKER_LAYOUT_LRC			= 0x0008 ;
 	int SPEAKER_LAYOUT_LRLSRS		= 0x0040 ;
 	int SPEAKER_LAYOUT_LRCLSRS      = 0x0080 ;
 	int SPEAKER_LAYOUT_SUBWOOFER    = 0x0100 ;
 	
 	int SPEAKER_LAYOUT_C_LARGE	  = (1 << 0) ;   
 	int SPEAKER_LAYOUT_L_LARGE	  = (1 << 1) ;   
 	int SPEAKER_LAYOUT_R_LARGE	  = (1 << 2) ;   
 	int SPEAKER_LAYOUT_LS_LARGE   = (1 << 3) ;   
 	int SPEAKER_LAYOUT_RS_LARGE   = (1 << 4) ;   
 	
 	int SPEAKER_LAYOUT_STEREO         =  4;
 	
    /**
     * BALANCE_VALUE_HL range from [-9 ~ +9], default at index 9[0dB].
     */
    public static int[] BALANCE_VALUE_HL = {0x00000, 0x008F9, 0x01CE9, 0x05B09, 0x0A1E9, 0x0CAD5, 0x0FE9C, 0x1430D, 
    	0x196B2, 0x20000, 0x28492, 0x32B77, 0x3FD93, 0x50616, 0x65316, 0x75316, 0x85316, 0x95316, 0xA5316};

    /**
     * Gain sets for AtcSettings.Audio.SetUpMix. initVoiceSet enables upmix with rUpmixGain_1.
     */
    public static int[] rUpmixGain_0 = {0x00000, 0x00000, 0x00000, 0x00000, 0x00000, 0x00000, 0x00000, 0x00000};
    public static int[] rUpmixGain_1 = {0x4CCCCC, 0x199999, 0x199999, 0x4CCCCC, 0x333333, 0x333333, 0x666666, 0x666666};
    /**
     * Twenty-nine gains that setDiyEq indexes with band value + 2. Index 14 holds 0, so a band
     * value of 12 gives a flat band, smaller values give negative gains and larger values give
     * positive ones.
     */
    public static int[] g_ganValues = {-52459, -50864, -49074, -47065, -44811, -42282, -39445, -36262, -32690, -28682,
            -24185, -19140, -13478, -7126, 0, 7996, 16968, 27036, 38331, 51005, 65225, 81180, 99082, 119169, 141707,
            166994, 195367, 227202, 262922};

    /**
     * Fifteen gains that setDiyEqValue indexes directly with a bass, alto or treble step. Step 7
     * holds 0, the flat point, and the bass, alto and treble tables below hold the same numbers.
     */
    public static int[] g_ganDiyValues = {-44811, -40965, -36774, -31910, -26052, -19140, -10198, 0, 12348, 27036,
            43003, 63241, 84508, 111233, 141707};
    
	public static int[] g_ganBassValues = {-44811, -40965, -36774, -31910, -26052, -19140, -10198, 0, 12348, 27036,
            43003, 63241, 84508, 111233, 141707};

    public static int[] g_ganAltoValues = {-44811, -40965, -36774, -31910, -26052, -19140, -10198, 0, 12348, 27036,
            43003, 63241, 84508, 111233, 141707};

    public static int[] g_ganTrebleValues = {-44811, -40965, -36774, -31910, -26052, -19140, -10198, 0, 12348, 27036,
            43003, 63241, 84508, 111233, 141707};

    /**
     * Each gEQTypeGain_ table has 11 values for AtcSettings.Audio.SetEQValues. Slot 0 is the
     * master gain 65536 (0x10000) and slots 1..10 are the band gains, the same layout setDiyEq
     * builds. Each band gain equals g_ganValues[dB + 14] for the matching gEQTypeDb_ entry. For
     * example, rock's 10 dB band is g_ganValues[24] = 141707 and its -2 dB band is g_ganValues[12]
     * = -13478.
     */
    public static int[] gEQTypeGain_off = {0x010000, 0x000000, 0x000000, 0x000000, 0x000000, 
    		0x000000, 0x000000, 0x0, 0x0, 0x0, 0x000}; 
    /**
     * The final keyword fixes only the reference, so the elements stay writable. The constructor
     * overwrites all ten for the BD6025 and BD6037 project IDs, and because the array is static
     * every reader in the process sees that change.
     */
    public static final int[] gEQTypeDb_off = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static int[] gEQTypeGain_rock = {65536, 141707, 99082, 51005, 0, -13478, 0, 16968, 38331, 99082, 141707};
   public static final int[] gEQTypeDb_rock = {10, 8, 5, 0, -2, 0, 2, 4, 8, 10};	

    public static int[] gEQTypeGain_pop = {65536, -13478, 0, 38331, 99082, 141707, 99082, 51005, 7996, -13478, -24185};
	public static final int[] gEQTypeDb_pop = {-2, 0, 4, 8, 10, 8, 5, 1, -2, -4};

    public static int[] gEQTypeGain_jazz = {65536, 0, 0, 0, 38331, 38331, 38331, 0, 16968, 27036, 38331};

   public static final int[] gEQTypeDb_jazz = {0, 0, 0, 4, 4, 4, 0, 2, 3, 4};	
    public static int[] gEQTypeGain_live = {65536, 262922, 195367, 99082, 16968, -13478, 0, 65225, 141707, 99082, 38331};

	public static final int[] gEQTypeDb_live = {14, 12, 8, 2, -2, 0, 6, 10, 8, 4};
    public static int[] gEQTypeGain_dance = {65536, 141707, 119169, 81180, 38331, 0, -19140, -28682, -19140, -7126, 0};

	public static final int[] gEQTypeDb_dance= {10, 9, 7, 4, 0, -3, -5, -3, -1, 0};

    public static int[] gEQTypeGain_classic = {65536, 0, 0, 0, 0, 0, 0, -7126, -13478, -24185, -28682};
	public static final int[] gEQTypeDb_classic = {0, 0, 0, 0, 0, 0, -1, -2, -4, -5};	

    public static int[] gEQTypeGain_soft = {65536, 51005, 38331, 27036, 16968, 7996, -7126, -19140, -28682, -36262,
            -39445};
	public static int[] gEQTypeDb_soft = {5, 4, 3, 2, 1, -1, -3, -5, -7, -8};	
    
    /**
     * 41 entries, one for each index 0..40 of the volume range that setAC8317Vol clamps to.
     */
    public static int[] VOL_GAIN = {6, 30, 49, 77, 113, 161, 232, 329, 464, 655, 825, 1040, 1312, 1648, 2064, 2608,
            3280, 4160, 5216, 6560, 8272, 10368, 13056, 16544, 20800, 26112, 29440, 33024, 37120, 41456, 46592, 52480,
            58368, 65536, 73728, 82432, 92416, 103936, 116992, 131072, 131072};

    /**
     * @param context
     * @param dataListener
     */
    public EqBDXTMode(Context context, EqDataListener dataListener) {
        // The context is needed for the AudioManager, the mute broadcast and the touch-sound
        // setting; the listener receives every report made by analysisFromMcu and the other
        // methods.
        mContext = context;
        mEqDataListener = dataListener;
        mCustom = Custom.getInstance();
        // Restores which EQ source (custom, DIY or preset) was active last, so MCU reports are
        // applied the same way after a restart.
        mLastSetEq = Configs.getLastSetEq();

        // The handler thread must be running before any fade can be queued. mHandler is assigned
        // later on that thread, not here.
        EqThread et = new EqThread("hk.bd.EqThread");
        et.start();
        if (null != mContext) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (null != mAudioManager) {
                // Stream 2 starts at the configured ring level. analysisFromMcu later copies BT
                // volume reports of up to 30 onto it.
                mAudioManager.setStreamVolume(2, mCustom.getBtRingValue(), 0);
            }
        }
        
        // initMix sets the ducking parameters before any mix is computed. init8317EqSetup then
        // programs the DSP on its own thread, so the constructor returns before that setup has
        // finished.
        initMix();
        init8317EqSetup();

        // For these two project IDs the "off" preset gets non-zero dB values. Only the dB table
        // changes here; gEQTypeGain_off keeps its flat gains.
        if (mCustom.getProjectID().equals("BD6025") || mCustom.getProjectID().equals("BD6037")){
        	gEQTypeDb_off[0] = -4;
        	gEQTypeDb_off[1] = 1;
        	gEQTypeDb_off[2] = -1;
        	gEQTypeDb_off[3] = -1;
        	gEQTypeDb_off[4] = 1;
        	gEQTypeDb_off[5] = 1;
        	gEQTypeDb_off[6] = 1;
        	gEQTypeDb_off[7] = 1;
        	gEQTypeDb_off[8] = -1;
        	gEQTypeDb_off[9] = 1;
        }
    }
    /**
     * BD6020 and B11A_C use the fixed values 10, 10 and 0, and every other project starts from
     * Custom's mid level. setGpsMixLevel later replaces these values, except on BD6020, where it
     * returns early.
     */
    private void initMix(){
    	if(mCustom.getProjectID().equals("BD6020") || mCustom.getProjectID().equals("B11A_C")){
    		mThreshold = 10;
            mRatio     = 10;
            mIncrement = 0;
    	} else {
    		mThreshold = mCustom.getThresholdMid();
            mRatio     = mCustom.getRatioMid();
            mIncrement = mCustom.getIncrementMid();
    	}
    }
    /**
     * init8317EqSetup - set up AC8317 voice, audio policy and strategy in a worker thread.
     */
    private void init8317EqSetup() {
        // Runs on a plain thread so the DSP and audio-policy calls do not block the constructor.
        // The steps run in this order, and touch sound is disabled last.
        new Thread(new Runnable() {
            public void run() {
                // init voice setup
                initVoiceSet();

                setAudPolicyPriority();
                setAudioStrategy();
                setOtherStrategy();
                
                // disable touch sound
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
            }
        }).start();
    }
    
	/**
	 * Sets SetDspMixCh(15), turns on upmix with rUpmixGain_1, resets the four main balances,
	 * applies the LRCLSRS | SUBWOOFER layout, sets balance type 5 to unity and, with the internal
	 * DSP only, sets the hardware volume ceiling. sendCmd(329) runs this again.
	 */
	private void initVoiceSet() {
    	AtcSettings.Audio.SetDspMixCh(15);
		AtcSettings.Audio.SetUpMix(true, rUpmixGain_1);
		
		setDefaultAtcBalance();
		
		{
        	AudSpeakerLayout mSpeakerLayout;
        	mSpeakerLayout = new AudSpeakerLayout();
			{
			 	mSpeakerLayout.u4SpeakerLayoutType = SPEAKER_LAYOUT_LRCLSRS | SPEAKER_LAYOUT_SUBWOOFER;
			 	mSpeakerLayout.u2FrontSize = 0;
			  	mSpeakerLayout.u2CenterSize = 0;
			  	mSpeakerLayout.u2RearSize = 0;
			  	mSpeakerLayout.u2SubSize = mCustom.getSubwooferEndValue();
			  	mSpeakerLayout.u4SubForceOut = 1;				
			}
        AtcSettings.Audio.ClientSetSpeakerLayout(mSpeakerLayout);
        
			// Balance type 5 is the same type setSubwooferVol writes. Here it is reset to
			// BALANCE_VALUE_HL[9], the default 0x20000.
			AtcSettings.Audio.SetBalance(
					AtcSettings.Audio.BalanceType.nativeToType(5),
					BALANCE_VALUE_HL[9]);
		
			// With an external DSP the ceiling is left as it is. setAudHWVolMax later changes the
			// ceiling for each source.
			if(!Custom.getInstance().isExternalDsp())
				AtcSettings.Audio.setAudHWVolMax(mCustom.getIntAudHwVol());
			
			AtcSettings.Audio.setGISEventCB();
    	}
	}	
	
	/**
	 * Sets balance types 0 to 3 (left, right, left surround and right surround, as labelled in
	 * setAtcBalance) to BALANCE_VALUE_HL[9]. It returns 0 in every case.
	 */
	private int setDefaultAtcBalance() {
		AtcSettings.Audio.SetBalance(AtcSettings.Audio.BalanceType.nativeToType(0), BALANCE_VALUE_HL[9]);
		AtcSettings.Audio.SetBalance(AtcSettings.Audio.BalanceType.nativeToType(1), BALANCE_VALUE_HL[9]);
		AtcSettings.Audio.SetBalance(AtcSettings.Audio.BalanceType.nativeToType(2), BALANCE_VALUE_HL[9]);
		AtcSettings.Audio.SetBalance(AtcSettings.Audio.BalanceType.nativeToType(3), BALANCE_VALUE_HL[9]);
	
		return 0;
	}
	
	/**
     * setAtcBalance - Used AtcNative to set the volume balance of L/R/LS/RS
     * channels
     * @param x from left to right. Left is negative.
     * @param y from front to rear. Front is negative.
     * @return int
     */
    private int setAtcBalance(int x, int y) {
		// In each quadrant of (x, y), the channel on the side of the chosen point keeps 0 and the
		// others are lowered; the farthest channel drops by the larger magnitude. For example, x =
		// 3 and y = 5 give val = 5, so FL = -5, FR = -5, RL = -3 and RR = 0.
		int valFL = 0	;
		int valFR = 0	;
		int valRL = 0	;
		int valRR = 0;
		
		// useOld is a local false, so only the else branches below take effect.
		boolean useOld = false;
		int val = 0;
        int valDb = 0x20000;
        Log.d(TAG, "setAtcBalance x:" + x +" y:"+y);

        // Offsets outside -9..9 return -1 before anything is written. This keeps the later
        // BALANCE_VALUE_HL index, offset + 9, within 0..18.
        if(x < -9 || x > 9)return -1;
        if(y < -9 || y > 9)return -1;

        if(x>0 && y>0) {
			val = (x > y) ? x : y	;

		    if(useOld){
		        valFL = -x	;
		        valFR = val	;
		        valRL = -y	;
		        valRR = -y	;		
		    }else{
		        valFL = -val	;
		        valFR = -y	;
		        valRL = -x  ;
		        valRR = 0	;  
		    }
			// For BD6032 each quadrant also writes its own SetDspMixCh value: 0x08, 0x04, 0x01 or
			// 0x02. The centre case writes 0x0f, and the axis cases leave the setting unchanged.
			if(mCustom.getProjectID().equals("BD6032")) AtcSettings.Audio.SetDspMixCh(0x08);
			Log.i(TAG, "11  valFL:" + valFL +" valFR:"+valFR +" valRL:"+valRL +" valRR:"+valRR );
        }

		if(x<0 && y>0){
			val = (-x > y) ? -x : y;

		    if(useOld){
		        valFL = val  ;
		        valFR = x    ;
		        valRL = -y	 ;
		        valRR = -y	 ;
		    }else{
		        valFL = -y	 ;
		        valFR = -val ;
		        valRL = 0  ; 
		        valRR = x	 ;
		    }

			if(mCustom.getProjectID().equals("BD6032")) AtcSettings.Audio.SetDspMixCh(0x04);
			Log.i(TAG,"22  valFL:" + valFL +" valFR:"+valFR +" valRL:"+valRL +" valRR:"+valRR );
		}

		if(x<0 && y<0) {
			val = (-x > -y) ? -x : -y;
		
			if(useOld){
		        valFL = y	;
		        valFR = y	;
		        valRL = val	;
		        valRR = x	;
		    }else{
		        valFL = 0	;
		        valFR = x   ;
		        valRL = y 	;
		        valRR = -val;   
		    }

			if(mCustom.getProjectID().equals("BD6032")) AtcSettings.Audio.SetDspMixCh(0x01);

			Log.i(TAG, "33  valFL:" + valFL +" valFR:"+valFR +" valRL:"+valRL +" valRR:"+valRR );
		}

		if(x>0 && y<0) {
			val = (x > -y) ? x : -y;
		
			if(useOld){
		        valFL = y	;
		        valFR = y	;
		        valRL = -x	;
		        valRR = val	;
		    }else{
		        valFL = -x	;
		        valFR = 0   ;
		        valRL = -val  ;  
		        valRR = y	;  
		    }

			if(mCustom.getProjectID().equals("BD6032")) 
				AtcSettings.Audio.SetDspMixCh(0x02);
			Log.i(TAG,"44  valFL:" + valFL +" valFR:"+valFR +" valRL:"+valRL +" valRR:"+valRR );
		}
             	
		if(x==0 && y==0) {
			valFL = 0;
			valFR = 0;
			valRL = 0;
			valRR = 0;

			if(mCustom.getProjectID().equals("BD6032")) 
				AtcSettings.Audio.SetDspMixCh(0x0f);
		}

		// On an axis only the far pair of channels is lowered, by the magnitude of the offset: y >
		// 0 lowers both fronts, y < 0 both rears, x > 0 both lefts and x < 0 both rights.
		if(x==0 && y>0) {
			valFL = -y;
			valFR = -y;
			valRL = 0;
			valRR = 0;
			Log.i(TAG, "55  x==0  valFL:" + valFL +" valFR:"+valFR +" valRL:"+valRL +" valRR:"+valRR );
		}

		if(x==0 && y<0) {
			valFL = 0;
			valFR = 0;
			valRL = y;
			valRR = y;
			Log.i(TAG, "66  x==0  valFL:" + valFL +" valFR:"+valFR +" valRL:"+valRL +" valRR:"+valRR );
		}

		if(x>0 && y==0) {
			valFL = -x;
			valFR = 0;
			valRL = -x;
			valRR = 0;
			Log.i(TAG, "77  y==0  valFL:" + valFL +" valFR:"+valFR +" valRL:"+valRL +" valRR:"+valRR );
		}

		if(x<0 && y==0) {
			valFL = 0;
			valFR = x;
			valRL = 0;
			valRR = x;
			Log.i(TAG, "88  y==0  valFL:" + valFL +" valFR:"+valFR +" valRL:"+valRL +" valRR:"+valRR );
		}	
		
		// All offsets computed above lie in -9..0, so only indexes 0 to 9 of BALANCE_VALUE_HL are
		// read, none above the 0x20000 default. All four channels are written on every call, which
		// fully replaces the previous balance. The return value is -1 on this path too, and
		// analysisFromMcu does not read it.
		valDb = BALANCE_VALUE_HL[valFR + 9];
		AtcSettings.Audio.SetBalance (AtcSettings.Audio.BalanceType.nativeToType(1), valDb); //right
		valDb = BALANCE_VALUE_HL[valFL + 9];
		AtcSettings.Audio.SetBalance (AtcSettings.Audio.BalanceType.nativeToType(0), valDb); //left
		valDb = BALANCE_VALUE_HL[valRR + 9];
		AtcSettings.Audio.SetBalance (AtcSettings.Audio.BalanceType.nativeToType(3), valDb); //right surround
		valDb = BALANCE_VALUE_HL[valRL + 9];
		AtcSettings.Audio.SetBalance (AtcSettings.Audio.BalanceType.nativeToType(2), valDb); //left surround

    	return -1;

	}

    /**
     * Uses the numbering of MCU command 12: 0 off, 1 soft, 2 classic, 3 pop, 4 rock, 5 jazz, 6
     * live, and 8 DIY from EqModeData.Eq_Band_Info. Type 7 and any other value change nothing.
     * eq10bandband is not updated here.
     */
    private void setAtcBalanceType(int type) {
        Log.d(TAG, "setAtcBalanceType, type: " + type);

        if(0 == type) {

			AtcSettings.Audio.SetEQValues(gEQTypeGain_off);

		}else if(1 == type) {
			AtcSettings.Audio.SetEQValues(gEQTypeGain_soft);
		
		}else if(2 == type) {

			AtcSettings.Audio.SetEQValues(gEQTypeGain_classic);						

		}else if(3 == type) {

			AtcSettings.Audio.SetEQValues(gEQTypeGain_pop);				

		}else if(4 == type) {

			AtcSettings.Audio.SetEQValues(gEQTypeGain_rock);				
			
		}else if(5 == type) {
			AtcSettings.Audio.SetEQValues(gEQTypeGain_jazz);				

		}else if(6 == type) {

			AtcSettings.Audio.SetEQValues(gEQTypeGain_live);				
			
		}else{
			if(8 == type){
				setDiyEq(EqModeData.Eq_Band_Info);
			}
		}
    }
    
  	/*     
  	 * setEQValues - Use AtcNative API to apply the gains of a preset EQ type
  	 * and remember its dB values.
  	 * 
  	 * @return result of SetEQValues, -1 for an unknown type
  	 */
  	public int setEQValues(int eqType ,int[] arrGain) {
  		// Uses its own numbering: 0 off, 1 rock, 2 pop, 3 live, 4 dance, 5 classic, 6 soft. This
  		// is separate from the 0..6 order in setAtcBalanceType and getEqTypeDb. The dB table is
  		// copied before the gain call.
  		int result  ;
  		Log.d(TAG, "SetEQValues type:" + eqType);
  		int[] arrGan = null;
  		
  		switch(eqType) {
  			case 0:
  				arrGan = EqBDXTMode.gEQTypeGain_off;
				System.arraycopy(EqBDXTMode.gEQTypeDb_off, 0, eq10bandband, 0, eq10bandband.length);
  				Log.d(TAG, "SetEQValues EQ_OFF");
  				break;
  			case 1:
  				arrGan = EqBDXTMode.gEQTypeGain_rock;
				System.arraycopy(EqBDXTMode.gEQTypeDb_rock, 0, eq10bandband, 0, eq10bandband.length);
  				break;
  			case 2:
  				arrGan = EqBDXTMode.gEQTypeGain_pop;
				System.arraycopy(EqBDXTMode.gEQTypeDb_pop, 0, eq10bandband, 0, eq10bandband.length);
  				break;
  			case 3:
  				arrGan = EqBDXTMode.gEQTypeGain_live;
				System.arraycopy(EqBDXTMode.gEQTypeDb_live, 0, eq10bandband, 0, eq10bandband.length);
  				break;
  			case 4:
  				arrGan = EqBDXTMode.gEQTypeGain_dance;
				System.arraycopy(EqBDXTMode.gEQTypeDb_dance, 0, eq10bandband, 0, eq10bandband.length);
  				break;
  			case 5:
  				arrGan = EqBDXTMode.gEQTypeGain_classic;
				System.arraycopy(EqBDXTMode.gEQTypeDb_classic, 0, eq10bandband, 0, eq10bandband.length);
  				break;
  			case 6:
  				arrGan = EqBDXTMode.gEQTypeGain_soft;
				System.arraycopy(EqBDXTMode.gEQTypeDb_soft, 0, eq10bandband, 0, eq10bandband.length);
  				break;
  			// Unknown types return -1 before any DSP call and leave eq10bandband as it was.
  			default:
  			    return -1;
  		}
  		
  		result = AtcSettings.Audio.SetEQValues(arrGan);
  		
  		return result;
  	}
	
  	 /**
  	  * Called once from the setup thread, before the two strategy methods. It passes six fixed
  	  * pairs to setAudPolicyPriority, with the second value running 0 to 5.
  	  */
  	 public void setAudPolicyPriority() {
  	        AtcSettings.Audio.setAudPolicyPriority(13, 0);
  	        AtcSettings.Audio.setAudPolicyPriority(12, 1);
  	        AtcSettings.Audio.setAudPolicyPriority(6, 2);
  	        AtcSettings.Audio.setAudPolicyPriority(2, 3);
  	        AtcSettings.Audio.setAudPolicyPriority(10, 4);
  	        AtcSettings.Audio.setAudPolicyPriority(3, 5);
  	    }
  	 
  	 /**
  	  * Runs after setAudioStrategy in the setup thread. It passes 0 as the third argument for
  	  * first argument 6, and 100 for first argument 2.
  	  */
  	 public void setOtherStrategy() {
  	        AtcSettings.Audio.setAudPolicyStrategy(6, 2, 0);
  	        AtcSettings.Audio.setAudPolicyStrategy(6, 10, 0);
  	        AtcSettings.Audio.setAudPolicyStrategy(6, 3, 0);
  		 	
  	        AtcSettings.Audio.setAudPolicyStrategy(2, 10, 100);
  	        AtcSettings.Audio.setAudPolicyStrategy(2, 3, 100);
  	    }
  	 
  	 /**
  	  * Passes 100 as the third argument for every pair, with first arguments 12 and 10.
  	  */
  	 public void setAudioStrategy() {
  	        AtcSettings.Audio.setAudPolicyStrategy(12, 6, 100);
  	        AtcSettings.Audio.setAudPolicyStrategy(12, 2, 100);
  	        AtcSettings.Audio.setAudPolicyStrategy(12, 10, 100);
  	        AtcSettings.Audio.setAudPolicyStrategy(12, 3, 100);
  	        
  	        AtcSettings.Audio.setAudPolicyStrategy(10, 6, 100);
  	        AtcSettings.Audio.setAudPolicyStrategy(10, 2, 100);
  	        AtcSettings.Audio.setAudPolicyStrategy(10, 3, 100);
  	    }
    
    /**
     * registerMcuMode - register Mcu mode
     * 
     * @param mcuMode
     * @return void
     */
    public void registerMcuMode(McuMode mcuMode) {
        // Must be called before most sending methods, which use mMcuMode without checking for
        // null.
        mMcuMode = mcuMode;
    }

    /**
     * Static, so every instance shares them. m_isfirstchk makes the first isMute call count as a
     * change, and m_isMute mirrors the mute state last reported by the MCU.
     */
    private static boolean m_isfirstchk = false;
    private static boolean m_isMute = false;
    /**
     * Broadcasts the new mute state as the boolean extra MUTE_STATE so other components can follow
     * it.
     */
    private void sendMuteBroadcast(boolean isMute) {
        Intent intent = new Intent();
        intent.setAction("com.tallenix.android.MUTE_STATE");
        intent.putExtra("MUTE_STATE", isMute);
        mContext.sendBroadcast(intent);
        Log.d(TAG, "setAtcMute sendBroadcast :" + isMute);
    }
    /**
     * isMute - MCU display mute/ unmute.
     * 
     * @param bisMute
     * @return void
     */
    public void isMute(boolean bisMute) {
        // Acts only on a change, or on the first report, so repeated reports of the same state
        // neither rebroadcast nor fade again. Mute soft-mutes for the INTERNAL BT module (except
        // BD6020) and then fades music to 0. Unmute soft-unmutes under the same condition and
        // remixes from the cached volumes.
        Log.d(TAG, "isMute, isMute: " + bisMute + ", m_isMute:" + m_isMute);
        boolean changed = false;
        
        if (!m_isfirstchk) {
            m_isfirstchk = true;
            changed = true;
        } else if (bisMute != m_isMute) {
           changed = true;
        }

        if (changed) {
            m_isMute = bisMute;
            sendMuteBroadcast(m_isMute);
            if (m_isMute) {//audio mute
            	if(Custom.getInstance().getBtModule().equals("INTERNAL") 
                    && !Custom.getInstance().getProjectID().equals("BD6020")
                    ){
				    softMute(true);
            	}
                // m_isMute is already true here, so setAC8317Vol also forces any later music
                // volume to 0 until unmute.
                setAC8317Vol(3, 0);
            } else {//audio unmute
            	if(Custom.getInstance().getBtModule().equals("INTERNAL") 
                    && !Custom.getInstance().getProjectID().equals("BD6020")){
					Log.d(TAG, "isMute, mCurVol: " + mCurVol);
					softMute(false);
            	}
	            handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
		    	
            }
            int retval = (m_isMute ? 1 : 0);
            // Listeners get 1 for muted and 0 for unmuted, under code 303.
            mEqDataListener.onEqDataListener(303, retval);
            
        }
    }
    

    /**
     * analysisFromMcu - analysis mcu data.
     * 
     * @param cmd
     * @param arrData
     * @return void
     */
    public void analysisFromMcu(int cmd, byte[] arrData) {
    	// Decodes one MCU frame by command number. Most branches first check the exact payload
    	// length and ignore frames of any other length; values are read unsigned with & 0xFF where
    	// ranges are checked.
    	int retval = 0;
        if(arrData.length > 1) {
            Log.d(TAG, "analysisFromMcu, eqCmd:" + cmd + ", arrData[0]: " + arrData[0]
                    + ", arrData[1]: " + arrData[1]);
        } else if (arrData.length > 0) {
            Log.d(TAG, "analysisFromMcu, eqCmd:" + cmd + ", arrData[0]: " + arrData[0]);
        }
        
        // Without a listener no frame is decoded, so the cached state stays as it was.
        if(null == mEqDataListener) {
            Log.w(TAG, "analysisFromMcu: null == mEqDataListener");
            return;
        }
        
        switch(cmd) {
                
            // Beep state: only 0 or 1 is accepted, cached in mBeep and reported as 312.
            case 2:
                if(1 == arrData.length) {
                    retval = (arrData[0]& 0xFF);
                    if(1 == retval || 0 == retval) {
                        mBeep = (1 == retval);
                        mEqDataListener.onEqDataListener(312, retval);
                    }
                }
                break;
            // The distortion flag is bit 0x10 of byte 0. With an external DSP the frame is
            // ignored; without distortion-detection support the method returns.
            case 26:
            	if(Custom.getInstance().isExternalDsp()) break ;
               
            	if (!Custom.getInstance().isSupportDistortionDectect()) {
                    return;
                }
                
                boolean distortion = (arrData[0] & 0x10) > 0;
                
                if (mVoldistortion == distortion) {
                    Log.d(TAG, "no new vol distortion status, mVoldistortion: " + mVoldistortion);
                    return;
                } else{
                    mVoldistortion = distortion;
                }
                
                // Any pending tick is removed first. A cleared flag then stops the offset from
                // growing, and a set flag never runs two tick chains at once.
                mHandler.removeMessages(MSG_HANDLE_VOL_DISTORTION);
                if (mVoldistortion) {
                    // while distortion lasts, the offset grows by 1 every 300ms
                    mHandler.sendEmptyMessageDelayed(MSG_HANDLE_VOL_DISTORTION, 300);
                }
                
                break;
                
            // Byte 0 goes to setMix and byte 1 to setGpsMixLevel, and each of them may remix. The
            // report packs the three bytes as (b0 << 16) + (b1 << 8) + b2.
            case 4:
                if(3 == arrData.length) {
                	mIsGpsMute = (arrData[0] == 0x02) || (arrData[1] == 0x00);
                	
                    setMix(arrData[0] & 0xFF);
                    setGpsMixLevel(arrData[1]&0xFF);
                    retval = (arrData[0] << 16) + (arrData[1] << 8) + (arrData[2]& 0xFF);
                    mEqDataListener.onEqDataListener(301, retval);
                }
                
                break;
            // EQ frame: byte 0 is bass, byte 1 treble, byte 2 the preset type and byte 3 alto. A
            // new type reaches the DSP only while presets are the active source, and new tone
            // values only while custom is active, both only with the internal DSP. The cache is
            // updated in every case.
            case 12:
                if(4 == arrData.length) {
                	// 0: off ; 1: soft ; 2: classic ; 3: pop 4: rock 5: jazz 6: live 8: diy eq
                	int eqType = (arrData[2] & 0xff);
                    // The low byte comes from mEQType as it stands before the type comparison
                    // below.
                    retval = (arrData[0] << 24) + (arrData[3] << 16) + (arrData[1] << 8) + mEQType;
                    if (eqType != mEQType){
                    	mEQType = eqType;
						
				        if(!Custom.getInstance().isExternalDsp()){	
							if(3 == mLastSetEq){
        	              		setAtcBalanceType(mEQType);
							}
				        }
                    }
                    
        			int bass  = (arrData[0] & 0xff);
        			int alto  = (arrData[3] & 0xff);
        			int trble = (arrData[1] & 0xff);
					
                    if ((mBass != bass) || (mAlto != alto) ||(mHigh != trble)){
                     	mBass = bass;
                    	mAlto = alto;
                    	mHigh = trble;
				        if(!Custom.getInstance().isExternalDsp()){	
							if(1 == mLastSetEq){
        	             		setDiyEqValue(mHigh, mAlto, mBass);
							}
				        }
                    }
                    mEqDataListener.onEqDataListener(310, retval);
                }
                break;
                
            // Balance x arrives as 0..18 and is stored as -9..9. Nothing is applied until the y
            // frame on command 18, which then applies both values.
            case 16://set speaker channel
                if(1 == arrData.length) {
                    retval = (arrData[0]& 0xFF) ;
                    mBalance[0] = retval - 9;
                }
                break;
            case 18:
                if(1 == arrData.length) {
                	// transform to original [-9 , 9]
                    retval = (arrData[0] & 0xFF);
                    mBalance[1] = retval - 9;
                    // Reported as (x << 8) + y. For example, raw bytes 12 and 5 give x = 3 and y =
                    // -4, so 768 - 4 = 764.
                    int balance = ((mBalance[0] << 8) +  mBalance[1]);
			        if(!Custom.getInstance().isExternalDsp()){	
                        setAtcBalance(mBalance[0], mBalance[1]);
			        }
                    mEqDataListener.onEqDataListener(307, balance);
                }
                break;
            // The subwoofer level is accepted only in 0..10, the same range setSubWooferValue
            // enforces.
            case 22:
                if(1 == arrData.length) {
                	
                    retval = (arrData[0]) & 0xFF;
                    if(retval < 0 || retval > 10) break;
                    mSubValue = retval;
                    mEqDataListener.onEqDataListener(314, mSubValue);
                }
                break;
            case 23:
                // Reads only byte 0 and passes it to setInt(331) as the reverse suppression level.
                setInt(331, arrData[0] & 0xFF);
                break;
            // Music volume frame: byte 0 is the volume and byte 1 the show flag. The GPS (130) and
            // BT (131) frames use the opposite byte order.
            case 28:
                if(2 == arrData.length) {
                    receiveVolume(3, arrData[0], arrData[1]);
                }
                
                break;
            case 130:
                if(2 == arrData.length) {
                    receiveVolume(10, arrData[1], arrData[0]);
                }
                
                break;
            case 131:
                if(2 ==arrData.length) {
                    receiveVolume(6, arrData[1], arrData[0]);
                    // BT volumes up to 30 are also written straight to stream 2, outside the fade
                    // path.
                    if((arrData[1] <= 30) && (mAudioManager != null)) {
                        mAudioManager.setStreamVolume(2, arrData[1], 0);
                    }
                }
            	
                break;
            case 96:
                if(1 == arrData.length ) {
                    
                    // Only 0 or 1 is forwarded, as 325.
                    retval = arrData[0] & 0xFF;
                    if(retval != 1 && retval != 0)break;
        	        
                    mEqDataListener.onEqDataListener(325, retval);
                }
                break;
            case 129:
                if(2 == arrData.length) {
                    // Byte 1 is cached, and both bytes are reported as (b0 << 16) + b1; commands
                    // 132 and 137 use the same packing.
                    retval = (arrData[0] << 16) + (arrData[1]& 0xFF);
                    mMaxStartVol = arrData[1];
                    mEqDataListener.onEqDataListener(319, retval);
                }
            	
                break;
            // A new auto volume level recomputes the speed increment and remixes, so the new
            // increment reaches the streams at once.
            case 59:
                if(1 == arrData.length) {
                    retval = (arrData[0] & 0xFF);
                    if(retval < 0 || retval > 7) break;
                    mAutoVol = retval;
                    mIncVol = getIncVol();
                    mEqDataListener.onEqDataListener(320, retval);
                    handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
                }
                break;
            // The music volume is applied again because setAC8317Vol adds the aux offset only when
            // a volume is set.
            case 132:
                if(2 == arrData.length) {
                    retval = (arrData[0] << 16) + (arrData[1] & 0xFF);
                    mAuxVol = arrData[1];
                    setAC8317Vol(3, mCurVol);
                    mEqDataListener.onEqDataListener(323, retval);
                }
            	
                break;
            case 137:
                if(2 == arrData.length) {
                    retval       = (arrData[0] << 16) + (arrData[1]& 0xFF);
                    mVoiceVol    = arrData[1];
                    mEqDataListener.onEqDataListener(324, retval);
                }
            	
                break;
            // The ten band values go into the shared EqModeData.Eq_Band_Info even when DIY is not
            // active, so a later switch to type 8 uses them. They reach the DSP now only when
            // mLastSetEq is 2.
            case 136:
                if(10 == arrData.length) {
                    for (int i = 0; i < 10; i++) {
                        EqModeData.Eq_Band_Info[i] = (arrData[i] & 0xFF);
                    }
                    Log.d(TAG, "CMD_SETUP_EQ, mLastSetEq: " + mLastSetEq);
                    if(mLastSetEq == 2){
                        setDiyEq(EqModeData.Eq_Band_Info);
                    }
                    mEqDataListener.onEqDataListener(309, 0);
                }
                
                break;
            default:
            	Log.w(TAG, "analysisFromMcu unknow command :" + cmd);
                break;
        }
    }
    
    /*
     * setDiyEq() - map the 10 band values to AC832x gains, slot 0 holds the
     * master gain.
    */
    private void setDiyEq(int[] valueInt) {
    	// Band value v maps to g_ganValues[v + 2], the gain a preset uses for v - 12 dB. For
    	// example, v = 12 gives 0 and v = 14 gives 16968, the +2 dB gain. A v whose index would
    	// pass the end leaves that band at 0, and band i goes into slot i + 1.
    	int[] ac832xGaus = new int[11];

    	ac832xGaus[0] = 65536 ;
    	for(int i =0 ;i< valueInt.length;i++) {
    		Log.d(TAG, "setDiyEq, values[" + i + "]: " + valueInt[i]);
    		if (valueInt[i] + 2 < g_ganValues.length) {
    			ac832xGaus[i+1] = g_ganValues[(valueInt[i] + 2)];				
    		}
    	}
    	
    	AtcSettings.Audio.SetEQValues(ac832xGaus);
    }

	/**
	 * Only three slots get a gain: bass in slot 3, alto in slot 6 and treble in slot 9, and all
	 * other bands stay 0. An out-of-range step leaves its slot at 0. For example, bass 9, alto 7
	 * and treble 5 give 27036, 0 and -19140.
	 */
	private void setDiyEqValue(int treble,int alto ,int bass){
        int[] ac832xGaus = new int[11];
        Log.w(TAG,"treble = " + treble + ",alto = " + alto + ",bass = "+ bass);

		ac832xGaus[0] = 65536;
		for(int i =0 ;i< 10;i++) {
			ac832xGaus[i+1] = 0;
		}
		if (bass >= 0 && bass < g_ganDiyValues.length) {
			ac832xGaus[3]=g_ganDiyValues[bass];
		}
		if (alto >= 0 && alto < g_ganDiyValues.length) {
			ac832xGaus[6]=g_ganDiyValues[alto];
		}
		if (treble >= 0 && treble < g_ganDiyValues.length) {
			ac832xGaus[9]=g_ganDiyValues[treble];
		}
		AtcSettings.Audio.SetEQValues(ac832xGaus);
	}
    
    /**
     * Turns a UI request into the two-byte MCU form. No bytes gives {0, 0}. A single byte 1 gives
     * {1, 0}, a single 0xFF gives {-1, 0} and any other single byte gives {0, 0}. Two bytes give
     * {2, arg[1]}, ignoring the first byte. More than two bytes returns null, and the caller then
     * sends nothing.
     */
    private byte[] getEqVol(Object... args) {
        byte[] arg = (byte[]) args[0];
        if(2 >= arg.length) {
        	byte data[] = new byte[2];
        	
            data[1] = 0;
            if (0 == arg.length) {
                data[0] = 0;
            } else if (1 == arg.length) {
                
                switch(arg[0] & 0xFF) {
                    case 1:
                        data[0] = 1;
                        break;
                    case 255:
                        data[0] = -1;
                        break;
                    default:
                        data[0] = 0;
                        break;
                }
                
            } else{
                
                data[0] = 2;
                data[1] = arg[1];
            }
            return data;
        }
        
    	return null;
    }
    
    /**
     * eq_cmd - Eq control command.
     * 
     * @param eqCmd
     * @param arrData
     * @return false if no mcu mode is registered
     */
    public boolean eq_cmd(EqModeData.CMD eqCmd, byte[] arrData){
        // Returns false only when no McuMode is registered. Requests of an unexpected length or an
        // unhandled command are dropped and still return true. EQ and volume frames go out with
        // first argument 6 and the command numbers below; mute goes out as 13, 18.
        byte[] data = null;
        if(null == mMcuMode) {
            Log.w(TAG, "eq_cmd: null == mMcuMode");
            return false;
        }
        switch(eqCmd) {
            case EQ_NAV_MIX:
                // The navi mix request is one index 0..7, expanded to a fixed three-byte frame.
                // Any other index sends three zeros.
                if(1 == arrData.length) {
                    data = new byte[3];
                    switch(arrData[0]) {
                        case 0:
                            data[0] = 2;
                            data[1] = 0;
                            data[2] = 0;
                            break;
                        case 1:
                            data[0] = 2;
                            data[1] = 1;
                            data[2] = 0;
                            break;
                        case 2:
                            data[0] = 2;
                            data[1] = 2;
                            data[2] = 0;
                            break;
                        case 3:
                            data[0] = 2;
                            data[1] = 2;
                            data[2] = 1;
                            break;
                        case 4:
                            data[0] = 2;
                            data[1] = 2;
                            data[2] = 2;
                            break;
                        case 5:
                            data[0] = 2;
                            data[1] = 2;
                            data[2] = 3;
                            break;
                        case 6:
                            data[0] = 1;
                            data[1] = 2;
                            data[2] = 2;
                            break;
                        case 7:
                            data[0] = -1;
                            data[1] = 2;
                            data[2] = 2;
                            break;
                        default:
                            data[0] = 0;
                            data[1] = 0;
                            data[2] = 0;
                            break;
                    }
                    mMcuMode.sendDataToMcu((byte) 6, 3, data, true);
                }
                break;
                
            case EQ_BAS:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 11, data, true);
                }
            	
                break;
            case EQ_MID:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 9, data, true);
                }
            	
                break;
            case EQ_TRE:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 13, data, true);
                }
            	
            	break;
            case EQ_BAL:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 15, data, true);
                }
            	
                break;
            case EQ_FAD:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 17, data, true);
                }
            	
                break;
            case EQ_LOUD:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 19, data, true);
                }
            	
                break;
            case EQ_SUB:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 20, data, true);
                }
            	
            	break;
            case EQ_DEFINE:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 21, data, true);
                }
            	
            	break;
            case EQ_SYS_VOL:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 27, data, true);
                }
            	
            	break;
            case EQ_AUTO_VOL:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 58, data, true);
                }
            	
            	break;
            case EQ_VOL_START:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 129, data, true);
                }
	            	
            	break;
            case EQ_GPS_VOL:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 130, data, true);
                }
            	
            	break;
            case EQ_BT_VOL:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 131, data, true);
                }
            	
            	break;
            case EQ_AUX_VOL:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 132, data, true);
                }
            	
            	break;
            case EQ_EQSETUP:
	            // The ten band bytes are sent unchanged on command 136, the same command
	            // analysisFromMcu decodes band reports from.
	            if(10 == arrData.length) {
	            	byte[] eqseting = arrData; 
	                if(10 == eqseting.length) {
	                	data = new byte[10];
	                    for(int i = 0; i < 10; i++) {
	                    	data[i] = eqseting[i];
	                    }
	                    mMcuMode.sendDataToMcu((byte) 6, 136, data, true);
	                }
	            }
            	
            	break;
            case EQ_VOICE_VOL:
            	data = getEqVol(new Object[]{arrData});
                if(null != data) {
                    mMcuMode.sendDataToMcu((byte) 6, 137, data, true);
                }
            	
            	break;
            case EQ_MUTE:
	            // Only 0 or 1 is sent. setMute and sendCmd(303) send the same kind of frame.
	            if(1 == arrData.length) {
	            	int mutestate = arrData[0];
	                if(1 == mutestate || 0 == mutestate) {
	                	data = new byte[1];
	                	data[0] = (byte)mutestate;
	                    mMcuMode.sendDataToMcu((byte) 13, 18, data, true);
	                }
	            }
            	
            	break;
            case EQ_BUZZER:
            	// An empty payload sends {0, 0}, and a single byte b sends {2, b}.
            	if(1 >= arrData.length) {
            		
            		data = new byte[2];
                    data[0] = (0 == arrData.length)? (byte) 0 : (byte) 2;
                    data[1] = (0 == arrData.length)? (byte) 0 : arrData[0];
                    mMcuMode.sendDataToMcu((byte) 6, 1, data, true);
            	}
            	
            	break;
            default:
            	break;
        }
        
        return true;
    }
   
	/**
	 * Sends {2, mixType, mixLevel} for mix types 0..2, with mixLevel narrowed to a byte. Any other
	 * type sends an all-zero frame.
	 */
	public boolean setGpsMix(int mixType,int mixLevel) {
		byte[] data = new byte[3];
        switch(mixType) {
	        case 0:
	        	data[0] = 2;
	        	data[1] = 0;
	            data[2] = (byte)mixLevel;
	        	break;
	        case 1:
	        	data[0] = 2;
	        	data[1] = 1;
	            data[2] = (byte)mixLevel;
	        	break;
	        case 2:
	        	data[0] = 2;
	        	data[1] = 2;
	            data[2] = (byte)mixLevel;
	            break;
	        default:
	            break;
        }
        mMcuMode.sendDataToMcu((byte) 6, 3, data, true);
        return true;
	}
	
    /**
     * When navigation is in front and the mix mode is 0, handleMix puts the music level on stream
     * 10 and silences stream 3.
     */
    private boolean mIsNaviFront = false;
    public void setNaviFront(boolean isNaviFront) {
        mIsNaviFront = isNaviFront;
    	
        Log.v(TAG, "setNaviFront: " + mIsNaviFront + ", mGpsMix: " + mGpsMix);
        handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
    }
    
    /**
     * Stays -1 until the MCU reports a mode. handleMix sets no volume for values other than 0, 1
     * and 2.
     */
    private int mGpsMix = -1;    
    public int getGpsMix() {
        return mGpsMix;
    }
    
    /**
     * Remixes only when the mode actually changes.
     */
    private void setMix(int mix) {
    	if (mGpsMix != mix){
    		 mGpsMix = mix;
    		 handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
    	}
    }
    
    /**
     * Set from MCU command 4 when byte 0 is 2 or byte 1 is 0.
     */
    private boolean mIsGpsMute = false;
    public boolean setGpsMute(boolean mute) {
        
        return true;
    }

    public boolean isGpsMute() {    	
        Log.d(TAG, "isGpsMute mIsGpsMute:" + mIsGpsMute);
        return mIsGpsMute;
    }
    
    /**
     * setMute - ask the MCU to toggle the mute state.
     * 
     * @return true
     */
    public boolean setMute() {
        // Sends the opposite of the cached MCU mute state. m_isMute itself changes only when the
        // MCU reports back through isMute.
        Log.d(TAG, "setMute");
        
        byte[] data=new byte[1];
        data[0] = (byte) (m_isMute ? 0 : 1);
        mMcuMode.sendDataToMcu((byte) 13, 18, data, true); 
            
        return true;
    }
   
    public boolean getIsMute(){
        return m_isMute;
    }
    
    public int getVolume() {
        Log.i(TAG, "getVolume mCurVol:" + mCurVol);
        return mCurVol;
    }
    
    /**
     * Returns the cached volume from before the step, because the new volume arrives later on
     * command 28.
     */
    public int setVolumeAdd() {
        byte[] data = new byte[2];
        data[0] = 1;
        data[1] = 0;
        mMcuMode.sendDataToMcu((byte) 6, 27, data, true);
        return mCurVol;
    }
    
    public int setVolumeSub() {
        byte[] data = new byte[2];
        data[0] = -1;
        data[1] = 0;
        mMcuMode.sendDataToMcu((byte) 6, 27, data, true);
        return mCurVol;
    }
    
    /**
     * Only 0..40 is accepted. The value is returned as requested, not as applied.
     */
    public int setVolume(int value){
        if(value < 0 || value > 40)return -1;
        
        byte[] data = new byte[2];
        data[0] = 2;
        data[1] = (byte) value;
        mMcuMode.sendDataToMcu((byte) 6, 27, data, true);
        return value;
    }
    
    /**
     * Zero is written to stream 10 at once. Other values go through setAC8317Vol, which adds the
     * speed increment, clamps to 0..40 and fades on EqThread.
     */
    public int setNaviVolume(int value) {
        Log.v(TAG, "setNaviVolume, vol: " + value);
        
        if (value == 0) {
            mAudioManager.setStreamVolume(10, value, 0);
        } else {
            setAC8317Vol(10, value);
        }
        
    	return value;
    }
    
    /**
     * Writes stream 3 directly, outside the fade thread and the mute check. In reverse gear the
     * suppressed level replaces vol before the increment is added, and the sum is capped at 40.
     */
    public int setMediaVolume(int vol){
        Log.d(TAG, "setMediaVolume, vol: " + vol);
        if (HkMain.getInstance().isReverseGear()) {
            vol = getSuppressVol();
            Log.d(TAG, "setMediaVolume, reverse is true, vol: " + vol);
        }
        
        vol += mIncVol;
        if(vol > 40){
        	vol = 40;
        }
        mAudioManager.setStreamVolume(3, vol, 0);
    	
    	return vol;
    }

   
    /**
     * Both offsets are checked first, then sent as x + 9 on command 15 and y + 9 on command 17
     * from the same array. analysisFromMcu applies the DSP balance when commands 16 and 18 arrive.
     */
    public int setBalance(int x, int y) {
        Log.d(TAG, "setBalance, x: " + x + ", y: " + y);
        if((x < -9 || x > 9) || (y < -9 || y > 9)){
            return -1;
        }

		byte data[] = new byte[2];
	    data[0] = 2;
	    data[1] = (byte)(x + 9);
        mMcuMode.sendDataToMcu((byte) 6, 15, data, true);

	    data[1] = (byte)(y + 9);
        mMcuMode.sendDataToMcu((byte) 6, 17, data, true);

        return 0;
    }
    
    /**
     * Holds x and y in -9..9 as last decoded from the MCU. getBalance returns this array itself,
     * so holders see later updates.
     */
    private int[] mBalance = new int[]{0,0};
    public int[] getBalance() {
    	return mBalance;
    }
    
    /**
     * getEqType
     * 
     * @return current eq type
     */
    private int mEQType = -1;
    /**
     * mEQType stays -1 until the first EQ frame on command 12, and setDiyValue sets it to 8.
     */
    public int getEqType() {
        Log.d(TAG, "getEqType  mEQType:" + mEQType);
    	return mEQType;
    }
    
    /**
     * Sends the type as given and leaves mLastSetEq unchanged, unlike setInt(310).
     */
    public void setEqType(int type) {
        byte[] data = new byte[2];
        data[0] = 2;
        data[1] = (byte) type;
        mMcuMode.sendDataToMcu((byte) 6, 21, data, true);
    }

    private boolean mBeep = false;
    public boolean setKeyTouchSound() {

        return true;
    }

    public boolean getKeyTouchSound() {
        
    	return mBeep;
    }
   
   
    /**
     * Values outside 0..10 are dropped without sending.
     */
    public void setSubWooferValue(int value) {
        if (value < 0 || value > 10) return ;

        byte[] data = new byte[2];
        data[0] = 2;
        data[1] = (byte) value;
        mMcuMode.sendDataToMcu((byte) 6, 20, data, true);
    }
    
    private int mSubValue = 0;
    public int getSubWoofer(byte type) {
        return mSubValue;
    }
    
    /**
     * Resets through the MCU rather than locally: centred balance, EQ frame {3, 0} on command 21,
     * loudness {2, 0} on 19, and all ten DIY bands set to num on 136. num is 9, or 12 for BD6025
     * and BD6037; 12 maps to gain 0 in setDiyEq, and those projects also force the preset source.
     */
    public void reset() {
    	byte num = 9;
    	if (mCustom.getProjectID().equals("BD6025") || mCustom.getProjectID().equals("BD6037")){
            mLastSetEq = 3;
            Configs.setLastSetEq(3);
    		num = 12;
    	}
    	
    	setBalance(0,0);
    	
    	byte data[] = new byte[2];
    	// eq type
        data[0] = 3;
        data[1] = 0;
        mMcuMode.sendDataToMcu((byte) 6, 21, data, true);
        
 		// loudness
        data[0] = 2;
        data[1] = 0;
        mMcuMode.sendDataToMcu((byte) 6, 19, data, true);  
              
        // diy bands
    	byte[] diy = new byte[10];
    	for(int i = 0; i < 10; i++)
    		diy[i] = num;
        mMcuMode.sendDataToMcu((byte) 6, 136, diy, true);
    }
    
    /**
     * Raw values last written with setSubwooferVol and setCenterVol. They are separate from
     * mSubValue, which mirrors the MCU's subwoofer level.
     */
    private int mSubwooferVol = 0;
    private int mCenterVol = 0;
    /**
     * Writes balance type 5 directly with the raw value and keeps it for getSubwoofer.
     */
    public void setSubwooferVol(int vol) {
    	Log.d(TAG, "setSubwooferVol, value: " + vol);
    	mSubwooferVol = vol;
    	AtcSettings.Audio.SetBalance(AtcSettings.Audio.BalanceType.nativeToType(5), vol);
    }
    
    public int getSubwoofer() {
		return mSubwooferVol;
    }


    /**
     * Writes balance type 4 directly with the raw value and keeps it for getCenterVol.
     */
    public void setCenterVol(int vol) {
    	Log.d(TAG, "setCenterVol, value: " + vol);
    	mCenterVol = vol;
    	AtcSettings.Audio.SetBalance(AtcSettings.Audio.BalanceType.nativeToType(4), vol);
    }
    
    public int getCenterVol() {
		return mCenterVol;
    }
    
    /**
     * Returns 321 during a BT call, 322 while navigation voice plays, and 304 otherwise; the call
     * check takes precedence.
     */
    public int getShowVolType() {
        int retval = 304;
        if (0 != mBtCallState) {
            retval = 321;
        } else if (mIsNaviVoice) {
            retval = 322;
        }
    	return retval;
    }
    
    /**
     * Returns a copy, so callers cannot change the shared band array through it.
     */
    public int[] getDiyValue() {
    	int[] ret = new int[EqModeData.Eq_Band_Info.length];
    	System.arraycopy(EqModeData.Eq_Band_Info, 0 , ret, 0, EqModeData.Eq_Band_Info.length);
		return ret;
    }
    /**
     * Marks DIY as the active source before sending, so analysisFromMcu applies the bands when
     * command 136 comes back. value needs at least ten entries, and each one is narrowed to a
     * byte.
     */
    public void setDiyValue(int[] value){
    	Log.d(TAG, "setDiyValue");
		mEQType = 8;
        mLastSetEq = 2;
        Configs.setLastSetEq(2);
    	byte[] data = new byte[10];
    	for(int i = 0; i < 10; i++) {
    		data[i] = (byte)value[i];
    	}
    	mMcuMode.sendDataToMcu((byte) 6, 136, data, true);
    }
    
    /**
     * set the reverseSuppressLevel, level range : 0~6.
     * @param level
     */
    private void setReverseSuppressLevel(int level){
    	// Called from setInt(331), which command 23 also reaches. getSuppressVol reads the stored
    	// level.
    	Log.d(TAG, "setReverseSuppressLevel, level: " + level);
    	mReverseSuppressLevel = level;
    }
    
    /**
     * Levels other than 1..3 are stored but keep the previous ducking parameters. BD6020 ignores
     * the level entirely and keeps the values set by initMix.
     */
    private void setGpsMixLevel(int level){
    	Log.d(TAG,"setGpsMixLevel, level: " + level);
        if(mCustom.getProjectID().equals("BD6020")){
        	return ;
        }
    	mMixLevel = level;
        
    	if(level == 1){
            mThreshold = mCustom.getThresholdLow();
            mRatio     = mCustom.getRatioLow();
            mIncrement = mCustom.getIncrementLow();
        } else if (level == 2) {
            mThreshold = mCustom.getThresholdMid();
            mRatio     = mCustom.getRatioMid();
            mIncrement = mCustom.getIncrementMid();
        } else if (level == 3) {
            mThreshold = mCustom.getThresholdHigh();
            mRatio     = mCustom.getRatioHigh();
            mIncrement = mCustom.getIncrementHigh();
        }
        
        handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
    }
    
    /**
     * Returns without doing anything when no McuMode is registered. 304 sends {3, value} on
     * command 27, while setInt(304) uses {2, value}. 305 and 306 step the volume, 303 toggles mute
     * like setMute, 311 resets and 329 reprograms the DSP.
     */
    public void sendCmd(int cmd,int value) {
        if(mMcuMode == null){
        	return;
        }

        byte[] data = new byte[2];
        switch(cmd){
        	case 304:
                data[0] = 3;
                data[1] = (byte)value;
                mMcuMode.sendDataToMcu((byte) 6, 27,data, true);
            break;
        	case 305:
                data[0] = 1;
                data[1] = 0;
                mMcuMode.sendDataToMcu((byte) 6, 27,data,true);
            break;
        	case 306:
                data[0] = -1;
                data[1] = 0;
                mMcuMode.sendDataToMcu((byte) 6, 27,data,true);
            	break;
        	case 311:
        		reset();
            	break;
        	case 303:
                byte[] data1=new byte[1];
                data1[0] = (byte) (m_isMute ? 0 : 1);
                mMcuMode.sendDataToMcu((byte) 13, 18, data1, true); 
                
            	break;
        	case 329:
	        	initVoiceSet();	
            	break;
        	default:
        	break;        
        }
        
        return ;    	
    }
    /**
     * Dispatches set requests by code. Most send {2, value} to the MCU, while 327, 328, 331, 333
     * and 1613 change only local state and send nothing to the MCU.
     */
    public void setInt(int cmd, int value) {
        if(mMcuMode == null) {
        	return;
        }
        
        byte[] data = new byte[2];
        switch(cmd) {
            case 301: {
                // BD6020 and BD6025 send level 0 when mixing is off and 2 otherwise, whatever
                // mMixLevel holds.
                int mixLevel = mMixLevel;
                if (Custom.getInstance().getProjectID().equals("BD6020")
                        || Custom.getInstance().getProjectID().equals("BD6025")) {
                    mixLevel = (value == 0) ? 0 : 2;
                }
                setGpsMix(value, mixLevel);
                break;
            }
            case 304:
                data[0] = 2;
                data[1] = (byte) value;
                mMcuMode.sendDataToMcu((byte) 6, 27, data, true);
                break;
            case 331:
                setReverseSuppressLevel(value);
                break;
            case 319:
                data[0] = 2;
                data[1] = (byte) value;
                mMcuMode.sendDataToMcu((byte) 6, 129, data, true);
                break;
            case 320: 
                data[0] = 2;
                data[1] = (byte) value;
                mMcuMode.sendDataToMcu((byte) 6, 58, data, true);
                break;
            case 327:
                mIsVoiceSetup = (value == 1);
                break;
            case 328:
				mDistortionOffset = value; 
                break;
            // Only a change of car speed recomputes the increment. During a call only the BT
            // volume is applied again, because music and navigation fades are skipped then.
            case 1613:
            	if(mCarSpeed != value){
            		mCarSpeed = value;
            		mIncVol = getIncVol();
            		if(0 != mBtCallState){
            			setAC8317Vol(6, mBtVol);
            		}else{
            			handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
            		}
            	}
                
                break;
            case 330:
            	setGpsMix(mGpsMix,value);
            	break;
            case 323:
            	data[0] = 2;
                data[1] = (byte) value;
                mMcuMode.sendDataToMcu((byte) 6, 132, data, true);
                break;
            case 324:
            	data[0] = 2;
                data[1] = (byte) value;
                mMcuMode.sendDataToMcu((byte) 6, 137, data, true);
                break;
            case 322:
            	// With voice setup active, the first byte is 3 instead of 2.
            	data[0] = mIsVoiceSetup ? (byte) 3 : (byte) 2;
                data[1] = (byte) value;
            	
                mMcuMode.sendDataToMcu((byte) 6, 130, data, true);
                break;
            case 321:
            	data[0] = mIsVoiceSetup ? (byte) 3 : (byte) 2;
                data[1] = (byte) value;
                mMcuMode.sendDataToMcu((byte) 6, 131, data, true);
                break;
            /* EQ custom*/       
            case 310:
            	// Selecting DIY type 8 keeps the current mLastSetEq, and any other type makes
            	// presets the active source. The source is persisted before the request is sent.
            	if(value != 8){
            		mLastSetEq = 3;
            	}
                Configs.setLastSetEq(mLastSetEq);
                data[0] = 2;
                data[1] = (byte)value;
                mMcuMode.sendDataToMcu((byte) 6, 21, data, true);
                break;

            case 314:
            	data[0] = 2;
                data[1] = (byte)value;
                mMcuMode.sendDataToMcu((byte) 6, 20, data, true);
            	
                break;
            	
            case 315:
                // Bass (315), alto (316) and treble (317) make the custom tone controls the active
                // source, so later reports on command 12 apply them.
                mLastSetEq = 1;
                Configs.setLastSetEq(1);
                data[0] = 2;
                data[1] = (byte)value;
                mMcuMode.sendDataToMcu((byte) 6, 11, data, true);
                break;
            case 316:
            	mLastSetEq = 1;
                Configs.setLastSetEq(1);
                data[0] = 2;
                data[1] = (byte)value;
                mMcuMode.sendDataToMcu((byte) 6, 9, data, true);
                break;
            case 317:
            	mLastSetEq = 1;
                Configs.setLastSetEq(1);
                data[0] = 2;
                data[1] = (byte)value;
                mMcuMode.sendDataToMcu((byte) 6, 13, data, true);
                break;
            case 333:
            	mReverseSuppressSwitch = value; //0:off, 1:on, default on
            	handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
            	
            	break;
            default:
                break;
        }
    }
    
    public int getInt(int cmd, int value) {
        // Returns cached values only, and unknown codes give -1.
        int reval = -1;
        switch(cmd) {
            case 331:
                reval = mReverseSuppressLevel;
                break;
            case 304:
                reval = mCurVol;
                break;
            case 314:
                reval = mSubValue;
                break;
            case 320:  
                reval = mAutoVol; 
                break;
            case 312: 
                reval = mBeep?1:0;
                break;
            case 310: 
            	reval = mEQType;
                break;
            case 316: 
                reval = mAlto;
                break;
            case 315: 
            	reval = mBass;
                break;
            case 317:
                reval = mHigh;
                break;
            case 319:
                reval = mMaxStartVol;
                break;
            case 301:
            	reval = mGpsMix;
            	break;
            case 330:
            	reval = mMixLevel;
            	break;
            case 321:
            	reval = mBtVol;
            	break;
            case 322:
            	reval = mGpsVol;
            	break;
            case 323:
            	reval = mAuxVol;
            	break;
            case 324:
            	reval = mVoiceVol;
            	break;
           case 333:
        	   reval = mReverseSuppressSwitch;
        	   break;
            default:
                break;
        }
        
        return reval;
    }
    
    /**
     * Only code 312 is handled: it caches the beep flag and sends it as {2, 0 or 1} on command 1.
     */
    public void setBoolean(int cmd, boolean value) {
    
        switch(cmd) {
            case 312:
                mBeep = value;
                byte[] data = new byte[2];
                data[0] = 2;
                data[1] = (byte)(value?1:0);
                mMcuMode.sendDataToMcu((byte) 6, 1, data, true);
                break;
            default:
                break;
        }
        
    }
    
    public boolean getBoolean(int cmd) {
        // Unknown codes return false.
        boolean reval = false;
        switch(cmd) {
            
            case 312:
                reval = mBeep;
                break;
            case 303:
                reval = m_isMute;
                break;
            case 302:
            	reval = mIsGpsMute;
            	break;
            case 332:
            	reval = mIsNaviVoice;
            	break;
            default:
                break;
        }
        
        return reval;
    }

    public int [] getIntArray(int cmd){
        // Unknown codes return null. 307 returns the live balance array and 309 a copy of the DIY
        // bands.
        int [] reval = null;
        switch(cmd) {
            case 307: 
                reval = getBalance();
                break;
            case 309:
                reval = getDiyValue();
                break;
            default:
            	break;
        }
        
        return reval;
    }
    
    public void setIntArray(int cmd, int[] value){
        // value must hold two entries for 307 and ten for 309.
        switch(cmd) {
            case 307: 
                setBalance(value[0], value[1]);
                break;
            case 309:
                setDiyValue(value);
                break;
            default:
                break;
        }
    }
    
    private boolean mIsNaviVoice = false;
    /**
     * mIsNaviVoice follows bStart for any source, but mixing and timers react only when isNavi is
     * true. A start remixes at once and sets a 20 s timeout that clears the flag and tells the
     * MCU. A stop remixes after 1.5 s, and a new start within that time cancels the delayed remix.
     */
    public void setGpsSound(boolean bStart, boolean isNavi) {
    	mIsNaviVoice = bStart;
		if (isNavi) {
			if (bStart) {
				mHandler.removeMessages(MSG_HANDLE_VOICE_STOP);
			    handleMix(bStart, mIsNaviFront, mGpsMix);
			    if (bStart) {
			        mHandler.removeMessages(MSG_STOP_VOICE);
			        mHandler.sendEmptyMessageDelayed(MSG_STOP_VOICE, 20 * 1000);
			    }
			} else {
			    mHandler.sendEmptyMessageDelayed(MSG_HANDLE_VOICE_STOP, 1500);
			}
		}
    }
    
    /**
     * For BD6025 and BD6037, ACC -1 schedules a reset 5 s later and replaces any reset already
     * pending.
     */
    public void setAccState(byte accState) {
        mAccState = accState;
        if (mAccState == -1){
    		if (mCustom.getProjectID().equals("BD6025") || mCustom.getProjectID().equals("BD6037")){
		        mHandler.removeMessages(MSG_HANDLE_FIRST);
	            mHandler.sendEmptyMessageDelayed(MSG_HANDLE_FIRST, 5000);
    	    }
        }
    }
    
    public void setPowerState(int powerState) {
    }
    
    /**
     * Non-zero while a BT call is active. volumeFadeInOut then skips streams 3 and 10, and
     * getShowVolType reports 321.
     */
    private int mBtCallState = 0;
    public void setBtCallState(int state) {
        Log.d(TAG, "setBtCallState, state: " + state);
        
        mBtCallState = state;
        
        if (0 == mBtCallState) {
            // Music and navi writes are ignored during a call, so the volumes are remixed
            // when the call ends.
            handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
        }
    }
    
    /**
     * Mute sets stream 3 to 0 at once, without a fade, and unmute restores the levels through
     * handleMix. Nothing happens without an AudioManager.
     */
    public void atcMute(boolean bMute) {
    	
		Log.d(TAG, "atcMute, mute: " + bMute) ;
		
		if(mAudioManager != null) {
			
			if(bMute) {
				mAudioManager.setStreamVolume(3, 0, 0);
			}else{
				
				handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
			}
		}
    }

    /**
     * Last mute frame sent by softMute. It stops the same frame from being sent twice in a row.
     */
    private boolean mIOMuteState = false;
    /**
     * atcMute always runs first. The MCU frame (3 for mute, 2 for unmute, on command 18) follows
     * only with the internal DSP, outside power state 6, when it changes mIOMuteState, and never
     * to unmute while the MCU reports mute.
     */
    public void softMute(boolean bMute) {
        atcMute(bMute);
        if(Custom.getInstance().isExternalDsp()) return;
    	
        Log.d(TAG, "softMute, mute: " + bMute + ", m_isMute: " + m_isMute + ", mIOMuteState:" + mIOMuteState);
        if((mMcuMode.getPowerState() == 6) || (!bMute && m_isMute)) return;
        
        if(mIOMuteState != bMute) {
        	mIOMuteState = bMute;
	        byte[] data=new byte[1];
	        data[0] = (byte) (bMute ?  3 : 2);
	        mMcuMode.sendDataToMcu((byte) 13, 18, data, true);
        }
    }
    
    /**
     * Each call turns suppression back on, overriding an earlier setInt(333, 0). Entering reverse
     * fades music to getSuppressVol, and leaving reverse remixes from the cached volumes.
     */
    public void setReverseState(boolean bInPush) {
    	mReverseSuppressSwitch = 1;
    	
        if(Custom.getInstance().isExternalDsp()) return;
		
        int vol = mCurVol;
    	if(bInPush){
    		vol = getSuppressVol();
			setAC8317Vol(3, vol);
    	}else{
			handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
    	}
    	Log.d(TAG, "setReverseState, reverse: " + bInPush + ", vol: " + vol + ", mReverseSuppressLevel: " + mReverseSuppressLevel);
    }
    
    /**
     * Follows the setAtcBalanceType numbering, 0 off to 6 live and 8 for the DIY bands. Other
     * types return ten zeros, and every call returns a new array.
     */
    public int[] getEqTypeDb(int eqType){
    	Log.d(TAG, "getEqTypeDb, type: " + eqType);
    	
    	int len = EqBDXTMode.gEQTypeDb_off.length;
        int[] reval = new int[len];
    	
    	if(eqType == 0){
    		System.arraycopy(EqBDXTMode.gEQTypeDb_off, 0, reval, 0, len);
    	} else if(eqType == 1){
			System.arraycopy(EqBDXTMode.gEQTypeDb_soft, 0, reval, 0, len);
    	} else if(eqType == 2){
			System.arraycopy(EqBDXTMode.gEQTypeDb_classic, 0, reval, 0, len);
		}else if(eqType == 3){
			System.arraycopy(EqBDXTMode.gEQTypeDb_pop, 0, reval, 0, len);
		}else if(eqType == 4){
			System.arraycopy(EqBDXTMode.gEQTypeDb_rock, 0, reval, 0, len);
		}else if(eqType == 5){
			System.arraycopy(EqBDXTMode.gEQTypeDb_jazz, 0, reval, 0, len);
		}else if(eqType == 6){
			System.arraycopy(EqBDXTMode.gEQTypeDb_live, 0, reval, 0, len);
		}else if(8 == eqType){
			System.arraycopy(EqModeData.Eq_Band_Info, 0, reval, 0, len);
		}
		
    	return reval;
    }
    
    /**
     * Levels 1..5 remove that many sixths of the current volume, rounding the removed part down.
     * For example, mCurVol 24 at level 4 gives base 4.0 and 24 - 16 = 8, and mCurVol 10 at level 3
     * gives 10 - 5 = 5. Level 0 keeps the volume and 6 or more gives 0. The volume comes back
     * unchanged when suppression is off or a TBox call is active, and BD6025 otherwise gets 0.
     */
    private int getSuppressVol() {
        int vol = mCurVol;
        if(mReverseSuppressSwitch == 0) 
        	return vol;
        
        if(mCustom.isTBoxEnable() && (HkMain.getInstance() != null) && (HkMain.getInstance().getTBox().isTboxCalling())) {
            Log.d(TAG, "getSuppressVol Tbox is Calling");
            
            return vol;
        }
        
        if(mCustom.getProjectID().equals("BD6025")){
        	return 0;
        }
        
        if (0 == mReverseSuppressLevel) {
            vol = mCurVol ;
        } else if (mReverseSuppressLevel >= 6) {       
            vol = 0; 
        } else if (mReverseSuppressLevel >= 1 && mReverseSuppressLevel <= 5) {
            float base = mCurVol / 6F;
            Log.d(TAG, "getSuppressVol, base: " + base);
            vol = mCurVol - (int)(base * mReverseSuppressLevel);
        }
        
        Log.d(TAG, "getSuppressVol, vol: " + vol);
        return vol;
    }
    
    /**
     * Last source passed to setAudHWVolMax. It starts at 0xfe (254), which the fallback branch
     * counts as a known source.
     */
    private int mSource = 0xfe;

    /**
     * Sets the DSP volume ceiling per source: 98 and 99 use getFmAudHwVol and getAmAudHwVol; 1 and
     * 19 use the internal or external BT value depending on the BT module; 4 uses aux and 9 iPod.
     * Each is written only on a change of source. Any other source falls back to getIntAudHwVol
     * once, when coming from one of these sources or from the start value. After a change, stream
     * 3 is written again at its current level.
     */
    public void setAudHWVolMax(int source) {
    	if(Custom.getInstance().isExternalDsp()) return;
    	
        Log.d(TAG, "setAudHWVolMax, source: " + source);
        boolean change = false;
        
        if(98 == source) {
            if(98 != mSource) {
                AtcSettings.Audio.setAudHWVolMax(mCustom.getFmAudHwVol());
                change = true;
            }
        } else if(99 == source) {
            if(99 != mSource) {
                AtcSettings.Audio.setAudHWVolMax(mCustom.getAmAudHwVol());
                change = true;
            }
        } else if(1 == source) {
            if(1 != mSource) {
                // Switching to source 1 during a call applies the BT volume again.
                if(0 != mBtCallState) {
                    setAC8317Vol(6, mBtVol);
                }
                if(mCustom.getBtModule().equals("INTERNAL")){
                    AtcSettings.Audio.setAudHWVolMax(mCustom.getIntAudHwVol());
                }else{
                    AtcSettings.Audio.setAudHWVolMax(mCustom.getExtBtAudHwVol());
                }
                change = true;
            }
    	} else if(19 == source) {
    		if(19 != mSource) {
    	        if(mCustom.getBtModule().equals("INTERNAL")){
    	            AtcSettings.Audio.setAudHWVolMax(mCustom.getIntAudHwVol());
    	        }else{
    	            AtcSettings.Audio.setAudHWVolMax(mCustom.getExtBtAudHwVol());
    	        }
    			
    			change = true;
    		}
        } else if(4 == source) {
            if(4 != mSource) {
                AtcSettings.Audio.setAudHWVolMax(mCustom.getAuxAudHwVol());
                change = true;
            }
        } else if(9 == source) {
            if(9 != mSource) {
                AtcSettings.Audio.setAudHWVolMax(mCustom.getIpodAudHwVol());
                change = true;
            }
        } else if((98 == mSource) 
                || (99 == mSource) 
                || (4 == mSource)
                || (1 == mSource)
                || (9 == mSource)
                || (254 == mSource)
        		|| (19 == mSource)) {
            AtcSettings.Audio.setAudHWVolMax(mCustom.getIntAudHwVol());
            change = true;
        }
        
        mSource = source;
        
        if (change && (mAudioManager != null)) {
            mAudioManager.setStreamVolume(3, mAudioManager.getStreamVolume(3), 0);
        }
    }

    
    /**
     * receiveVolume - store a volume reported by the MCU and pass it on.
     * 
     * @param type stream type
     * @param vol volume value
     * @param show display flag
     * @return void
     */
    private void receiveVolume(int type, int vol, int show) {
        // A type 3 report below the cached volume lowers the distortion offset by one; music is
        // then remixed and reported as 304. A type 10 report remixes only when the mix mode is not
        // 0 or navigation is in front. A type 6 report is applied only during a call. Every report
        // is (vol << 8) + show, so vol 20 with show 1 gives 5121.
        Log.v(TAG, "receiveVolume, type: " + type + ", vol: " + vol + ", show: " + show);
        
        if (type == 10) { 
            // GPS
            mGpsVol = vol;
            
            if((0 != mGpsMix) || mIsNaviFront){
                handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
            }
            int retval = ((vol << 8) + show);
            mEqDataListener.onEqDataListener(322, retval);
        } else if (type == 3) {
            if((vol<mCurVol) && (mDistortionOffset > 0)){
                mDistortionOffset--;
            }
            mCurVol = vol;
            
            handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
            mEqDataListener.sendData(304, null);
            int retval = ((vol << 8) + show);
            mEqDataListener.onEqDataListener(304, retval);
            
        } else if (type == 6) { 
            // BT
        	mBtVol = vol;
            if(0 != mBtCallState){
                setAC8317Vol(type, vol);
            }
            int retval = ((vol << 8) + show);
            mEqDataListener.onEqDataListener(321, retval);
        }
    }
    
    // core process of navi / media volume mixing
    private void handleMix(boolean gpsTTS, boolean navifront, int mix) {
        // Example for mix 2 with threshold 7, ratio 10 and increment 1. GPS 20 over music 15 gives
        // music 7 + 5 / 10 = 7. GPS 10 under music 30 gives 7 + 20 / 10 = 9. GPS 4 under music 24
        // gives 4 + 1 + 2 = 7, which is not below 4 and so becomes 4 - 2 = 2. Mix 1 silences music
        // while navigation speaks.
        Log.d(TAG, "handleMix, start: " + gpsTTS + ", naviFront: " + navifront + ", mix: " + mix + ", mGpsVol: " + mGpsVol);
    	
		if(mix == 2){
            setAC8317Vol(10, mGpsVol);
            
            if (gpsTTS) {
            	
                if (mGpsVol >= mCurVol) {
                    // Music at or below the threshold is already quiet enough and keeps its level.
                    if (mCurVol <= mThreshold) {
                        setAC8317Vol(3, mCurVol);
                    } else {
                        int vol = mThreshold + (mGpsVol - mCurVol) / mRatio;
                        setAC8317Vol(3, vol);
                    }
                } else {
                    if ((mGpsVol + mIncrement) >= mThreshold) {
                        int vol  = (mThreshold + (mCurVol - mGpsVol) / mRatio);
                        // Music is kept at least 2 below the navigation level. A negative result
                        // is clamped to 0 later in setAC8317Vol.
                        if (vol >= mGpsVol) {
                            vol = mGpsVol - 2;
                        }
                        setAC8317Vol(3, vol);
                    } else {
                        int vol = mGpsVol + mIncrement + (mCurVol - mGpsVol) / mRatio;
                        if (vol >= mGpsVol) {
                            vol = mGpsVol - 2;
                        }
                        setAC8317Vol(3, vol);
                    }
                }
            } else {
                setAC8317Vol(3, mCurVol);
            }
        } else if (mix == 1) {
            setAC8317Vol(10, mGpsVol);
            
            if (gpsTTS) {
                setAC8317Vol(3, 0);
            } else {
                setAC8317Vol(3, mCurVol);
            }
        } else if (mix == 0) {
			// In mode 0 there is one level: it goes to stream 10 when navigation is in front and
			// to stream 3 otherwise, and the other stream is set to 0.
			if(navifront){
				setAC8317Vol(3, 0);
	            setAC8317Vol(10, mCurVol);
			}else{
				setAC8317Vol(3, mCurVol);
	            setAC8317Vol(10, 0);
			}
        }
        
        Log.d(TAG, "handleMix, SysVol: " + mAudioManager.getStreamVolume(3)
                + ", GpsVol: " + mAudioManager.getStreamVolume(10)); 
    }
    
    /**
     * setAC8317Vol- Set the volume of an AC8317 audio stream, adjusted for
     * aux level, reverse suppression, mute and speed increment.
     * 
     * @param type the audio stream to be set
     * @param vol volume value
     * @return void
     */
    private void setAC8317Vol(int type, int vol) {
        // Volumes of 0 or less, and music while muted, become 0 and skip the adjustments.
        // Otherwise the aux offset applies for source 4, reverse gear caps music at
        // getSuppressVol, mIncVol is added and the result is clamped to 0..40. For example, music
        // 20 with aux LOW gives 15, reverse with suppression 8 gives 8, and increment 3 gives 11.
        // The result is posted to EqThread, so the caller returns before the fade.
        if (null != mAudioManager) {
            // keep the navi volume during speech recognition
            if ((HkMain.getInstance() != null)
                    && (HkMain.getInstance().getHkStatus() != null)
                    && (0 != HkMain.getInstance().getHkStatus().getStatus(5))
                    && (10 == type)) {
                Log.w(TAG, "SR_STATUS is not 0, can not set gis vol");
                return;
            }
            if (!(vol > 0 && (!m_isMute || type != 3)))
            	vol = 0;
            else if ( vol != 0){
            	
	            if (mSource == 4) {
	                if (mAuxVol == AUXVOLUM_MODE_LOW) {
	                    vol = vol -5;
	                } else if (mAuxVol == AUXVOLUM_MODE_HIGH) {
	                    vol = vol +5;
	                }
	            }
            
                if (HkMain.getInstance() != null && HkMain.getInstance().isReverseGear() && type == 3) {
                    int minVol = getSuppressVol();
                    vol = (minVol > vol) ? vol : minVol;
                    Log.d(TAG, "setAC8317Vol, reverse is true, vol: " + vol);
	            }
	            
	            vol += mIncVol;
	            if (vol > 40){
	            	vol = 40;
	            }  else if (vol <0){
	            	vol = 0;
	            }
            }

            Log.d(TAG, "setAC8317Vol, type: " + type + ", vol: " + vol 
            		+ ", mIncVol: " + mIncVol + ", m_isMute: " + m_isMute);
            
            if (null != mHandler) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_SET_VOL;
                msg.arg1 = type;
                msg.arg2 = vol;
                mHandler.sendMessage(msg);
            }
        }
    }
    
    private int getAC8317Vol(int type) {
        // Returns 0 when there is no AudioManager.
        int reval = 0;
        
        if (null != mAudioManager) {
            reval = mAudioManager.getStreamVolume(type);
        }
        
        return reval;
    }
    
    // speed thresholds, one row per auto volume level (row = mAutoVol - 1)
    private final double carSpeed[][] = {{80, 95.4, 110.8, 126.2, 141.6, 157 , 172.4, 187.8, 203.2, 218.6, 234},
		    										{70, 85  , 100   , 115    , 130    , 145, 160, 175, 190, 205, 220},
		    										{60, 74.6, 89.2  , 103.8 , 118.4 , 133, 147.6, 162.2, 176.8 , 191.4, 206},
		    										{50, 64.2, 78.4  , 92.6   , 106.8 , 121, 135.2, 149.4, 163.6 , 177.8, 192},
		    										{40, 53.8, 67.6  , 81.4   , 95.2   , 109, 122.8, 136.6, 150.4 , 164.2, 178},
		    										{30, 43.4, 56.8  , 70.2   , 83.6   ,  97, 110.4, 123.8, 137.2 , 150.6, 164},
		    										{20, 33   , 46     , 59      , 72       ,  85, 98     , 111,    124   , 137   , 150},
	    									 };
    /**
     * Finds the band [row[i], row[i + 1]) that contains mCarSpeed, where the last band runs to
     * 500, and returns i + 3. Below row[0] it returns 1, and with auto volume off it returns 0. At
     * level 1, speed 100 falls in [95.4, 110.8) with i = 1 and gives 4, speed 50 gives 1 and speed
     * 300 gives 13. Rows start lower as the level rises, so the same speed gives a larger
     * increment.
     */
    private int getIncVol() {
    	int incVol = 0;
    	if(mAutoVol > 0){
	    	for(int i = 0; i < 11; i++){
	    		double max = 0;
	    		
	    		if(i == 10){
	    			max = 500;
	    		} else {
	    			max = carSpeed[(mAutoVol - 1)][(i + 1)];
	    		}
	    		
	    		if(mCarSpeed >= carSpeed[(mAutoVol-1)][i]
	    			&& mCarSpeed < max){
	    			    incVol = (i + 2);
	    		}
	    	}
	    	incVol += 1;
    	}
    	return incVol;
    }

    /**
     * Looper thread started in the constructor. Its handler runs the queued fades one at a time,
     * so the sleeps inside them never block callers.
     */
    public class EqThread extends HandlerThread {
        public EqThread(String name) {
            super(name);
        }

        protected void onLooperPrepared() {
            // Runs on the new thread, so mHandler becomes non-null only after that thread has
            // started.
            mHandler = new EqHandler(this.getLooper());
        }
    }

    public class EqHandler extends Handler {
        
        public EqHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fades run in posting order, so a later volume request starts only after the
                // earlier fade ends.
                case MSG_SET_VOL:
                    volumeFadeInOut(msg.arg1, msg.arg2);
                    break;
                case MSG_STOP_VOICE:
                    // Timeout set by setGpsSound. It clears the navigation voice and tells the MCU
                    // only if the flag is still set.
                    if (mIsNaviVoice) {
                        mIsNaviVoice = false;

                        mMcuMode.sendGpsAudioState(mIsNaviVoice);
                    }
                    break;
                case MSG_HANDLE_VOICE_STOP:
                    handleMix(mIsNaviVoice, mIsNaviFront, mGpsMix);
                    break;
                case MSG_HANDLE_VOL_DISTORTION:
                    Log.d(TAG, "MSG_HANDLE_VOL_DISTORTION, mVoldistortion: " + mVoldistortion
                            + ", mDistortionOffset: " + mDistortionOffset);
                    //every 300ms IF make it Distortion THEN DistortionOffset++
                    if(mVoldistortion){
                        // The offset stops growing at 40, the top of the volume range, but the
                        // tick keeps applying the music volume while distortion lasts.
                        if (mDistortionOffset < 40) {
                            mDistortionOffset++;
                        }
                        
                        setAC8317Vol(3, mCurVol);
                        mHandler.sendEmptyMessageDelayed(MSG_HANDLE_VOL_DISTORTION, 300);
                    }
                    break;
                case MSG_HANDLE_FIRST:
                    // Delayed reset after ACC -1. reset() already sends {3, 0} on command 21, then
                    // {2, 0} follows and presets become the active source.
                    reset();
                    byte[] data = new byte[2];
                    mLastSetEq = 3;
                    Configs.setLastSetEq(3);
			        data[0] = 2;
			        data[1] = 0;
			        mMcuMode.sendDataToMcu((byte) 6, 21, data, true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Steps the stream from its current level toward the target with short sleeps, then writes
         * the exact target, so the end level is right even when a step overshoots. Fading down to
         * 0 moves 3 per step every 15 ms, so 20 to 0 writes 19, 16, 13, 10, 7, 4, 1 and then 0.
         * Other down-fades move 1 per step; up-fades from 0 move 2 per step below 10 and 3 above,
         * and other up-fades 1 every 5 ms.
         */
        public void volumeFadeInOut(int type, int targetVol) {
            int vol = targetVol;
            // music and navi streams stay untouched while a bt call is active
            if ((0 != mBtCallState) && ((type == 3) || (type == 10))) {
                Log.i(TAG, "volumeFadeInOut, calling, STREAM_MUSIC and STREAM_GIS can not set");
                return;
            }
            if(type == 3){
                // Music is lowered by the distortion offset. A positive result below the target
                // replaces it, and a zero or negative one becomes 0. Example: target 20, offset 3 gives
                // 17.
                int actualVol = targetVol - mDistortionOffset;
                Log.v(TAG, "volumeFadeInOut, mVoldistortion: " + mVoldistortion + ", mDistortionOffset: " + mDistortionOffset + ", actualVol: " + actualVol);
                if(targetVol > actualVol && actualVol > 0){
                    vol = actualVol;
                }else if(actualVol <= 0){
                    vol = 0;
                }
            }
            
            int oldVol = mAudioManager.getStreamVolume(type);
            Log.v(TAG, "VolumeFadeInOut, type: " + type + ", oldVol: " + oldVol + ", vol:" + vol);
            
            if (oldVol >= vol) {
                int i = oldVol;
                i--;
                while ((i > vol)){
                    // With the IVT_I480E BT module the BT stream is not stepped; its level goes to
                    // the bypass gain below instead.
                    if (Custom.getInstance().getBtModule().equals("IVT_I480E") 
                                && type == 6) {
                        break;
                    } else {
                    	mAudioManager.setStreamVolume(type, i, 0);
                        if (vol == 0) {
                            i = i - 3;
                            threadSleep(15);
                        } else {
                            i--;
                            if (i < 10) {
                                threadSleep(5);
                            } else {
                                threadSleep(10);
                            }
                        }   
                    }
                }
            
            } else {
                int i = oldVol;
                i++;
                while (i < vol){
                    
                    if (Custom.getInstance().getBtModule().equals("IVT_I480E") 
                                && type == 6) {
                        break;
                    } else {
                    	mAudioManager.setStreamVolume(type, i, 0);
                        if (oldVol == 0) {
                            if(i < 10) {
                                i += 2;
                                threadSleep(10);
                            } else {
                                i += 3;
                                threadSleep(25);
                            }
                        } else {
                            i++;
                            threadSleep(5);
                        }
                    }
                }
            }
            
            // Bypass gain for the BT stream: 0x1000 per step up to 8, then 0x2AAA per step up to
            // 17, capped at 0x20000. For example, vol 12 gives 0x8000 + 4 * 0x2AAA = 0x12AA8.
            if (Custom.getInstance().getBtModule().equals("IVT_I480E") && type == 6) {
                int audioByPassGain = 0x20000;
                if (vol <= 8) {
                    audioByPassGain = vol * 0x1000;
                } else if (vol <= 17) {
                    audioByPassGain = 8 * 0x1000 + (vol - 8) * 0x2AAA;
                }
                
                if (audioByPassGain > 0x20000) {
                    audioByPassGain = 0x20000;
                }
                Log.d(TAG, "VolumeFadeInOut, audioByPassGain: " + audioByPassGain);
        		AtcSettings.Audio.SetAvinBypassVolume(audioByPassGain);
                
            }else{
        		mAudioManager.setStreamVolume(type, vol, 0);
	        }

			// During a TBox call the bypass gain follows every faded volume too. Exceptions from
			// the TBox lookup are printed and the fade still counts as finished.
			if(mCustom.isTBoxEnable() && !mCustom.isExternalDsp())
			{					
				try 
				{
					if(HkMain.getInstance().getTBox().isTboxCalling())
						setAudioBypassVol(vol);	
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}	
        }
        public void threadSleep(int time) {
            // An interrupt is printed and ends the sleep early, and the fade carries on.
            try {
                Thread.sleep(time);
            } catch(Exception e) {
                e.printStackTrace();
            }  
        }
    }
    
	//set AVIN ByPass audio volume when TBox call
	private void setAudioBypassVol(int vol) 
	{
		// Same mapping as the IVT_I480E branch of volumeFadeInOut: vol 5 gives 0x5000, vol 17
		// gives 0x1FFFA, and 18 or more gives 0x20000.
		int audioByPassGain = 0x20000;
		if (vol <= 8) 
		{
			audioByPassGain = vol * 0x1000;
		} else if (vol <= 17) 
		{
			audioByPassGain = 8 * 0x1000 + (vol - 8) * 0x2AAA;
		}
		    
		if (audioByPassGain > 0x20000) 
		{
			audioByPassGain = 0x20000;
		}
		Log.d(TAG, "setAudioBypassVol, audioBypassGain: " + audioByPassGain);
		AtcSettings.Audio.SetAvinBypassVolume(audioByPassGain);
	}    

}
