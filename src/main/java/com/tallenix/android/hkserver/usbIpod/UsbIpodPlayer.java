/*
 * Bridges a USB-connected iPod, driven through the IPodSDK singleton, to one IpodListener and to
 * broadcast intents. SDK notifications from mCallback, public commands such as playControl and
 * listSelectIndex, and internal timers are all posted to mHandler, so connection state, cached
 * track data, play status and the browse list in mCurDBList are updated on the handler's thread.
 * Callers read the cached fields through getters and get change events as FUNC_* codes through
 * onDataChanged. createInstance must run before getInstance returns anything, and
 * setCurSource(true) or a CONNECTED notification starts the init, status refresh and default
 * playlist load.
 */
package com.tallenix.android.hkserver.usbIpod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.autochips.ipod.IPodSDK;
import com.autochips.ipod.IPodSDK.ARTWORK_DATA_T;
import com.autochips.ipod.IPodSDK.ARTWORK_TYPE_E;
import com.autochips.ipod.IPodSDK.CONNECT_STATUS_T;
import com.autochips.ipod.IPodSDK.DB_CATEGORY_TYPE_E;
import com.autochips.ipod.IPodSDK.DB_NOTIFY_INFO_T;
import com.autochips.ipod.IPodSDK.DB_RECITEM_T;
import com.autochips.ipod.IPodSDK.EventCallback;
import com.autochips.ipod.IPodSDK.IPodException;
import com.autochips.ipod.IPodSDK.MEDIA_ITEM_T;
import com.autochips.ipod.IPodSDK.NOTIFY_INFO_T;
import com.autochips.ipod.IPodSDK.PB_NOTIFY_STATUS_INF_T;
import com.autochips.ipod.IPodSDK.PLAY_AUDIO_INFO_E;
import com.autochips.ipod.IPodSDK.PLAY_CONTROL_CODE_E;
import com.autochips.ipod.IPodSDK.PLAY_ST_EX_E;
import com.autochips.ipod.IPodSDK.PLAY_ST_INFO_T;
import com.autochips.ipod.IPodSDK.PlayAudioEventCallback;
import com.autochips.ipod.IPodSDK.STATUS_E;
import com.tallenix.android.hkserver.custom.Custom;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class UsbIpodPlayer {
	public static final String TAG = "demo.UsbIpodPlayer.dev";
	
    /**
     * Command codes accepted by playControl; PLAY and PAUSE get their own handling in playCtrl,
     * and every other value is passed to PLAY_CONTROL_CODE_E.valueOf.
     */
    public static final int PLAY_CTRL_RESERVED = 0x00;
    public static final int PLAY_CTRL_PLAY_PAUSE = 0x01;
    public static final int PLAY_CTRL_STOP = 0x02;
    public static final int PLAY_CTRL_NEXT_TRACK = 0x03;
    public static final int PLAY_CTRL_PRE_TRACK = 0x04;
    public static final int PLAY_CTRL_START_FF = 0x05;
    public static final int PLAY_CTRL_START_REW = 0x06;
    public static final int PLAY_CTRL_END_FF_REW = 0x07;
    public static final int PLAY_CTRL_NEXT = 0x08;
    public static final int PLAY_CTRL_PRE = 0x09;
    public static final int PLAY_CTRL_PLAY = 0x0A;
    public static final int PLAY_CTRL_PAUSE = 0x0B;
    public static final int PLAY_CTRL_NEXT_CHAP = 0x0C;
    public static final int PLAY_CTRL_PRE_CHAP = 0x0D;
    
    /**
     * Browse category codes passed to setDBType and reported back by getCurDbType.
     */
    public static final int DB_TYPE_TOP_LEVEL               = 0x00;
    public static final int DB_TYPE_PLAYLIST                = 0x01;
    public static final int DB_TYPE_ARTIST                  = 0x02;
    public static final int DB_TYPE_ALBUM                   = 0x03;
    public static final int DB_TYPE_GENRE                   = 0x04;
    public static final int DB_TYPE_TRACK                   = 0x05;
    public static final int DB_TYPE_COMPOSER                = 0x06;
    public static final int DB_TYPE_AUDIOBOOK               = 0x07;
    public static final int DB_TYPE_PODCAST                 = 0x08;
    public static final int DB_TYPE_NESTED_PLAYLIST         = 0x09;
    public static final int DB_TYPE_GENIUS_MIXES			= 0X0A;
    
	public final int REPEAT_MODE_NONE = 0;
	public final int REPEAT_MODE_ONE = 1;
	public final int REPEAT_MODE_ALL = 2;

	public final int SHUFFLE_MODE_OFF = 0;
	public final int SHUFFLE_MODE_ON = 1;
	/**
	 * Debounce window in milliseconds shared by playControl and listSelectIndex, and the gap after
	 * which a new command is accepted.
	 */
	private static final int MSG_DELAY = 500;
	
    /**
     * Private handler message codes start at 100, and the rest are offsets from it.
     */
    private static final int MSG_SET_DB_CATEGORY = 100;
    private static final int MSG_UPDATE_DB_CATEGORY = 101;
    private static final int MSG_GET_DEFAULT_LIST = 102;
    public static final int MSG_VOICE_CMD = MSG_SET_DB_CATEGORY + 3;
    public static final int MSG_AUTH_TIME_OUT = MSG_SET_DB_CATEGORY + 4;
    public static final int MSG_GET_ID3_INFO = MSG_SET_DB_CATEGORY + 5;
    public static final int MSG_PLAY_AUDIO = MSG_SET_DB_CATEGORY + 6;
    public static final int MSG_LIST_SELECT_INDEX = MSG_SET_DB_CATEGORY + 7;
    public static final int MSG_PLAY_CTRL = MSG_SET_DB_CATEGORY + 8;
    public static final int MSG_LIST_BACK = MSG_SET_DB_CATEGORY + 9;
    public static final int MSG_PLAY_TIME = MSG_SET_DB_CATEGORY + 10;
    public static final int MSG_CALLBACK_ID3 = MSG_SET_DB_CATEGORY + 11;
    
    /**
     * Event codes passed as the first argument of IpodListener.onChange.
     */
    public static final int FUNC_LIST_CHANGED 			= 10;
    public static final int FUNC_TRACK_INDEX_CHANGED 	= 11;
    public static final int FUNC_ID3_INFO_CHANGED 		= 12;
    public static final int FUNC_REPEAT_STATUS_CHANGED 	= 13;
    public static final int FUNC_PLAY_STATUS_CHANGED 	= 14;
    public static final int FUNC_SHUFFLE_STATUS_CHANGED = 15;
    public static final int FUNC_PLAY_TIME_CHANGED 		= 16;
    public static final int FUNC_START_PLAY 			= 17;
    public static final int FUNC_DEVICE_PLUG_OUT 		= 18;
    public static final int FUNC_DEVICE_PLUG_IN 		= 19;
    public static final int FUNC_START_LOADING 			= 20;
    public static final int FUNC_TOTAL_TIME_CHANGED 	= 21;
    public static final int FUNC_AUTHENTICATION_FAIL 	= 22;
    public static final int FUNC_AUTHE_PASSED 			= 23;
    public static final int FUNC_CMB_FORBID 			= 24;
    
	/**
	 * Single instance set once by createInstance; getInstance returns null until then.
	 */
	private static UsbIpodPlayer mSelf = null;
	private IPodSDK mIpodsdk = null;
	
	private Context mContext = null;
	private IpodListener mListener = null;
	
	private int mArtworkDataSize = 0;
	private byte[] mTrackArtworkData = null;
	private Bitmap mArtWorkBitmap = null;

	/**
	 * Last full status read from the SDK by getPlayStatus; its ePbStatus feeds mPlaySts.
	 */
	private IPodSDK.PLAY_ST_INFO_T mPlayStatus = null;

	private int mCurPlayIndex = 0;
	/**
	 * -1 means no category has been chosen yet, and isListReady returns false while it stays -1.
	 */
	private int mCurDBCategory = -1;
	/**
	 * Names of the current browse level, filled on DB_INFO_DONE and cleared before each category
	 * change or descent.
	 */
	private ArrayList<String> mCurDBList = null;
	/**
	 * Starts as BAD_STATUS, so isDeviceReady and isDeviceConnect are false until a connect
	 * notification or CheckAuthStatus sets it.
	 */
	private STATUS_E mConnecteSts = STATUS_E.BAD_STATUS;
	private String mCurTrackTitle = "";
	private String mCurTrackArtist = "";
	private String mCurTrackAlbum = "";
	private String mCurTrackGenre = "";
	private int mTrackTimeLen = 0;
	private int mTrackCurTime = 0;
	private int mShuffleStaus = 0;
	private int mRepeatStatus = 0;
	private PlayStatus mPlaySts = PlayStatus.ERR;
	/**
	 * Null until the first status notification, which makes that first status trigger a full track
	 * refresh.
	 */
	private PLAY_ST_EX_E mPlayStExSts = null;
	
	private boolean mIsCurSource = false;
	/**
	 * Any nonzero value blocks all play commands except pause and stop in playCtrl.
	 */
	private int mBtCallState = 0;
	private boolean mNeedResume = false;
	/**
	 * Guards init so the SDK is initialised once; deinit sets it back to true.
	 */
	private boolean mNeedInit = true;
	
	/**
	 * Time in milliseconds of the last accepted playControl command, or 0 after a clock step
	 * backwards.
	 */
	private long mCmdTick = 0;
	/**
	 * Same as mCmdTick but for listSelectIndex, so list taps and play commands do not debounce
	 * each other.
	 */
	private long mListTick = 0;

	/**
	 * A Handler built with no Looper binds to the thread that runs the constructor, so
	 * createInstance must be called on a thread with a Looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Handles private command messages first; cases that end with break fall through to
			// the notify dispatch below, where their null obj is logged and dropped.
			switch (msg.what) {
			case MSG_SET_DB_CATEGORY:
			    setDBCategory(msg.arg1);
				return;
				
            // Runs one second after handleAuthDone: refreshes track data and opens the playlist
            // category.
            case MSG_GET_DEFAULT_LIST:
                handleTrackIndexChanged();
                setDBType(DB_TYPE_PLAYLIST);
                return;
                
            case MSG_VOICE_CMD:
                handleVoiceCmd(msg.arg1);
                return;
                
            // Fires 20 seconds after a CONNECTING notification; if authentication has not finished
            // by then, the state is forced to DISCONNECT and failure is reported.
            case MSG_AUTH_TIME_OUT:
                if (mConnecteSts == STATUS_E.CONNECTING) {
                    mConnecteSts = STATUS_E.DISCONNECT;
                    onDataChanged(FUNC_AUTHENTICATION_FAIL, 1);
                    sendIpodStatusBroadcast(0);
                }
                return;
                
            case MSG_GET_ID3_INFO:
                handleTrackID3Info();
                return;
                
            // Retry path from playCtrl when startPlayAudio failed; it goes back through
            // playControl, so it is subject to the debounce, and it is skipped once the iPod stops
            // being the current source.
            case MSG_PLAY_AUDIO:
                Log.v(TAG, "MSG_PLAY_AUDIO, mIsCurSource: " + mIsCurSource);
                if (mIsCurSource) {
                    playControl(PLAY_CTRL_PLAY);
                }
                break;
            
            case MSG_LIST_SELECT_INDEX:
                selectListIndex(msg.arg1);
                break;
                
            case MSG_PLAY_CTRL:
                playCtrl(msg.arg1);
                break;
                
            case MSG_LIST_BACK:
                try {
                    mIpodsdk.backToPrevDB();
                } catch (IPodException e) {
                    e.printStackTrace();
                }
                break;
            // Posted one second after a track change, giving the device time before the duration
            // and artwork are read.
            case MSG_PLAY_TIME:
                mTrackTimeLen = getCurTrackDuration();
                onDataChanged(FUNC_TOTAL_TIME_CHANGED, mTrackTimeLen);
                handleGetArtwork();
                break;
            // Coalesced by handleId3Changed so a burst of changes within 100 ms produces one set
            // of events; the data argument is 0 here, so listeners read the values from the
            // getters.
            case MSG_CALLBACK_ID3:
                onDataChanged(FUNC_ID3_INFO_CHANGED, 0);
                onDataChanged(FUNC_PLAY_TIME_CHANGED, 0);
                onDataChanged(FUNC_TRACK_INDEX_CHANGED, 0);
                break;
			default:
				break;
			}
			
			// Messages posted by mCallback carry the SDK notification in obj and are dispatched on
			// its type.
			NOTIFY_INFO_T rIPodNotify = (NOTIFY_INFO_T)msg.obj;
			if (rIPodNotify == null) {
			    Log.e(TAG, "rIPodNotify is nul!!!");
			    return;
			}
			
            Log.v(TAG, "call back type: " + rIPodNotify.eNotifyType);
            
			switch(rIPodNotify.eNotifyType)
            {
                case PB_STATUS:
                    // Playback notifications are ignored until authentication has completed.
                    if (mConnecteSts != STATUS_E.CONNECTED) {
                        return;
                    }
                    
                    if(((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).trackSecOffsetValid)
                    {
                        int u4TrackSecOffset = ((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).trackSecOffset;
                        // The SDK reports seconds, and listeners get milliseconds; for example an
                        // offset of 75 becomes 75000.
                        mTrackCurTime = u4TrackSecOffset * 1000;
                        onDataChanged(FUNC_PLAY_TIME_CHANGED, mTrackCurTime);
                    }
                        
                    if(((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).trackIndexValid)
                    {
                        int trackIndex = ((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).trackIndex;
                        Log.v(TAG, "handleMessage:track index valid" + ", mCurPlayIndex: " + mCurPlayIndex + ", trackIndex: " + trackIndex);
                        if (mCurPlayIndex != trackIndex) {
                            // An index of -1 is stored as 0, the same rule handleAuthDone applies.
                            if (trackIndex == -1) {
                                trackIndex = 0;
                            }
                            
                            mCurPlayIndex = trackIndex;
                        }
                        
                        // Called whenever the index is valid, even if it did not change, so
                        // metadata is re-read on every such notification.
                        handleTrackIndexChanged();
                    }
                        
                    if(((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).pbStatuValid != 0)
                    {
                        Log.v(TAG, "--------handleMessage:status valid-------");
                        PLAY_ST_EX_E eStatus = ((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).eStatus;
                        // The first status after start or reset refreshes everything; a later
                        // change of status only re-reads artist, album and genre, not the title.
                        if (mPlayStExSts == null || mPlayStExSts != eStatus) {
                            if (mPlayStExSts == null) {
                                handleTrackIndexChanged();
                            } else {
                                mCurTrackArtist = getIndexedPlayingTrackArtist();
                                mCurTrackAlbum = getIndexedPlayingTrackAlbum();
                                mCurTrackGenre = getCurTrackGenre();
                                
                                handleId3Changed();
                            }
                            mPlayStExSts = eStatus;
                        }
                        
                        // Maps by position: an SDK status whose ordinal is 0 to 9 selects the
                        // matching PlayStatus, any other becomes ERR.
                        mPlaySts = PlayStatus.valueOf(eStatus.ordinal());
                        onDataChanged(FUNC_PLAY_STATUS_CHANGED, mPlaySts.ordinal());
                    }
                        
                    if(((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).shuffleStateValid)
                    {
                        mShuffleStaus = ((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).shuffleState;
                        Log.v(TAG, "--------handleMessage:shuffle state valid-------" + "mShuffleStaus: " + mShuffleStaus);
                        onDataChanged(FUNC_SHUFFLE_STATUS_CHANGED, mShuffleStaus);
                    }
                        
                    if(((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).repeatStateValid)
                    {
                        mRepeatStatus = ((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).repeatState;
                        Log.v(TAG, "--------handleMessage:repeat state valid-------" + "mRepeatStatus: " + mRepeatStatus);
                        onDataChanged(FUNC_REPEAT_STATUS_CHANGED, mRepeatStatus);
                    }
                        
                    if(((PB_NOTIFY_STATUS_INF_T)rIPodNotify.rNotify).trackUIDValid)
                    {
                    }
                        
                    break;
                case DIGITALAUIDO_CFG:
                    Log.i(TAG, "----------handleMessage:DIGITALAUIDO_CFG:-------------------");
                    break;
            
                case CONNECT_STATUS_NOTIFY:
                    
                    // When the custom configuration disables the iPod, the whole notification is
                    // dropped and mConnecteSts is left unchanged.
                    if (!Custom.getInstance().isIpodEnable()) {
						return;
					}
                    
                    mConnecteSts = ((CONNECT_STATUS_T)rIPodNotify.rNotify).iPodStatus;
                    
                    Log.i(TAG, "----------CONNECT_STATUS_NOTIFY--------" + "mConnecteSts: " + mConnecteSts);
                    
                    if( mConnecteSts == STATUS_E.CONNECTING )
                    {
                        Log.i(TAG, "--------CONNECTING---------------");
                        onDataChanged(FUNC_DEVICE_PLUG_IN, 0);
                        onDataChanged(FUNC_START_LOADING, 0);
                        
                        mHandler.removeMessages(MSG_AUTH_TIME_OUT);
                        // Any earlier timer is removed first, so repeated CONNECTING notifications
                        // restart the 20 second window instead of stacking timeouts.
                        mHandler.sendEmptyMessageDelayed(MSG_AUTH_TIME_OUT, 20000);
                        
                        sendIpodStatusBroadcast(1);
                    }
                    else if( mConnecteSts == STATUS_E.CONNECTED )
                    {
                        Log.i(TAG, "--------CONNECTED---------------" + "mIsCurSource: " + mIsCurSource);
                        mHandler.removeMessages(MSG_AUTH_TIME_OUT);
                        onDataChanged(FUNC_AUTHE_PASSED, 0);
                        // Full setup runs only when the iPod is the selected source; otherwise it
                        // waits for setCurSource(true).
                        if (mIsCurSource) {
                            handleAuthDone();
                        }
                        
                        sendIpodStatusBroadcast(1);
                    }
                    else if( mConnecteSts == STATUS_E.DISCONNECT )
                    {
                        Log.i(TAG, "--------DISCONNECT---------------");
                        mHandler.removeMessages(MSG_AUTH_TIME_OUT);
                        // mConnecteSts is already DISCONNECT here, so inside handlePlugOut
                        // isDeviceReady is false and the pause and audio stop calls are skipped,
                        // leaving only the cleared track data.
                        mNeedResume = false;
                        if (!mIsCurSource) {
                            handlePlugOut();
                        }
                        
                        // Resets mNeedInit so the next init after reconnection initialises the SDK
                        // again.
                        deinit();
                        
                        onDataChanged(FUNC_DEVICE_PLUG_OUT, 0);
                        
                        sendIpodStatusBroadcast(0);
                    }
                    else if( mConnecteSts == STATUS_E.CONNECT_FAIL )
                    {
                        mHandler.removeMessages(MSG_AUTH_TIME_OUT);
                        // Reported with data 1, the same as the timeout path, while
                        // CheckAuthStatus reports failure with 0.
                        onDataChanged(FUNC_AUTHENTICATION_FAIL, 1);
                        sendIpodStatusBroadcast(0);
                        Log.e(TAG, "-------CONNECT_FAIL----");
                    }
                    else if( mConnecteSts == STATUS_E.BAD_STATUS )
                    {
                        Log.e(TAG, "-------BAD_STATUS----");
                        
                        mNeedResume = false;
                        if (!mIsCurSource) {
                            handlePlugOut();
                        }
                        
                        deinit();
                        
                        onDataChanged(FUNC_DEVICE_PLUG_OUT, 0);
                        sendIpodStatusBroadcast(0);
                    }
                    break;
                case ARTWORK_INFO:
                	return;
                case MEDIA_ITEM_INFO:
                    Log.i(TAG, "-----handleMessage:MEDIA_ITEM_INFO");
                    // Takes metadata pushed by the device instead of querying it; byte arrays are
                    // turned into strings and trimmed of surrounding whitespace and padding.
                    mTrackTimeLen = ((MEDIA_ITEM_T)rIPodNotify.rNotify).medPlayDurationInMilliSec;
                    Log.v(TAG, "-----mTrackTimeLen:" + mTrackTimeLen);
                    onDataChanged(FUNC_TOTAL_TIME_CHANGED, mTrackTimeLen);
                    mCurTrackTitle = new String(((MEDIA_ITEM_T)rIPodNotify.rNotify).medTitle).trim();
                    Log.v(TAG, "-----mCurTrackTitle:" + mCurTrackTitle);
                    
                    mCurTrackArtist = new String(((MEDIA_ITEM_T)rIPodNotify.rNotify).medArtist).trim();
                    Log.v(TAG, "-----mCurTrackArtist:" + mCurTrackArtist);
                    
                    mCurTrackAlbum = new String(((MEDIA_ITEM_T)rIPodNotify.rNotify).medAlbumTitle).trim();
                    Log.v(TAG, "-----szCurTrackAlbum:" + mCurTrackAlbum);
                    
                    mCurTrackGenre = new String(((MEDIA_ITEM_T)rIPodNotify.rNotify).medGenre).trim();
                    Log.v(TAG, "-----mCurTrackGenre:" + mCurTrackGenre);
                    
                    // Dropping the old artwork stops the new track from showing the previous
                    // track's picture until handleGetArtwork runs again.
                    mArtWorkBitmap = null;
                    
                    handleId3Changed();
                    
                    break;
                case DB_INFO_DONE:
                    
                    Log.d(TAG, "-----handleMessage:DB_INFO_DONE");
                    
                    int u4RecCnt = ((DB_NOTIFY_INFO_T)rIPodNotify.rNotify).dbCnt;
                    
                    Log.d(TAG, "-----u4RecCnt:" + u4RecCnt);
                    
                    try 
                    {
                        DB_CATEGORY_TYPE_E category = mIpodsdk.getCurDBCategory();
                        Log.d(TAG, "-----category: " + category);
                        // With zero records the list is not cleared here, but setDBCategory and
                        // selectListIndex have already cleared it, so listeners get an empty list
                        // with event data 1.
                        if( u4RecCnt != 0)
                        {
                            
                            mCurDBList.clear();
                            
                            // Data 0 tells listeners the list is being rebuilt; data 1 below means
                            // it is complete.
                            onDataChanged(FUNC_LIST_CHANGED, 0);
                            DB_RECITEM_T[] rRecItem = new DB_RECITEM_T[u4RecCnt];
                            
                            // Reads records 0 to u4RecCnt-1 of the category the SDK reports as
                            // current, not mCurDBCategory.
                            rRecItem = mIpodsdk.retrieveSelectDBRecords(category, 0, u4RecCnt);
                            
                            if(rRecItem != null)
                            {
                                for (int i = 0; i < rRecItem.length; i++) {
                                    String name = new String(rRecItem[i].szRecInfo).trim();
                                	Log.v(TAG, "setDBCategory, name: " + name + ", length: " + name.getBytes().length);
                                    
                                    mCurDBList.add(name);
                                }
                            }
                        }
                        // Not reached if retrieving records throws, so listeners then see only the
                        // data-0 event.
                        onDataChanged(FUNC_LIST_CHANGED, 1);
                        
                    } catch (Exception e) 
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
		}
	};
	
    /**
     * Turns SDK callbacks into handler messages so state changes run on the handler's thread; what
     * holds the notify type's ordinal and obj holds the notification.
     */
    private EventCallback mCallback = new EventCallback() {
        public void onEvent(NOTIFY_INFO_T rIPodNotify) {
            Message message = Message.obtain();
            message.what = rIPodNotify.eNotifyType.ordinal();
            message.obj = rIPodNotify;
            mHandler.sendMessage(message);
        }
    };
    
    /**
     * Unlike mCallback, this calls onDataChanged and handlePlugOut directly instead of posting to
     * mHandler.
     */
    private PlayAudioEventCallback mAudioEventCallback = new PlayAudioEventCallback() {
        
        @Override
        public void onEvent(PLAY_AUDIO_INFO_E infoType) {
            Log.v(TAG, "mAudioEventCallback, info: " + infoType);
            
            if (infoType == PLAY_AUDIO_INFO_E.CBM_REQUEST_FORBID) {
                onDataChanged(FUNC_CMB_FORBID, 0);
            }
            
            // If audio starts while another source is selected, playback is torn down right away.
            if (!mIsCurSource && infoType != null && (infoType == PLAY_AUDIO_INFO_E.START_PLAY_AUDIO_DONE)) {
                handlePlugOut();
            }
        }
    };
    
	public void seek(int seekTime) {
	    try {
	        mIpodsdk.seek(seekTime);
	    } catch (IPodException e) {
	        e.printStackTrace();
	    }
    }

    /**
     * Registers both SDK callbacks before any notification can be handled; a failure to register
     * is only logged, and the instance is still built.
     */
    private UsbIpodPlayer(Context context, IpodListener listener) {
	    mContext = context;
	    mListener = listener;
        mIpodsdk = IPodSDK.getInstance();
        try
        {
            mIpodsdk.setEventCallback(mCallback);
            mIpodsdk.setPlayAudioEventCallback(mAudioEventCallback);
        }catch (IPodException e)
        {
            e.printStackTrace();
        }
        
        mCurDBList = new ArrayList<String>();
        
        Log.v(TAG, "create UsbIpodPlayer");
	}
	
	/**
	 * Only the first call builds the instance; later calls ignore their context and listener and
	 * return the existing one.
	 */
	public static UsbIpodPlayer createInstance(Context context, IpodListener listener) {
        synchronized (UsbIpodPlayer.class) {
            if (mSelf == null) {
                mSelf = new UsbIpodPlayer(context, listener);
            }
        }
        
        return mSelf;
    }
	
	public static UsbIpodPlayer getInstance() {
        return mSelf;
    }
	
    /**
     * Returns true without calling the SDK when it was already initialised; mSelf is the lock, so
     * this needs createInstance to have run.
     */
    private boolean init()
	{
        boolean ret = true;
        
        synchronized (mSelf) {
            if (mNeedInit) {
                mNeedInit = false;
                ret = mIpodsdk.init(false);
            }
        }
        
        return ret;
	}
    
    private boolean init(boolean callFromQB)
    {
        boolean ret = true;
        
        synchronized (mSelf) {
            if (mNeedInit) {
                mNeedInit = false;
                ret = mIpodsdk.init(callFromQB);
            }
        }
        
        return ret;
    }
	
	/**
	 * Not synchronised with init; it only resets the flag and asks the SDK to deinitialise.
	 */
	private boolean deinit()
	{
        mNeedInit = true;
		return mIpodsdk.deinit(false);
	}
	
    private boolean deInit(boolean callFromQB)
    {
        mNeedInit = true;
        return mIpodsdk.deinit(callFromQB);
    }
	
	/**
	 * Sends a toggle to the device; the new mode reaches mRepeatStatus only when a status
	 * notification reports it.
	 */
	public void switchRepeateMode()
	{
        Log.d(TAG, "switchRepeateMode");
        try {
            mIpodsdk.playControl(PLAY_CONTROL_CODE_E.PLAY_CTRL_REPEAT);
        } catch (IPodException e) {
            e.printStackTrace();
        }
	}
	
    public int getRepeateMode()
    {
        return mRepeatStatus;
    }
    
    /**
     * Returns the ordinal of the SDK's repeat setting, or 0 if the query throws, so an error reads
     * the same as ordinal 0.
     */
    private int getRepeatSetting()
    {
        try {
            return mIpodsdk.getRepeatSetting().ordinal();
        } catch (IPodException e) {
            e.printStackTrace();
        }
        
        return 0;
    }
	
    public void switchShuffleMode()
    {
        Log.d(TAG, "switchShuffleMode");
        
        try 
        {
            mIpodsdk.playControl(PLAY_CONTROL_CODE_E.PLAY_CTRL_SHUFFLE);
        }
        catch (IPodException e) 
        {
            e.printStackTrace();
        }
    }
    
    public int getShuffleMode()
    {
        return mShuffleStaus;
    }
    
    /**
     * Queries the device directly, unlike getShuffleMode, which returns the cached value from the
     * last notification; 0 on error.
     */
    public int getShuffleSetting()
    {
        try {
            return mIpodsdk.getShuffleSetting().ordinal();
        } catch (IPodException e) {
            e.printStackTrace();
        }
        
        return 0;
    }
	
	public void playCurrentSelection(int ui32RecIndex)
	{
	    try {
	        mIpodsdk.playCurrentSelection(ui32RecIndex);
	    } catch (IPodException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Returns 0 when the SDK throws; the SDK itself can return -1, which callers map to 0.
	 */
	public int getCurPlayingTrackIdx()
	{
        try 
        {
            return mIpodsdk.getCurPlayingTrackIdx();
        }
        catch (IPodException e) 
        {
            e.printStackTrace();
        }
        
        return 0;
	}
	
	public void selectDBRecord(int dbCategaroy, int ui32RecIndex)
	{
		try {
			mIpodsdk.selectDBRecord(IPodSDK.DB_CATEGORY_TYPE_E.valueOf(dbCategaroy), ui32RecIndex);
		} catch (IPodException e) {
		    e.printStackTrace();
		}
    }
	
    /**
     * Duration as returned by the SDK, or 0 on error, which listeners receive as a zero total
     * time.
     */
    private int getCurTrackDuration()
    {
        try 
        {
            return mIpodsdk.getCurTrackDuration();
        }
        catch (IPodException e) 
        {
            e.printStackTrace();
            Log.e(TAG, "getCurTrackDuration error");
        }
        
        return 0;
    }
    
    /**
     * Returns null on error, and handleTrackID3Info stores that null in mCurTrackTitle, so
     * getCurTrackTitle can return null.
     */
    private String getIndexedPlayingTrackTitle()
    {
        try 
        {
            return mIpodsdk.getCurTrackTitle();
        }
        catch (IPodException e) 
        {
            e.printStackTrace();
            Log.e(TAG, "getIndexedPlayingTrackTitle error");
        }
        
        return null;
    }
    
    private String getIndexedPlayingTrackArtist()
    {
        try 
        {
            return mIpodsdk.getCurTrackArtist();
        }
        catch (IPodException e) 
        {
            e.printStackTrace();
            Log.e(TAG, "getIndexedPlayingTrackArtist error");
        }
        
        return null;
    }
    
    private String getIndexedPlayingTrackAlbum()
    {
        try 
        {
            return mIpodsdk.getCurTrackAlbum();
        }
        catch (IPodException e) 
        {
            e.printStackTrace();
            Log.e(TAG, "getIndexedPlayingTrackAlbum error");
        }
        
        return null;
    }
	
	/**
	 * True for CONNECTING as well, unlike isDeviceReady, which needs CONNECTED.
	 */
	public boolean isDeviceConnect()
	{
		return (mConnecteSts == STATUS_E.CONNECTED || mConnecteSts == STATUS_E.CONNECTING);
	}
	
	private PLAY_ST_INFO_T getPlayStatus()
	{
		try 
		{
			return mIpodsdk.getPlayStatus();
		}
		catch (IPodException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Uses the cached status, which setCurSource(false) sets to ERR, so this is false after the
	 * source is deselected until a new status arrives.
	 */
	public boolean isPlaying()
	{
	    if (!isDeviceReady()) {
	        return false;
	    }
	    
	    if (mPlaySts == PlayStatus.PLAY) {
            return true;
        } else {
            return false;
        }
	}
	
    public String getCurTrackTitle()
    {
        return mCurTrackTitle;
    }
    
    public String getCurTrackArtist()
    {
        return mCurTrackArtist;
    }
    
    public String getCurTrackAlbum()
    {
        return mCurTrackAlbum;
    }
    
    /**
     * Queries the SDK on each call instead of returning mCurTrackGenre, and returns null on error.
     */
    public String getCurTrackGenre()
    {
        try 
        {
            return mIpodsdk.getCurTrackGenre();
        }
        catch (IPodException e) 
        {
            e.printStackTrace();
        }
        
        return null;
    }
	
    public int getCurTrackLen()
    {
        return mTrackTimeLen;
    }
    
    public int getCurTime()
    {
        return mTrackCurTime;
    }
	
	public Handler getHandler()
	{
		return mHandler;
	}
	
	/**
	 * Only queues the command; the SDK call happens in playCtrl on the handler thread.
	 */
	public void playControl(int ctrl)
	{
	    if (mHandler != null) {
	        boolean canSend = false;
	        long curTick = System.currentTimeMillis();

	        // drop commands that follow the previous one within MSG_DELAY ms
	        if (curTick - mCmdTick > MSG_DELAY) {
	            mCmdTick = curTick;
	            canSend = true;
	        } else if (curTick <= mCmdTick){
	            mCmdTick = 0;
	            canSend = true;
	        }
	        
	        if (canSend) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_PLAY_CTRL;
                msg.arg1 = ctrl;
                mHandler.sendMessage(msg);
            }
	    }
	}
	
	/**
	 * Runs on the handler thread; checks the call state first, then the connection, and only then
	 * talks to the SDK.
	 */
	private void playCtrl(int ctrl)
	{	    
	    Log.v(TAG, "playControl, cmd: " + ctrl + ", mBtCallState: " + mBtCallState);
	    
	    if (mBtCallState != 0 && ctrl != PLAY_CTRL_PAUSE && ctrl != PLAY_CTRL_STOP) {
	        Log.v(TAG, "playControl, bt is calling, return!!!");
            return;
        }
	    
	    if (!isDeviceReady()) {
	        Log.v(TAG, "playControl, device is not ready, return!!!");
	        return;
        }
	    
		try 
		{
		    // Reads the live status before toggling, because the device only has a play/pause
		    // toggle and toggling while already playing would pause.
		    if (ctrl == PLAY_CTRL_PLAY) {
	            mHandler.removeMessages(MSG_PLAY_AUDIO);
	            
	            mPlayStatus = getPlayStatus();
	            if (mPlayStatus != null) {
	                mPlaySts = PlayStatus.valueOf(mPlayStatus.ePbStatus.ordinal());
                }
	            
	            Log.v(TAG, "playControl, mPlaySts: " + mPlaySts);
	            
	            if (mPlaySts != PlayStatus.PLAY) {
	                mIpodsdk.playControl(PLAY_CONTROL_CODE_E.PLAY_CTRL_PLAY_PAUSE);
                }
	            
	            // Resends the whole play step after one second through MSG_PLAY_AUDIO; removing
	            // that message above keeps at most one retry pending.
	            if (!mIpodsdk.startPlayAudio()) {
	                mHandler.sendEmptyMessageDelayed(MSG_PLAY_AUDIO, 1000);
                }
            } else if (ctrl == PLAY_CTRL_PAUSE) {
                mPlayStatus = getPlayStatus();
                if (mPlayStatus != null) {
                    mPlaySts = PlayStatus.valueOf(mPlayStatus.ePbStatus.ordinal());
                }
                
                // Stopped or in error, the toggle would start playback.
                if (mPlaySts != PlayStatus.PAUSE && mPlaySts != PlayStatus.STOP && mPlaySts != PlayStatus.ERR) {
                    mIpodsdk.playControl(PLAY_CONTROL_CODE_E.PLAY_CTRL_PLAY_PAUSE);
                }
            } else {
                // Passes the integer through PLAY_CONTROL_CODE_E.valueOf, so the PLAY_CTRL_*
                // values must match that enum's codes.
                mIpodsdk.playControl(IPodSDK.PLAY_CONTROL_CODE_E.valueOf(ctrl));
            }
		}
		catch (IPodException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * When connected: initialises once, reloads status, repeat, shuffle and track index, reports
	 * FUNC_START_PLAY, and loads the playlist category one second later. When not connected:
	 * reports loading and restarts the 20 second timeout, which only takes effect if the state is
	 * still CONNECTING when it fires.
	 */
	private void handleAuthDone()
	{
	    if(isDeviceReady()) {
	        Log.v(TAG, "handleAuthDone");
	        init();
	        
	        mPlayStatus = getPlayStatus();
            if (mPlayStatus != null) {
                mPlaySts = PlayStatus.valueOf(mPlayStatus.ePbStatus.ordinal());
            }
	        
	        mRepeatStatus = getRepeatSetting();
	        mShuffleStaus = getShuffleSetting();
	        
            mCurPlayIndex = getCurPlayingTrackIdx();
            if (mCurPlayIndex == -1) {
                mCurPlayIndex = 0;
            }
            onDataChanged(FUNC_START_PLAY, 0);
            mHandler.sendEmptyMessageDelayed(MSG_GET_DEFAULT_LIST, 1000);
        } else {
            Log.e(TAG, "ipod device is not ready, wait 20S");
            onDataChanged(FUNC_START_LOADING, 0);
            mHandler.removeMessages(MSG_AUTH_TIME_OUT);
            mHandler.sendEmptyMessageDelayed(MSG_AUTH_TIME_OUT, 20000);
        }
	}
	
	public void startPlay()
	{
	}
	
	/**
	 * Only CONNECTED counts; it gates every command path and the PB_STATUS handling.
	 */
	public boolean isDeviceReady() 
	{
	    boolean isReady = false;
	    if (mConnecteSts == STATUS_E.CONNECTED) {
            isReady = true;
        } else {
            isReady = false;
        }
	    
	    Log.v(TAG, "isDeviceReady, mConnecteSts: " + mConnecteSts);
	    
        return isReady;
	}
	
	/**
	 * Cancels any pending play retry first so audio is not restarted after teardown. The pause
	 * goes through playControl, so it is debounced and queued to run after stopCBM and
	 * stopPlayAudio.
	 */
	private void handlePlugOut()
	{
	    Log.v(TAG, "handlePlugOut, isPlaying: " + mPlaySts);
	    
	    mHandler.removeMessages(MSG_PLAY_AUDIO);
	    if (isDeviceReady()) {
            if (mPlaySts == PlayStatus.PLAY) {
                playControl(PLAY_CTRL_PAUSE);
            }
            
            mIpodsdk.stopCBM();
            mIpodsdk.stopPlayAudio();
        }
	    
	    mCurTrackTitle = "";
        mCurTrackArtist = "";
        mCurTrackAlbum = "";
        mCurTrackGenre = "";
        
        mArtWorkBitmap = null;
        mArtworkDataSize = 0;
        mTrackArtworkData = null;
        
        // Both times are reported as 0 so listeners reset their progress display.
        onDataChanged(FUNC_PLAY_TIME_CHANGED, 0);
        onDataChanged(FUNC_TOTAL_TIME_CHANGED, 0);
	}
	
	/**
	 * Selecting runs the same setup as a completed authentication; deselecting tears playback down
	 * and marks the status ERR so isPlaying returns false.
	 */
	public void setCurSource(boolean isCurSource)
	{
	    Log.v(TAG, "setCurSource, isCurSource: " + isCurSource);
	    
	    mIsCurSource = isCurSource;
	    
	    if (isCurSource) {
	        handleAuthDone();
        } else {
            mNeedResume = false;
            handlePlugOut();
            
            if (isDeviceReady()) {
            }
            
            mPlaySts = PlayStatus.ERR;
        }
	}
    
    /**
     * Returns the live list, not a copy, so a caller sees it cleared and refilled as later
     * DB_INFO_DONE notifications arrive.
     */
    public ArrayList<String> getCurDBList()
    {
        Log.v(TAG, "getCurDBList, size: " + mCurDBList.size());
        for (int i = 0; i < mCurDBList.size(); i++) {
            Log.v(TAG, "getCurDBList, index: " + i + ", name: " + mCurDBList.get(i));
        }
        
        return mCurDBList;
    }
    
    public int getCurDbType()
    {
        return mCurDBCategory;
    }
    
    /**
     * Out-of-range indexes, including any index while the list is empty, return an empty string.
     */
    public String getNameByIndex(int index)
    {
        String name = "";
        if (index >= 0 && index < mCurDBList.size()) {
            name = mCurDBList.get(index);
        }
        
        return name;
    }
    
	/**
	 * Posting with zero delay moves the category change onto the handler thread instead of running
	 * it inside the caller.
	 */
	public void setDBType(int type) 
	{
	    Log.v(TAG, "setDBType, type: " + type);
	    
	    Message msg = mHandler.obtainMessage();
	    msg.what = MSG_SET_DB_CATEGORY;
	    msg.arg1 = type;
	    mHandler.sendMessageDelayed(msg, 0);
	}
	
	/**
	 * Ready only after a category was chosen and at least one name has arrived.
	 */
	public boolean isListReady()
	{
	    if (mCurDBCategory == -1 || mCurDBList.size() <= 0) {
            return false;
        } else {
            return true;
        }
	}
	
	/**
	 * Fetches the current artwork and turns it into mArtWorkBitmap, then sends
	 * FUNC_TRACK_INDEX_CHANGED so listeners read it again through getArtworkBitmap.
	 */
	private void handleGetArtwork()
	{
	    Log.d(TAG, "handleGetArtwork");
	    
	    ARTWORK_DATA_T rArtWorkData = new ARTWORK_DATA_T();
	    
	    try {
	        rArtWorkData = mIpodsdk.getCurTrackArtWorkData();
        } catch (Exception e) {
            e.printStackTrace();
            mArtWorkBitmap = null;
            return;
        }
        
        mArtworkDataSize = rArtWorkData.dataBufSize;
        mTrackArtworkData = rArtWorkData.pvData;
        
        // With no data the previous bitmap stays and no event is sent.
        if (mArtworkDataSize == 0) {
            return;
        }
        
        if (rArtWorkData.type == ARTWORK_TYPE_E.TYPE_JPEG) {
            try {
                mArtWorkBitmap = BitmapFactory.decodeByteArray(mTrackArtworkData, 0, mArtworkDataSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rArtWorkData.type == ARTWORK_TYPE_E.TYPE_BITMAP) {
            try {
                // RGB_565 uses 2 bytes per pixel, so copyPixelsFromBuffer needs at least
                // width*height*2 bytes, for example 20000 for 100x100; a shorter buffer throws,
                // which is caught, and the blank bitmap just created stays in place.
                mArtWorkBitmap = Bitmap.createBitmap(rArtWorkData.imgWidth, rArtWorkData.imgHeight, Bitmap.Config.RGB_565);
                
                ByteBuffer byteBuff = ByteBuffer.allocate(rArtWorkData.pvData.length);
                byteBuff.put(rArtWorkData.pvData);
                byteBuff.position(0);
                
                mArtWorkBitmap.copyPixelsFromBuffer(byteBuff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        onDataChanged(FUNC_TRACK_INDEX_CHANGED, 0);
	}
	
	/**
	 * Returns the shared bitmap itself; handleTrackID3Info recycles it on the next track, so a
	 * caller must not keep drawing an earlier reference after that.
	 */
	public Bitmap getArtworkBitmap()
	{
	    Bitmap bitmap = null;
	    
	    bitmap = mArtWorkBitmap;
	    
	    return bitmap;
	}
    
	/**
	 * Clears the list and records the type before asking the SDK, passing -1 as the record index;
	 * the new list is filled when DB_INFO_DONE arrives.
	 */
	private void setDBCategory(int type) {
		Log.v(TAG, "setDBCategory, type: " + type);
		
		mCurDBList.clear();
        mCurDBCategory = type;
        try {
            mIpodsdk.selectDBRecord(IPodSDK.DB_CATEGORY_TYPE_E.valueOf(type), -1);
        } catch (IPodException e) {
            e.printStackTrace();
        }
	}
	public interface IpodListener {
		public void onChange(int func, int data);
	}

	/**
	 * valueOf maps 0, 1 and 2 to their modes and any other value to UNKNOW.
	 */
	public enum RepeatMode {
        OFF(0), ONETRACK(1), ALLTRACKS(2), UNKNOW(255);
        
        int value = 255;
        
        RepeatMode(int size) {
            value = size;
        }
        
        public static RepeatMode valueOf(int value) {
            switch (value) {
            case 0:
                return OFF;
            case 1:
                return ONETRACK;
            case 2:
                return ALLTRACKS;
            default:
                return UNKNOW;
            }
        }
    }
    
    public enum ShuffleMode {
        OFF(0), TRACK(1), ALBUM(2), UNKNOW(255);
        
        int value = 255;
        
        ShuffleMode(int size) {
            value = size;
        }
        
        public static ShuffleMode valueOf(int value) {
            switch (value) {
            case 0:
                return OFF;
            case 1:
                return TRACK;
            case 2:
                return ALBUM;
            default:
                return UNKNOW;
            }
        }
    }
	
	/**
	 * Each constant stores the ordinal of its SDK status, and valueOf maps 0 to 9 by declared
	 * position, so the two enums must keep the same order.
	 */
	public enum PlayStatus {
		STOP(PLAY_ST_EX_E.PB_ST_EX_STOP_0X00.ordinal()),
		PLAY(PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01.ordinal()),
		PAUSE(PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02.ordinal()),
		PF(PLAY_ST_EX_E.PB_ST_EX_PF_0X03.ordinal()),
		FR(PLAY_ST_EX_E.PB_ST_EX_FR_0X04.ordinal()),
		REWIND(PLAY_ST_EX_E.PB_ST_EX_REWIND_0X05.ordinal()),
		FFW_SEEK_STOP(PLAY_ST_EX_E.PB_ST_EX_FFW_SEEK_STOP.ordinal()),
		REW_SEEK_STOP(PLAY_ST_EX_E.PB_ST_EX_REW_SEEK_STOP.ordinal()),
		FFW_SEEK_START(PLAY_ST_EX_E.PB_ST_EX_FFW_SEEK_START.ordinal()),
		REW_SEEK_START(PLAY_ST_EX_E.PB_ST_EX_REW_SEEK_START.ordinal()),
		ERR(PLAY_ST_EX_E.PB_ST_EX_ERR_0XFF.ordinal());

		int mValue = 255;

		PlayStatus(int size) {
			mValue = size;
		}

		public static PlayStatus valueOf(int value) {
			switch (value) {
			case 0:
				return STOP;
			case 1:
				return PLAY;
			case 2:
				return PAUSE;
			case 3:
				return PF;
			case 4:
				return FR;
			case 5:
				return REWIND;
			case 6:
                return FFW_SEEK_STOP;
			case 7:
                return REW_SEEK_STOP;
			case 8:
                return FFW_SEEK_START;
			case 9:
                return REW_SEEK_START;
			default:
				return ERR;
			}
		}
	}
	
	/**
	 * Logs the bytes as a hex dump: prefix "x:" with bytes 0x0A and 0xFF logs "x:0A FF ". Masking
	 * with 0xff stops negative bytes from widening to eight hex digits.
	 */
	public static void printdata(String pref,byte[] data)
	{
		String strData = pref;
		
		for(int i = 0;i < data.length; i++)
		{
			String iDadta = Integer.toHexString(data[i]& 0xff);
			
			if(1 == iDadta.length())
			{
				iDadta = "0" + iDadta;
			}
			strData = strData + iDadta.toUpperCase() + " ";
		}
		Log.i(TAG, strData);
	}		
	
	/**
	 * Debounced like playControl, with its own tick, before the selection is queued to the
	 * handler.
	 */
	public void listSelectIndex(int index) {
	    boolean canSend = false;
	    long curTick = System.currentTimeMillis();

	    if (curTick - mListTick > MSG_DELAY) {
	        mListTick = curTick;
	        canSend = true;
	    } else if (curTick <= mListTick){
	        mListTick = 0;
	        canSend = true;
	    }
	    
	    if (canSend) {
	        Message msg = mHandler.obtainMessage();
	        msg.what = MSG_LIST_SELECT_INDEX;
	        msg.arg1 = index;
	        mHandler.sendMessage(msg);
	    }
	}
	
	/**
	 * Leaf categories, tracks and audiobooks, start playback of the chosen item and start audio if
	 * it is not already playing; any other category descends one level, and the child list is
	 * delivered through DB_INFO_DONE.
	 */
	private void selectListIndex(int index)
	{
	    try 
        {
            
            DB_CATEGORY_TYPE_E category = mIpodsdk.getCurDBCategory();
            
            Log.d(TAG, "-----itemClick category:" + category);
            
            if (category == DB_CATEGORY_TYPE_E.DB_TYPE_TRACK 
            		|| category == DB_CATEGORY_TYPE_E.DB_TYPE_AUDIOBOOK) {
                mIpodsdk.playCurrentSelection(index);
                if (!isPlaying()) {
                    mIpodsdk.startPlayAudio();
                }
            } else {
                mCurDBList.clear();
                onDataChanged(FUNC_LIST_CHANGED, 0);
                mIpodsdk.selectDBRecord(category, index);
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns the SDK's backToPrevDB result: false means the browser was already at the top. If
	 * the call throws, isTop stays false and true is returned.
	 */
	public boolean listBack()
	{
        boolean isTop = false;
        
        try {
            isTop = !mIpodsdk.backToPrevDB();
        } catch (IPodException e) {
            e.printStackTrace();
        }
        
	    Log.v(TAG, "listBack, is top: " + isTop);
	    return isTop ? false : true;
	}
    
    /**
     * Polls the connection state instead of waiting for a notification. If the call throws, the
     * previous status is kept and acted on. When connected, init runs here, so the init inside
     * handleAuthDone does nothing.
     */
    public void CheckAuthStatus() {
        try {
            mConnecteSts = mIpodsdk.getConnectStatus();
        } catch (IPodException e) {
            e.printStackTrace();
        }
        
        if (mConnecteSts == STATUS_E.CONNECTED) {
            Log.i(TAG, "CheckAuthStatus,pass");
            init();
            if (mIsCurSource) {
                handleAuthDone();
            }
        } else if (mConnecteSts == STATUS_E.CONNECT_FAIL) {
            onDataChanged(FUNC_AUTHENTICATION_FAIL, 0);
            Log.i(TAG, "CheckAuthStatus,fail");
        }
    }
    
    /**
     * Removing before posting restarts both timers, so a burst of index changes causes one
     * metadata read after 50 ms and one duration and artwork read after one second.
     */
    private void handleTrackIndexChanged()
    {
        Log.v(TAG, "handleTrackIndexChanged");
        mHandler.removeMessages(MSG_GET_ID3_INFO);
        mHandler.sendEmptyMessageDelayed(MSG_GET_ID3_INFO, 50);
        mHandler.removeMessages(MSG_PLAY_TIME);
        mHandler.sendEmptyMessageDelayed(MSG_PLAY_TIME, 1000);
        onDataChanged(FUNC_TRACK_INDEX_CHANGED, 0);
    }
    
    private void handleTrackID3Info()
    {
        Log.v(TAG, "handleTrackID3Info");
        
        // The old bitmap is recycled before its reference is dropped, which frees its pixel memory
        // right away.
        if (mArtWorkBitmap != null) {
            mArtWorkBitmap.recycle();
            mArtWorkBitmap = null;
        }
        
        // Cleared first so the strings are empty while the SDK queries below are in progress.
        mCurTrackTitle = "";
        mCurTrackArtist = "";
        mCurTrackAlbum = "";
        mCurTrackGenre = "";
        mTrackTimeLen = getCurTrackDuration();
        onDataChanged(FUNC_TOTAL_TIME_CHANGED, mTrackTimeLen);
        
        mCurTrackTitle = getIndexedPlayingTrackTitle();
        mCurTrackArtist = getIndexedPlayingTrackArtist();
        mCurTrackAlbum = getIndexedPlayingTrackAlbum();
        mCurTrackGenre = getCurTrackGenre();
        
        onDataChanged(FUNC_TRACK_INDEX_CHANGED, 0);
        
        Log.v(TAG, "handleTrackID3Info, mCurTrackTitle: " + mCurTrackTitle + ", mCurTrackArtist: " + mCurTrackArtist + 
        		", mCurTrackAlbum: " + mCurTrackAlbum + ", mCurTrackGenre: " + mCurTrackGenre);
        
        handleId3Changed();
        handleGetArtwork();
    }
    
    public void setBtCallState(int state)
    {
        mBtCallState = state;
    }
    
    public boolean isBtCalling()
    {
        if (mBtCallState != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * With no listener, events are dropped; play time events are not logged because they come with
     * every status update.
     */
    private void onDataChanged(int func, int data)
    {
        if (mListener != null) {
        	
        	if (FUNC_PLAY_TIME_CHANGED != func) {
        		Log.v(TAG, "onDataChanged, func: " + func + ", data: " + data);
        	}
            
            mListener.onChange(func, data);
        }
    }    
    
    
    /**
     * Codes 40 to 43 map to pause, play, next and previous; 50 sends the SDK shuffle code; 51 to
     * 53 fall through to the repeat code. Every code, including unknown ones, ends with a result
     * broadcast of 1 and 0.
     */
    private void handleVoiceCmd(int cmd) {
        switch (cmd) {
        case 40:
            playControl(UsbIpodPlayer.PLAY_CTRL_PAUSE);
            break;
            
        case 41:
            playControl(UsbIpodPlayer.PLAY_CTRL_PLAY);
            break;
            
        case 42:
            playControl(UsbIpodPlayer.PLAY_CTRL_NEXT);
            break;
            
        case 43:
            playControl(UsbIpodPlayer.PLAY_CTRL_PRE);
            break;
            
        case 50:
            // playCtrl turns this value back into a PLAY_CONTROL_CODE_E through valueOf.
            playControl(PLAY_CONTROL_CODE_E.PLAY_CTRL_SHUFFLE.ordinal());
            break;
            
        case 51:
            
        case 52:
            
        case 53:
            playControl(PLAY_CONTROL_CODE_E.PLAY_CTRL_REPEAT.ordinal());
            break;
            
        default:
            break;
        }
        
        sendResultBroadcast(1, 0);
    }
    
    /**
     * Sends the voice command result as two integer extras on a fixed action.
     */
    private void sendResultBroadcast(int code, int describe) {
        String MEDIA_RESULT_ACTION = "com.jsbdtek.result.action";
        Intent intent = new Intent(MEDIA_RESULT_ACTION);
        intent.putExtra("resultCode", code);
        intent.putExtra("resultDescribe", describe);

        mContext.sendBroadcast(intent);
    }
    
    /**
     * Status 1 is sent on connecting and connected, 0 on disconnect, bad status, connect failure
     * and authentication timeout.
     */
    private void sendIpodStatusBroadcast(int status) {
        Log.v(TAG, "sendIpodStatusBroadcast, state: " + status);
        Intent intent = new Intent("intent.jsbd.ipod");
        intent.putExtra("ipod.insert.state", status);
        
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Delays the ID3 events by 100 ms and restarts the delay on each call, so several metadata
     * updates in a row produce one set of events.
     */
    private void handleId3Changed() {
    	if (mHandler!= null) {
    		mHandler.removeMessages(MSG_CALLBACK_ID3);
    		mHandler.sendEmptyMessageDelayed(MSG_CALLBACK_ID3, 100);
		}
	}
}
