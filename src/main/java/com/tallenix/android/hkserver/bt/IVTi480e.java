/*
 * Drives a Bluetooth module over a UART with text commands and turns its replies into callbacks
 * for a subclass. Outgoing commands are built as "AT+B <body> [param]\r" and go through
 * writeToPort, either to a single-thread executor that writes them one at a time or to a send
 * HandlerThread. A read thread polls the UART, cuts the byte stream into "AT-B ...\r" packages in
 * checkData, and posts each package to mHandler. On mHandler's thread, parsePackage splits each
 * package into body and parameters, releases the send gate through checkRevCmd, and calls the
 * abstract handle methods. initThread must run before any command is sent or any data arrives,
 * because both paths use mHandler.
 */
package com.tallenix.android.hkserver.bt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.uartcom.UartCom;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A subclass implements the handle callbacks and calls initThread once. Every protected command
 * method only queues text, so results come back later through those callbacks.
 */
public abstract class IVTi480e {
	private static String TAG = "hake.bt.IVTi480e.yyp";
	/**
	 * Replaced in the constructor by the value from Custom, as is the baud rate below.
	 */
	private String mPort = "/dev/ttyMT6";   //this value be union define in hkserver
	private int mBaudRata = 115200;
	private int mBaudRataEx = 921600;
	private final int BUFFER_LENGTH = 1024;
	/**
	 * Capacity of the receive buffer mRevData. checkData drops old bytes rather than grow past it.
	 */
	private final int MAX_REV_LENGTH = 4096;
	/**
	 * A package needs the 5-byte head plus at least one more byte before checkData tries to match
	 * it.
	 */
	private final int MIN_LENGTH = 6;    //* + head + tail... min AT-B + 1
	/**
	 * Receive buffer and its two cursors. mRevCnt counts the valid bytes and mParseIdx is the
	 * first byte not yet parsed. Only the read thread, through checkData, touches them.
	 */
	private byte[] mRevData = new byte[MAX_REV_LENGTH];
	private int mRevCnt = 0;
	private int mParseIdx = 0;

	/**
	 * Incoming packages start with these 5 bytes, while outgoing commands use "AT+B " instead.
	 * AT_TAIL (carriage return) ends both.
	 */
	private final byte[] AT_HEAD = new String("AT-B ").getBytes();
	private final byte AT_TAIL = 0x0d;
	private final int AT_HEAD_LENGTH = AT_HEAD.length;

	/**
	 * Comma, the field separator inside package parameters.
	 */
	private final byte POINT = 0x2c;

	private final byte SPACE = 0x20;

	/**
	 * ASCII '0'. Subtracting it from a byte turns a one-digit field into its int value, for
	 * example '3' - ZERO = 3.
	 */
	private final byte ZERO = 0x30;

	/**
	 * true sends through mCmdWaitSend and SendCmdTask, which gates on replies. false sends through
	 * SendThread and SendHandler, which do not gate.
	 */
	private boolean mUseExecutor = true;
	private ExecutorService mSendCmdExecutor = null;
	private SendCmdTask mSendCmdTask = null;
	private BlockingQueue<byte[]> mCmdWaitSend = null;
	/**
	 * Milliseconds the send gate stays closed while waiting for a reply. After that,
	 * MSG_REV_TIME_OUT reopens it.
	 */
	private static int REV_TIME_OUT = 100;
	/**
	 * Send gate. SendCmdTask sends only while it is true. It starts false, so queued commands wait
	 * until btInit opens it. checkSendCmd closes it, and checkRevCmd or the timeout reopens it. It
	 * is volatile because the send task and the handler thread both use it.
	 */
	private volatile boolean mWriteEnable = false;
	/**
	 * Body of the last command that closed or checked the gate, for example "GLDN". checkSendCmd
	 * writes it on the send task and checkRevCmd reads it on the handler thread.
	 */
	private volatile String mSendBody = "";

	//thread
	private boolean mReadEnable = true;
	private Thread mReadThread = null;


    /**
     * what codes for BtHandler and SendHandler messages.
     */
    private static final int MSG_PARSE_PKG = 10;
    private static final int MSG_WRITE_TO_PORT = 11;
    private static final int MSG_CREATE_READTHREAD = 12;
    private static final int MSG_REV_TIME_OUT = 13;
    private static final int MSG_BT_INIT = 14;

    /**
     * Command and event bodies. Outgoing commands put them after "AT+B ", and parsePackage matches
     * incoming bodies against the same strings.
     */
    protected static final String BT_GVER = "GVER";
    protected static final String BT_GLBD = "GLBD";
    protected static final String BT_GLDN = "GLDN";
    protected static final String BT_SLDN = "SLDN";
    protected static final String BT_GRDN = "GRDN";
    protected static final String BT_SPIN = "SPIN";
    protected static final String BT_GPIN = "GPIN";
    protected static final String BT_GPRD = "GPRD";
    protected static final String BT_GPRL = "GPRL";
    protected static final String BT_DPRD = "DPRD";
    protected static final String BT_INQU = "INQU";
    protected static final String BT_PAIR = "PAIR";
    protected static final String BT_SCAN = "SCAN";
    protected static final String BT_GCOD = "GCOD";
    protected static final String BT_SCOD = "SCOD";
    protected static final String BT_GPRO = "GPRO";
    protected static final String BT_SPRO = "SPRO";
    protected static final String BT_UART = "UART";//SET  UART  AT+B UART 115200,0,0

    protected static final String BT_HFCONN = "HFCONN";
    protected static final String BT_HFDISC = "HFDISC";
    protected static final String BT_HFCOPS = "HFCOPS";
    protected static final String BT_HFCCIN = "HFCCIN";
    protected static final String BT_HFANSW = "HFANSW";
    protected static final String BT_HFCHUP = "HFCHUP";
    protected static final String BT_HFDIAL = "HFDIAL";
    protected static final String BT_HFDTMF = "HFDTMF";
    protected static final String BT_HFCTRS = "HFCTRS";
    protected static final String BT_HFSVGS = "HFSVGS";
    protected static final String BT_HFSVGM = "HFSVGM";
    protected static final String BT_HFMUTE = "HFMUTE";
    protected static final String BT_A2DPCONN = "A2DPCONN";
    protected static final String BT_A2DPDISC = "A2DPDISC";

    protected static final String BT_A2DPSVGS = "A2DPSVGS";
    protected static final String BT_A2DPAUDIO = "A2DPAUDIO";
    protected static final String BT_A2DPSTAT = "A2DPSTAT";
    protected static final String BT_AVRCPPLAY = "AVRCPPLAY";
    protected static final String BT_AVRCPPAUSE = "AVRCPPAUSE";
    protected static final String BT_AVRCPSTOP = "AVRCPSTOP";
    protected static final String BT_AVRCPFORWARD = "AVRCPFORWARD";
    protected static final String BT_AVRCPBACKWARD = "AVRCPBACKWARD";
    protected static final String BT_PBCGETPARSE = "PBCGETPARSE";
    protected static final String BT_PBCSETPARSE = "PBCSETPARSE";
    protected static final String BT_PBCCONN = "PBCCONN";
    protected static final String BT_PBCPULLPB = "PBCPULLPB";
    protected static final String BT_PBCPULLCONT = "PBCPULLCONT";
    protected static final String BT_PBCPULLCRT = "PBCPULLCRT";
    protected static final String BT_PBCPULLCMT = "PBCPULLCMT";
    protected static final String BT_PBCDISC = "PBCDISC";
    protected static final String BT_SPPCONN = "SPPCONN";
    protected static final String BT_SPPDISC = "SPPDISC";
    protected static final String BT_SPPDATA = "SPPDATA";

    protected static final String BT_SSPPIN = "SSPPIN";

    protected static final String BT_BLEADV = "BLEADV";
    protected static final String BT_BLEPAIR = "BLEPAIR";
    protected static final String BT_BLEDATA = "BLEDATA";

    protected static final String BT_BLEDISC = "BLEDISC";
    protected static final String BT_GLKEY = "GLKEY";

    protected static final String BT_DATAINIT = "DATAINIT";
    protected static final String BT_MOUSEINIT = "MOUSEINIT";
    protected static final String BT_SNKINIT = "SNKINIT";

    protected static final String BT_INQR = "INQR";
    protected static final String BT_INQC = "INQC";

    protected static final String BT_HFSTAT = "HFSTAT";
    protected static final String BT_HFRING = "HFRING";
    protected static final String BT_HFIBRN = "HFIBRN";
    protected static final String BT_HFAUDIO = "HFAUDIO";
    protected static final String BT_HFCLCC = "HFCLCC";
    protected static final String BT_HFCLIP = "HFCLIP";
    protected static final String BT_HFCCWA = "HFCCWA";
    protected static final String BT_HFNUML = "HFNUML";

    protected static final String BT_HFBATC = "HFBATC";
    protected static final String BT_HFSGNL = "HFSGNL";

    protected static final String BT_AVRCPSTAT = "AVRCPSTAT";
    protected static final String BT_AVRCPCONN = "AVRCPCONN";
    protected static final String BT_AVRCPDISC = "AVRCPDISC";

    protected static final String BT_AVRCPTITLE = "AVRCPTITLE";
    protected static final String BT_AVRCPARTIST = "AVRCPARTIST";
    protected static final String BT_AVRCPALBUM = "AVRCPALBUM";
    protected static final String BT_AVRCPTIME = "AVRCPTIME";
    protected static final String BT_AVRCPPOS = "AVRCPPOS";

    protected static final String BT_PLAYSTATUS = "PLAYSTATUS";

    protected static final String BT_PBCSTAT = "PBCSTAT";
    protected static final String BT_PBCPULLDATAIND = "PBCPULLDATAIND";
    protected static final String BT_PBCPULLCMTIND = "PBCPULLCMTIND";
    protected static final String BT_PBCPARSEDATAIND = "PBCPARSEDATAIND";

    protected static final String BT_HIDDISC = "HIDDISC";
    protected static final String BT_SPPSTAT = "SPPSTAT";
    protected static final String BT_SPPDATAIND = "SPPDATAIND";

    protected static final String BT_BLESTATE = "BLESTATE";
    protected static final String BT_BLECONN = "BLECONN";
    protected static final String BT_BLEDATAIND = "BLEDATAIND";


    protected static final String BT_MAPCCONN = "MAPCCONN";
    protected static final String BT_MAPCDISC = "MAPCDISC";
    protected static final String BT_MAPCEVTIND = "MAPCEVTIND";


    /**
     * Groups of int state codes kept under one name each.
     */
    public class HFPState{
    	public static final int NULL = 0;
    	public static final int READY = 1;
    	public static final int CONNECTING = 2;
    	public static final int CONNECTED = 3;
    	public static final int PHONEIN = 4;
    	public static final int PHONEOUT = 5;
    	public static final int ACTIVECALL = 6;
    	public static final int TWCALLING = 7;
    }

    public class PBAPState{
    	public static final int NULL = 0;
    	public static final int READY = 1;
    	public static final int CONNECTING = 2;
    	public static final int CONNECTED = 3;
    	public static final int DWONLOADING = 4;
    	public static final int DISCONNECTING = 5;
    }

    public class A2DPState{
    	public static final int READY = 1;
    	public static final int CONNECTING = 2;
    	public static final int CONNECTED = 3;
    	public static final int STRAMING = 4;
    }
	/**
	 * The serial device path and baud rate are read from the Custom singleton, so the field
	 * initializers above are only defaults.
	 */
	protected IVTi480e(){
		mPort = Custom.getInstance().getBtUart();
		mBaudRata = Custom.getInstance().getBtUartBaud();
	}

    /**
     * The HandlerThread starts first; mHandler is created from its looper here, before the send
     * task and the read loop start. The read loop posts packets to mHandler.
     */
    protected void initThread(){
    	Log.i(TAG, "init");
		ReadThread hdThread = new ReadThread("haoke.ivt.readThread");
		hdThread.setPriority(Thread.MAX_PRIORITY);
		hdThread.start();
		// HandlerThread.getLooper blocks until the thread's looper exists, so mHandler is ready
		// before the send task or the read thread can use it.
		mHandler = new BtHandler(hdThread.getLooper());

		// Only one send path is built. writeToPort uses the same flag to choose where commands go.
		if (mUseExecutor) {
			//init ExecutorService
			mCmdWaitSend = new LinkedBlockingQueue<byte[]>();
			mSendCmdExecutor = Executors.newSingleThreadExecutor();
			mSendCmdTask = new SendCmdTask();
			mSendCmdExecutor.execute(mSendCmdTask);
		}
		else {
			SendThread pkgThread = new SendThread("haoke.ivt.sendThread");
			pkgThread.start();
		}

		// Started last, because checkData posts every package to mHandler.
		createReadThread();
    }
   /**
    * Only queues the bytes. The executor path takes the instance lock around the add; the handler
    * path posts the bytes 25 ms later. Nothing here writes to the UART.
    */
   private void  writeToPort(byte[] data){//add lock
	   if (mUseExecutor) {
		   synchronized(this) {
			   mCmdWaitSend.add(data);
		   }
	   }
	   else {
		   // mSendHandler is set on the send thread once its looper is ready. Until then the
		   // command is not sent.
		   if (mSendHandler != null) {
			   Message msg = mSendHandler.obtainMessage();
			   msg.what = MSG_WRITE_TO_PORT;
			   msg.obj = data;
			   mSendHandler.sendMessageDelayed(msg, 25);
		   }
	   }
    }

    /**
     * Hex-dumps the first len bytes at verbose level. For example, bytes 0x41 0x0D with showch
     * "bt2app" give "[bt2app(2)] 41 0D ". If len exceeds the array, it only logs a warning.
     */
    public static void printdata(byte[] data, int len, String showch){
    	if (len > data.length){
    		Log.w(TAG, "len > data.length");
    		return;
    	}
    	String result = "[" + showch + "(" + len + ")] ";
    	for (int i = 0;i < len;i ++){
    		  String sTemp = Integer.toHexString(0xFF & data[i]);
    	      if(1 == sTemp.length()) {
    	    	  sTemp = "0" + sTemp;
    	      }
    	      result += sTemp.toUpperCase() + " ";
    	}

    	Log.v(TAG, result);
    }
	/**
	 * mUartOpened is set by the read thread once openBT succeeds and cleared by
	 * setReadEnable(false). SendCmdTask and SendHandler skip writing while it is false.
	 * mReadThreadOver becomes true when a read thread's loop ends.
	 */
	boolean mUartOpened = false;
	boolean mReadThreadOver = false;

	/**
	 * The thread retries openBT every 500 ms until it returns 1 or 3, then polls the UART every 10
	 * ms. mUartOpened stays true until read is disabled, so a recreated thread opens the UART again.
	 * mReadThreadOver marks exit so a new thread may be started.
	 */
	private synchronized void createReadThread(){
		 // readLen and readData belong to this Runnable, so each new read thread has its own
		 // 1024-byte read buffer.
		 mReadThread = new Thread(new Runnable() {
			private int readLen = 0;

			private byte[] readData = new byte[BUFFER_LENGTH];
		    public void run() {
		    	Log.d(TAG, "createReadThread");
		    	byte comState = 0;
		    	mReadThreadOver = false;
		    	// Opening is skipped when mUartOpened is still true from an earlier thread. This
		    	// loop also ends if the thread is interrupted before openBT returns 1 or 3.
		    	while(!Thread.interrupted() && !mUartOpened){//open uart
		    		Log.i(TAG, "createReadThread open bt uart");
		    		comState = UartCom.openBT(mPort, mBaudRata);
		    		if (comState == 1 || comState == 3) {
		    			mUartOpened = true;
			    		break;
					}
		    		try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		    	}

		    	Log.i(TAG, "createReadThread open bt uart success!!");
				// The 10 ms sleep paces polling. An interrupt during the sleep ends the loop as
				// well as clearing mReadEnable does.
				while (mReadEnable && !Thread.interrupted()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					// Only positive lengths are passed on. Zero or negative results are ignored
					// until the next poll.
					readLen = UartCom.readBTData(readData);
					if (readLen > 0) {
						printdata(readData, readLen, "bt2app");
						checkData(readData, readLen);
					}
				}
				// Lets setReadEnable or MSG_CREATE_READTHREAD start a replacement thread.
				mReadThreadOver = true;
				Log.d(TAG, "createReadThread, thread run end");
		    }
		});
		mReadThread.setPriority(Thread.MAX_PRIORITY);
		mReadThread.start();
	}

	/**
	 * Appends a chunk to mRevData and then extracts every complete "AT-B ...\r" package, posting
	 * each one to mHandler as MSG_PARSE_PKG. Bytes of an incomplete package stay at the front of
	 * the buffer for the next call. It runs only on the read thread.
	 */
	private void checkData(byte[] data, int dataLen) {
		// Clamps the length so the copy below cannot read past data or write more than the buffer
		// holds.
		dataLen = Math.min(dataLen, Math.min(data.length, MAX_REV_LENGTH));
		// On overflow, the oldest dataLen bytes are discarded. For example, with mRevCnt 4000 and
		// dataLen 200, 4200 > 4096, so the first 200 bytes are dropped, mRevCnt becomes 3800, and
		// it is 4000 after the append.
		if (mRevCnt + dataLen > MAX_REV_LENGTH) {
			Log.e(TAG, "checkData, check cnt error,  length > MAX_REV_LENGTH, drop some data");
			if (mRevCnt >= dataLen) {
				//drop data
				mRevCnt -= dataLen;
				if (mRevCnt > 0) {
					System.arraycopy(mRevData, dataLen, mRevData, 0, mRevCnt);
				}
			}
			else {
				// Less stored data than the incoming chunk: the whole buffer is cleared instead.
				mRevCnt = 0;
			}
		}

		System.arraycopy(data, 0, mRevData, mRevCnt, dataLen);
		mRevCnt += dataLen;
		// Each pass either finds a head or advances mParseIdx, and it stops on a missing tail. So
		// the loop ends once fewer than 6 unparsed bytes remain.
		while (mRevCnt - mParseIdx >= MIN_LENGTH) {
			boolean findHead = true;
			for (int i = 0; i < AT_HEAD.length; i++) {
				byte curHead = (byte) (mRevData[mParseIdx + i] & 0xff);
				if (curHead != AT_HEAD[i]) {
					findHead = false;
					//set mParseIdx to find next head
					mParseIdx = mParseIdx + i + 1;
					Log.w(TAG, "checkData, curHead error , curHead: " + curHead + ", AT_HEAD[i]: " + AT_HEAD[i]);
					break;
				}
			}
			if (findHead) {
				boolean findTail = false;
				int endIdx = -1;
				// Tail search starts one byte after the head, so a CR directly after "AT-B " does
				// not end a package.
				int findTailStart = mParseIdx + AT_HEAD.length + 1;
				int findTailEnd = mRevCnt;
				//find tail
				for (int j = findTailStart; j < findTailEnd; j++) {
					byte tail = (byte) (mRevData[j] & 0xff);
					if (tail == AT_TAIL) {
						findTail = true;
						endIdx = j;
						break;
					}
				}
				// Without a CR the partial package is kept. The compaction below moves it to the
				// front of the buffer.
				if (!findTail) {
					Log.w(TAG, "checkData, not find tail!!");
					break;
				}
				// The package runs from the head through the CR inclusive. For example, "AT-B SCAN
				// 1\r" at mParseIdx 0 has its CR at 11, giving pkgLen 12.
				int pkgLen = (endIdx - mParseIdx + 1);
				byte[] pkg = new byte[pkgLen];

				System.arraycopy(mRevData, mParseIdx, pkg, 0, pkgLen);
				// Parsing happens on mHandler's thread. pkg is a fresh copy, so later buffer moves
				// do not affect it.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_PARSE_PKG;
				msg.obj = pkg;
				mHandler.sendMessage(msg);
				mParseIdx += pkgLen;
			}
		}

		//memory copy avilde data
		if (mParseIdx > 0) {
			// Moves the unparsed tail to index 0 and resets mParseIdx, so the next call appends
			// after it.
			System.arraycopy(mRevData, mParseIdx, mRevData, 0, mRevCnt - mParseIdx);
			mRevCnt -= mParseIdx;
			mParseIdx = 0;
		}
	}

	/**
	 * Builds "AT+B <body> <param>\r", or "AT+B <body>\r" when param is null, and queues the
	 * default-charset bytes. Null bodies send nothing.
	 */
	private void sendToBT(String body, String param){
		if(body == null) return;
		String cmd;
		if (param != null) {
			cmd = "AT+B " + body + " " + param + "\r";

		}
		else {
			cmd = "AT+B " + body + "\r";
		}
		writeToPort(cmd.getBytes());
	}

	private void sendToBT(String body){
		if(body == null) return;
		String cmd = "AT+B " + body + "\r";
		writeToPort(cmd.getBytes());
	}

	/**
	 * For example, "115200" sends "AT+B UART 115200,0,0\r". Empty or null input sends nothing.
	 */
	protected void setBaud(String baud){
		if(baud == null) return;
		if (baud.isEmpty()) {
			return ;
		}
		sendToBT(BT_UART, baud + ",0,0");
	}

    /**
     * For example, mode 2 sends "AT+B SCAN 2\r". The reply SCAN reports the mode back through
     * handleScanModeState.
     */
    protected void setScanMode(int mode){
    	sendToBT(BT_SCAN, new Integer(mode).toString());
    }

    protected void setCODCode(){
    	sendToBT(BT_SCOD,"240404");
    }
    protected void setSPRO(){
    	sendToBT(BT_SPRO,"3E");
    }
    protected void searchDevice(Integer search){
    	sendToBT(BT_INQU, search.toString());
    }
    protected void queryLocalDeviceName(){
    	sendToBT(BT_GLDN, null);
    }

    protected void queryLocalDeviceAddress(){
    	sendToBT(BT_GLBD, null);
    }

    /**
     * A name whose UTF-8 form is 31 bytes or more is cut to at most its first 30 bytes, ending
     * on a whole character. Null or empty names send nothing.
     */
    public void setLocalDeviceName(String name){
    	if(name == null||name.isEmpty()) return;
    	try {
			byte[] arr = name.getBytes("UTF-8");
			if(arr.length >= 31){
				int cut = 30;
				// Bytes of the form 10xxxxxx continue a multi-byte UTF-8 character. Backing up
				// until arr[cut] is not such a byte makes cut the start of a character, so the
				// prefix [0, cut) ends on a character boundary.
				while (cut > 0 && (arr[cut] & 0xC0) == 0x80) {
					cut--;
				}
				// For example, if bytes 29 to 31 form one 3-byte character, cut stops at 29 and
				// the name keeps 29 bytes. A pure ASCII name of 40 characters keeps its first 30.
				name = new String(arr, 0, cut, "UTF-8");
			}
			sendToBT(BT_SLDN, name);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }

    protected void pairDevice(String mac){
    	if(mac == null) return;
    	sendToBT(BT_PAIR, mac);
    }
    protected void queryPinCode(){
    	sendToBT(BT_GPIN, null);
    }
    protected void setPinCode(String code){
    	if(code == null) return;
    	sendToBT(BT_SPIN, code);
    }
    protected void queryPairList(){
    	sendToBT(BT_GPRL, null);
    }
    protected void deletePairList(String mac){
    	if(mac == null) return;
    	sendToBT(BT_DPRD, mac);
    }
    protected void deleteAllPairList(){
    	sendToBT(BT_DPRD, "00000000000");
    }
    protected void queryDeviceName(String mac){
    	if(mac == null) return;
    	sendToBT(BT_GRDN, mac);
    }

    protected void connectHFP(String mac){
    	if(mac == null) return;
    	sendToBT(BT_HFCONN, mac);
    }
    protected void connectA2DP(String mac){
    	if(mac == null) return;
    	sendToBT(BT_A2DPCONN, mac);
    }

    /**
     * Despite the name, it queues four disconnects in this order: PBAP, HFP, A2DP and MAP. With
     * the executor path they go out one by one, each waiting for its reply or the 100 ms timeout.
     */
    protected void disConnectHFP(String mac){
    	if(mac == null) return;
    	disconnectPBAP(mac);
    	sendToBT(BT_HFDISC, mac);
    	sendToBT(BT_A2DPDISC, mac);
    	disconnectMAP(mac);
    }
    protected void connectMAP(String mac){
    	if(mac == null) return;
    	sendToBT(BT_MAPCCONN, mac);
    }
    protected void disconnectMAP(String mac){
    	if(mac == null) return;
    	sendToBT(BT_MAPCDISC, mac);
    }
    protected void disconnectA2DP(String mac){
    	if(mac == null) return;
    	sendToBT(BT_A2DPDISC, mac);
    }

    protected void hangUp(){
    	sendToBT(BT_HFCHUP);
    }
    protected void answer(){
    	sendToBT(BT_HFANSW);
    }
    /**
     * The number goes after a leading "0," field, for example "AT+B HFDIAL 0,12345\r". redial
     * sends the field value 1 with no number.
     */
    protected void dial(String number){
    	if(number == null) return;
    	sendToBT(BT_HFDIAL, "0," + number);
    }
    protected void redial(){
    	sendToBT(BT_HFDIAL, new Integer(1).toString());
    }

    protected void DTMFCode(String key){
    	if(key == null) return;
    	sendToBT(BT_HFDTMF, key);

    }

    protected void switchHFPAudio(){
    	sendToBT(BT_HFCTRS);
    }

    protected void mute(int mute){
    	sendToBT(BT_HFMUTE, new Integer(mute).toString());
    }

    protected void connectPBAP(String mac){
    	Log.d(TAG, "connectPBAP, mac: " + mac);
    	if(mac == null) return;
    	sendToBT(BT_PBCCONN, mac);
    }
    protected void disconnectPBAP(String mac){
    	Log.d(TAG, "disconnectPBAP, mac: " + mac);
    	if(mac == null) return;
    	sendToBT(BT_PBCDISC, mac);
    }
    protected void queryVersion(){
    	sendToBT(BT_GVER);
    }
    protected void queryPBParse(){
    	sendToBT(BT_PBCGETPARSE, null);
    }
    protected void setPBParse(){
    	sendToBT(BT_PBCSETPARSE, new Integer(1).toString());
    }
    /**
     * PB_DOWN_CNT is the batch size used by loadPBCurItem. PB_MAX_CNT is the index limit that
     * batch is clamped to.
     */
    public static final int PB_MAX_CNT = 2000;
    protected static final int PB_DOWN_CNT = 10;
    protected static final int CALLLOG_DOWN_CNT = 1;

    /**
     * PBCPULLPB takes four comma-separated fields. The request methods below vary the first two
     * and put a batch count third and a start index fourth, with 0,0 in the query methods.
     */
    protected void queryPBTotalCount(){
    	String param = "1,1,0,0";
    	sendToBT(BT_PBCPULLPB, param);
    }
    protected void loadPBCurItem(int index){
    	//cnt:10
    	String param = "1,1,10," + index;
    	sendToBT(BT_PBCPULLPB, param);
    }

    /**
     * The batch is cut so that index + count does not go past PB_MAX_CNT. For example, index 1995
     * gives 1995 + 10 >= 2000, so downCnt = 5 and the param is "type,1,5,1995". Index 1980 keeps
     * 10.
     */
    protected void loadPBCurItem(int index, int type){
		int downCnt = PB_DOWN_CNT;
		if(index + PB_DOWN_CNT >= PB_MAX_CNT)
			downCnt = PB_MAX_CNT - index;

    	String param = type + ",1," + downCnt + "," + index;
    	sendToBT(BT_PBCPULLPB, param);
    }

    protected void queryCallLogCnt(){
    	String param = "1,5,0,0";
    	sendToBT(BT_PBCPULLPB, param);
    }

    protected void queryDBTypeCnt(int type){
    	String param = "1," + type + ",0,0";
    	sendToBT(BT_PBCPULLPB, param);
    }

    protected void querySimPbCnt(){
    	//cid =2 get sim pb
    	//dbtype = 1 total pb
    	String param = "2,1,0,0";
    	sendToBT(BT_PBCPULLPB, param);
    }

    protected void loadDBTypeCurItem(int type, int index){
    	//cnt:1
    	String param = "1," + type + "," + CALLLOG_DOWN_CNT + "," + index;
    	sendToBT(BT_PBCPULLPB, param);
    }

    protected void avrcpPlay(){
    	sendToBT(BT_AVRCPPLAY, null);
    }

    protected void avrcpPause(){
    	sendToBT(BT_AVRCPPAUSE, null);
    }

    protected void avrcpStop(){
    	sendToBT(BT_AVRCPSTOP, null);
    }

    protected void avrcpNext(){
    	sendToBT(BT_AVRCPFORWARD, null);
    }
    protected void avrcpPrev(){
    	sendToBT(BT_AVRCPBACKWARD, null);
    }

    /**
     * Turning reading off closes the UART and clears mUartOpened. The read loop then sees
     * mReadEnable false and exits. Turning it on starts a new read thread, right away if the old
     * one has finished, otherwise through MSG_CREATE_READTHREAD retries every second.
     */
    protected synchronized void setReadEnable(boolean enable){
    	if (mReadEnable != enable) {
    		mReadEnable = enable;
    		if (!enable) {
    			if ( mReadThread != null) {
    				Log.d(TAG, "closeBT");
    				UartCom.closeBT();
    				mUartOpened = false;
    			}
			}
    		else {
    			// Clears any pending retry first, so repeated enable calls leave at most one retry
    			// queued.
    			mHandler.removeMessages(MSG_CREATE_READTHREAD);
				if (mReadThreadOver) {
					createReadThread();
				}
				else {
					mHandler.sendEmptyMessageDelayed(MSG_CREATE_READTHREAD, 1000);
				}
			}
		}
    }

    protected boolean isReadEnable(){
		return mReadEnable;
    }

    protected boolean isReadOver(){
    	return mReadThreadOver;
    }

    protected void queryA2DPGain(){
    	sendToBT(BT_A2DPSVGS, null);
    }
    /**
     * Values outside 0..15 are ignored without sending anything. setHFPGain applies the same
     * range.
     */
    protected void setA2DPGain(int gain){
    	if(gain < 0 || gain > 15) return;
    	sendToBT(BT_A2DPSVGS, new Integer(gain).toString());
    }

    protected void setHFPGain(int gain){
    	if(gain < 0 || gain > 15) return;
    	sendToBT(BT_HFSVGS, new Integer(gain).toString());
    }

    protected void testLKey(String mac){
    	if(mac == null||mac.isEmpty()) return;
    	sendToBT(BT_GLKEY, mac);
    }

    /**
     * Index of the first target byte at or after startOffSet, or -1 after a warning log. A null
     * array or an offset past the end also gives -1.
     */
    protected int findNextIndex(byte[] data, int startOffSet, byte target){
    	int ret = -1;
    	if (data != null && startOffSet < data.length) {
    		for (int i = startOffSet;i < data.length;i ++) {
    			if (data[i] == target) {
    				ret = i;
    				break;
    			}
    		}
    	}
    	if (ret < 0) {
    		Log.w(TAG, "findNextIndex, not find the target!!!, legnth: " + (data != null ? data.length : 0) + ", startOffSet: " + startOffSet + ", target: " + target);
    	}
    	return ret;
    }

    /**
     * Index of the last target byte in the whole array, or -1 with a warning log.
     */
    protected int findLastIndex(byte[] data, byte target){
    	int ret = -1;
    	if (data != null) {
    		for (int i = data.length - 1; i >= 0; i--) {
    			if (data[i] == target) {
    				ret = i;
    				break;
    			}
    		}
    	}
    	if (ret < 0) {
    		Log.w(TAG, "findLastIndex, not find the target!!!, legnth: " + (data != null ? data.length : 0) + ", target: " + target);
    	}
    	return ret;
    }

    /**
     * Index of the counts-th occurrence of target, counted from 1. For example, in "12,1,555"
     * counts 2 for ',' gives 4. A counts of 0 or less, or too few occurrences, gives -1.
     */
    protected int findCountsIndex(byte[] data, int counts, byte target){
    	int ret = -1;
    	int findCnt = 0;
    	if (data != null) {
    		for (int i = 0; i < data.length; i++) {
    			if (data[i] == target) {
    				findCnt++;
    				if (findCnt == counts) {
    					ret = i;
    					break;
    				}
    			}
    		}
    	}
    	if (ret < 0) {
    		Log.w(TAG, "findCountsIndex, not find the target!!!, legnth: " + (data != null ? data.length : 0) + ", counts: " + counts + ", target: " + target);
    	}
    	return ret;
    }

    /**
     * Runs on the send task just before a write. It takes the body between the first and second
     * spaces, or between the first space and the CR when there is only one space. It then closes
     * the send gate and arms the 100 ms timeout, unless the body is INQR, PBCPULLPB or GPRL. INQR
     * still closes the gate when its first parameter byte is '0'.
     */
    private void checkSendCmd(byte[] cmd){
    	if (cmd != null) {
			mSendBody = "";
			boolean stopDiscover = false;
			int startIdx = -1;
			int endIdx = -1;
			// For example, "AT+B INQU 1\r" has spaces at 4 and 9. The body is "INQU" and
			// stopDiscover checks the '1' at index 10.
			startIdx = findCountsIndex(cmd, 1, SPACE);
			if (startIdx != -1) {
	    		endIdx = findCountsIndex(cmd, 2, SPACE);
	    		if (endIdx != -1) {
					mSendBody = new String(cmd, startIdx + 1, endIdx - (startIdx + 1));
					stopDiscover = cmd[endIdx + 1] == ZERO;
	    		}
	    		else{
		    		endIdx = findCountsIndex(cmd, 1, (byte)0x0d);
		    		if (endIdx != -1) {
						mSendBody = new String(cmd, startIdx + 1, endIdx - (startIdx + 1));
		    		}
	    		}
			}

			// block further sends until the reply arrives or the timeout fires
			if ((mSendBody != null && !mSendBody.isEmpty()) && (
					(
						!(mSendBody.equals(BT_INQR) || mSendBody.equals(BT_PBCPULLPB) || mSendBody.equals(BT_GPRL))
					)
					||
					(
					mSendBody.equals(BT_INQR) && stopDiscover
					)
				)
			) {
				mWriteEnable = false;
				mHandler.removeMessages(MSG_REV_TIME_OUT);
				mHandler.sendEmptyMessageDelayed(MSG_REV_TIME_OUT, REV_TIME_OUT);
			}
    		Log.d(TAG, "checkSendCmd, mSendBody: " + mSendBody + ", stopDiscover: " + stopDiscover );
		}
    }

    /**
     * Runs on the handler thread for every parsed package. A reply whose body matches mSendBody
     * reopens the gate and cancels the timeout. So does an INQC with parameter '0' after an INQR.
     * Any other body only logs a warning and leaves the gate as it is.
     */
    private void checkRevCmd(String body, byte[] param){
		if (mSendBody != null && !mSendBody.isEmpty() && body != null) {
			if (mSendBody.equals(body) || (mSendBody.equals(BT_INQR) && body.equals(BT_INQC) && (param != null && param[0] == ZERO ))) {
				mWriteEnable = true;
				mHandler.removeMessages(MSG_REV_TIME_OUT);
			}
			else {
				Log.w(TAG, "checkRevCmd, body != mSendBody, mSendBody: " + mSendBody +", body: " + body);
			}
		}
    }

    /**
     * Opens the send gate first, so the name and version queries queued here, and anything queued
     * earlier, can be sent.
     */
    private void btInit(){
    	this.mWriteEnable = true;
    	handleBtDataInit();
        queryLocalDeviceName();
		queryVersion();
    }

	/**
	 * Decodes one complete package on mHandler's thread. The body runs from offset 5 up to the
	 * first space, comma or CR found from offset 6. param is everything after that separator up
	 * to, but not including, the final CR, or null when nothing lies in between.
	 */
	private void parsePackage(byte[] data) {
		String revStr = new String(data);
		int bodyTailIdx = -1;
		String revBody = "";
		for (int i = AT_HEAD.length + 1; i < data.length; i++) {
			if (data[i] == SPACE || data[i] == POINT || data[i] == AT_TAIL) {
				bodyTailIdx = i;
				break;
			}
		}
		if(bodyTailIdx >= AT_HEAD.length){

			// For example, "AT-B GLDN 0,abc\r" (16 bytes) has its separator at 9. That gives body
			// "GLDN" and param length 16 - 9 - 2 = 5, which is "0,abc".
			revBody = new String(data, AT_HEAD.length, (bodyTailIdx - AT_HEAD.length));
			//when length == 2, param have 1 byte. param[0]
			byte[] param = null;
			if (data.length > (bodyTailIdx + 2)) {
				param = new byte[data.length - bodyTailIdx - 2];
				System.arraycopy(data, bodyTailIdx + 1, param, 0, param.length);
				Log.d(TAG, "parsePackage, 111 data: " + new String(data, 0, data.length - 1) + ", revBody: " + revBody +
						", param: " + new String(param) + ", bodyTailIdx: " + bodyTailIdx);
			}
			else {
				Log.d(TAG, "parsePackage, 222 data: " + new String(data, 0, data.length - 1) + ", revBody: " + revBody +
						", bodyTailIdx: " + bodyTailIdx);
			}

			// Checked before dispatch, so the gate reopens even for bodies that have no branch
			// below.
			checkRevCmd(revBody, param);

			// DATAINIT schedules btInit 3 s later. SNKINIT cancels that pending message and runs
			// btInit right away, so at most one of the two triggers it.
			if (BT_DATAINIT.equals(revBody)){
				mHandler.removeMessages(MSG_BT_INIT);
				mHandler.sendEmptyMessageDelayed(MSG_BT_INIT, 3000);
			}
			else if (BT_SNKINIT.equals(revBody)) {
				mHandler.removeMessages(MSG_BT_INIT);
				btInit();
			}
			else if (BT_SCAN.equals(revBody)) {
				if (param != null) {
					handleScanModeState(param[0] - ZERO);
				}
			}
			else if(BT_GVER.equals(revBody)){
				if (param != null) {
					String ver = new String(param);
					handleBtVersion(ver);
				}
			}
			else if(BT_GLBD.equals(revBody)){
				// Status digit '0' means the value follows from param[2], after the "0," prefix.
				// Any other status drops the reply.
				if(param != null && param.length >= 2 && (param[0] - ZERO) == 0)
					handleLocalDevice(new String(param, 2, param.length - 2));
			}
			else if(BT_GLDN.equals(revBody)){
				if(param != null && param.length >= 2 && (param[0] - ZERO) == 0)
					handleLocalDeviceName(new String(param, 2, param.length - 2));
			}
			else if(BT_SLDN.equals(revBody)){
				// A successful rename is followed by a name query, so the new name reaches the
				// subclass through handleLocalDeviceName.
				if(param != null && (param[0] - ZERO) == 0)
					queryLocalDeviceName();
			}
			else if (BT_HFMUTE.equals(revBody)) {
				if (param != null) {
					int state = param[0] - ZERO;
					handleMicMuteState(state);
				}
			}
			else if (BT_GPRO.equals(revBody)) {
			}
			else if(BT_INQR.equals(revBody)){
				String mac = "";
				String classOfDevice = "";
				String name = "";

				// Fields after the body are mac,cod,name, each ended by a comma. Fields whose
				// commas are missing stay empty, and handleDiscover is still called.
				int macIdx = findNextIndex(data, (bodyTailIdx + 1), POINT);
				if (macIdx > 0) {
					mac = new String(data, bodyTailIdx + 1, (macIdx - (bodyTailIdx + 1)));
					int codIdx = findNextIndex(data, macIdx + 1, POINT);
					if (codIdx > 0) {
						classOfDevice = new String(data, macIdx + 1, codIdx - (macIdx + 1));
						int nameIdx = findNextIndex(data, codIdx + 1, POINT);
						if (nameIdx > 0) {
							name = new String(data, codIdx + 1, nameIdx - (codIdx + 1));
						}
					}
				}
				handleDiscover(mac, classOfDevice, name);
			}
			else if(BT_INQC.equals(revBody)){
				handleDiscoverFinish();
			}
			else if(BT_PAIR.equals(revBody)){
				// Layout is result digit, one separator, then the mac up to the CR. Packages too
				// short to hold that are ignored.
				if (data.length > bodyTailIdx + 3) {
					int result = data[bodyTailIdx + 1] - ZERO;
					int macIdx = findNextIndex(data, (bodyTailIdx + 3),AT_TAIL);
					if (macIdx > -1) {
						String mac = new String(data, bodyTailIdx + 3,(macIdx - (bodyTailIdx + 3)));
						handlePaired(result, mac);
					}
				}
			}
			else if(BT_DPRD.equals(revBody)){
				if (data.length > bodyTailIdx + 3) {
					int result = (data[bodyTailIdx + 1] - ZERO);
					int macIdx = findNextIndex(data, (bodyTailIdx + 3),AT_TAIL);
					if(macIdx > -1){
						String mac = new String(data, bodyTailIdx + 3, (macIdx - (bodyTailIdx + 3)));
						handleDeletePairedRecord(result, mac);
					}
				}

			}
			else if(BT_GPRL.equals(revBody)){
				// The digit before the first comma is the pair count and the byte after it is the
				// index digit. The mac runs from cntIdx + 3 to the next comma, and the name runs
				// to the last CR. Only single-digit counts and indexes decode correctly.
				int cntIdx = findNextIndex(data, (bodyTailIdx + 1), POINT);
				if (cntIdx > -1) {
					String mac = "";
					String name = "";
					int pairCnt = data[cntIdx - 1] - ZERO;
					if(pairCnt > 0){
						int index = data[cntIdx + 1];
						int macIdx = findNextIndex(data, cntIdx + 3, POINT);
						if (macIdx > -1) {
							mac = new String(data, cntIdx + 3, macIdx - (cntIdx + 3));
							int nameIdx = findLastIndex(data, AT_TAIL);
							if (nameIdx > -1) {
								name = new String(data, macIdx + 1, (nameIdx - (macIdx + 1)));
							}
						}
						handlePairedRecord(pairCnt, index-ZERO,mac,name);
					}
				}
			}
			else if(BT_GRDN.equals(revBody)){
				// status,mac,name. The name is used only when the status digit before the first
				// comma is 0. Otherwise, or when no CR follows, the mac is passed as the name.
				int StatusIdx = findNextIndex(data, (bodyTailIdx + 1), POINT);
				if (StatusIdx > 0) {
					int macIdx = findNextIndex(data, StatusIdx + 1, POINT);
					if (macIdx > -1) {
						String mac = new String(data, StatusIdx + 1, (macIdx - (StatusIdx + 1)));
						int nameIdx = findNextIndex(data, macIdx + 1,AT_TAIL);
						if (nameIdx > -1) {
							String name = new String(data, macIdx + 1,  (nameIdx - (macIdx + 1)));
							if((data[StatusIdx - 1] - ZERO) == 0)
								handleRemoteDeviceName(mac, name);
							else
								handleRemoteDeviceName(mac, mac);
						}
						else {
							handleRemoteDeviceName(mac, mac);
						}
					}
				}
			}
			else if(BT_HFCONN.equals(revBody)){
				// With status '0', the mac is read from param[2] up to the next comma. For other
				// statuses, handleHFPConnect gets an empty mac.
				if (param != null) {
					String mac ="";
					if(param[0] == ZERO){
						int macIdx = findNextIndex(param, 2, POINT);
						if (macIdx > 0) {
							mac = new String(param, 2, macIdx - 2);
						}
					}
					handleHFPConnect(param[0] - ZERO, mac);
				}
			}
			else if(BT_HFDISC.equals(revBody)){
				if (param != null) {
					String mac ="";
					// The mac is taken as exactly 12 characters after "0,". A shorter param or a
					// non-zero status gives an empty mac.
					if(param[0] == ZERO && param.length >= 14){
						mac = new String(param, 2, 12);
					}
					handleHFPDisconnect(param[0] - ZERO, mac);
				}
			}
			else if(BT_HFSTAT.equals(revBody)){
				if (param != null) {
					int state = param[0] - ZERO;
					handleHFPState(state);
				}
			}
			else if(BT_HFRING.equals(revBody) || BT_HFIBRN.equals(revBody)){

			}
			else if (BT_HFAUDIO.equals(revBody)) {
				if (param != null) {
					int state = param[0] - ZERO;
					handleHFPAudioState(state);
				}
			}
			else if (BT_HFCLCC.equals(revBody)) {

			}
			else if (BT_HFCCIN.equals(revBody)) {
				if (param == null) {
					Log.w(TAG, "BT_HFCCIN, get call number error!!!");
					return;
				}
				int state = param[0] - ZERO;
				int numStart, numEnd;
				// The number is the text between the last comma in the package and the CR. If it
				// is empty or a delimiter is missing, only a warning is logged.
				numStart = findLastIndex(data, POINT);
				numEnd = findLastIndex(data, AT_TAIL);
				if (numStart > -1 && numEnd > -1 && (numEnd - numStart > 0)) {
					String number = new String(data, numStart + 1, numEnd - numStart - 1);
					handleCallNumber(state, number);
				}
				else {
					Log.w(TAG, "BT_HFCCIN, get call number error!!!");
				}
			}
			else if (BT_HFCLIP.equals(revBody)) {

			}
			else if (BT_HFCCWA.equals(revBody)) {

			}
			else if (BT_HFNUML.equals(revBody)) {

			}
			else if (BT_HFBATC.equals(revBody)) {
				if (param != null) {
					handleBatteryState(param[0] - ZERO);
				}
			}
			else if (BT_HFSGNL.equals(revBody)) {
				if (param != null) {
					handleSignalState(param[0] - ZERO);
				}
			}
			else if(BT_A2DPSTAT.equals(revBody)){
				if (param != null) {
					handleA2DPstate(param[0] - ZERO);
				}
			}
			else if(BT_A2DPCONN.equals(revBody)){
				if (param == null) {
					return;
				}
				int state = param[0] - ZERO;
				// The state is param[0], and the mac is everything after the first comma found
				// from index 1. Without a comma the mac is "". AVRCPCONN below uses the same
				// layout.
				int macIdx = findNextIndex(param, 1, POINT);
				if (macIdx > -1) {
					String mac = new String(param, macIdx + 1, param.length - macIdx - 1);
					handleA2DPConnectState(state, mac);
				}
				else {
					handleA2DPConnectState(state, "");
				}
			}
			else if(BT_A2DPAUDIO.equals(revBody)){
				if (param != null) {
					handleA2DPAudioState(param[0] - ZERO);
				}
			}
			else if (BT_AVRCPSTAT.equals(revBody)) {

			}
			else if (BT_AVRCPCONN.equals(revBody)) {
				if (param == null) {
					return;
				}
				int state = param[0] - ZERO;
				int macIdx = findNextIndex(param, 1, POINT);
				if (macIdx > -1) {
					String mac = new String(param, macIdx + 1, param.length - macIdx - 1);
					handleAvrcpConnectState(state, mac);
				}
				else {
					handleAvrcpConnectState(state, "");
				}
			}
			else if (BT_AVRCPDISC.equals(revBody)) {

			}
			else if (BT_AVRCPTITLE.equals(revBody)) {
				if (param != null) {
					handleMediaTitle(new String(param));
				}
			}
			else if (BT_AVRCPARTIST.equals(revBody)) {
				if (param != null) {
					handleMediaArtist(new String(param));
				}
			}
			else if (BT_AVRCPALBUM.equals(revBody)) {
				if (param != null) {
					handleMediaAlbum(new String(param));
				}
			}
			else if (BT_AVRCPTIME.equals(revBody)) {

			}
			else if (BT_AVRCPPOS.equals(revBody)) {

			}
			else if (BT_PLAYSTATUS.equals(revBody)) {
				if (param != null) {
					handlePlayState(param[0] - ZERO);
				}
			}
			else if (BT_PBCSETPARSE.equals(revBody)) {
				// Together with the next branch this forms a loop: a GETPARSE reply of '0' sends
				// SETPARSE 1, and a SETPARSE reply other than '0' queries GETPARSE again.
				if (param != null && param[0] != ZERO) {
					queryPBParse();
				}
			}
			else if (BT_PBCGETPARSE.equals(revBody)) {
				if (param != null && param[0] == ZERO) {
					setPBParse();
				}
			}
			else if(BT_PBCSTAT.equals(revBody)){

				if (param != null) {
					handlePBAPState(param[0] - ZERO);
				}
			}
			else if(BT_PBCCONN.equals(revBody)){
				if(param != null && param.length >= 2) {
					String mac = new String(param, 2, param.length - 2);
					handlePBAPConnected(param[0] - ZERO, mac);
				}
			}
			else if(BT_PBCPULLDATAIND.equals(revBody)){
			}
			else if(BT_PBCPULLCMTIND.equals(revBody)){
				handlePBCPULLCMTIND();
			}
			else if(BT_PBCPARSEDATAIND.equals(revBody)){
				// param: size,type,number,time,name
				int sizeIdx = findCountsIndex(param, 1, POINT);
				// Index 0 would mean an empty size field, so it is rejected the same way as a
				// missing comma.
				if (sizeIdx < 1) {
					Log.w(TAG, "BT_PBCPARSEDATAIND, sizeIdx is invalid!!!");
					return;
				}
				String strSize;
				int size;
				int type = -1;
				String name = "";
				String number = "";
				int typeIdx = -1;
				int numberIdx = -1;
				String time = "";
				try {
					strSize = new String(param, 0, sizeIdx);
					size = new Integer(strSize);
					// Without a fourth comma the package carries only a total, which goes to
					// handlePBAPParseTotal. For example, "12,1,555,,Bob" has commas at 2, 4, 8 and
					// 9. That gives size 12, type 1, number "555", an empty time because 9 - 8 =
					// 1, and name "Bob".
					int timeIdx = findCountsIndex(param, 4, POINT);
					if (timeIdx > -1) {
						typeIdx = findCountsIndex(param, 2, POINT);
						if (typeIdx > -1) {
							type = param[typeIdx - 1] - ZERO;
							numberIdx = findCountsIndex(param, 3, POINT);
							if (numberIdx > -1) {
								number = new String(param, typeIdx + 1, numberIdx - (typeIdx + 1));
								timeIdx = findCountsIndex(param, 4, POINT);
								if (timeIdx > -1) {
									if ((timeIdx - numberIdx ) > 1) {
										time = new String(param, numberIdx + 1, timeIdx - (numberIdx + 1));
									}
									name = new String(param, timeIdx + 1, param.length - (timeIdx + 1));
								}
							}
						}


						handlePBAPParsedata(size, type, number, time, name);
					}
					else {
						handlePBAPParseTotal(size);
					}


				} catch (NumberFormatException e) {
					// A size field that is not an integer drops the whole package after printing
					// the stack trace.
					e.printStackTrace();
				}
			}
			else if (BT_HIDDISC.equals(revBody)) {

			}
			else if (BT_SPPSTAT.equals(revBody)) {

			}
			else if (BT_SPPDATAIND.equals(revBody)) {

			}
			else if (BT_BLESTATE.equals(revBody)) {

			}
			else if (BT_BLECONN.equals(revBody)) {

			}
			else if (BT_BLEDATAIND.equals(revBody)) {

			}
			else if (BT_SSPPIN.equals(revBody)) {
				if (param != null) {
					handleSSPPinCode(new String(param));
				}
			}
			else if (BT_MAPCEVTIND.equals(revBody)) {
				if (param != null && param[0] - ZERO == 0) {
					handleRevMap();
				}
			}
		}
		else {
			Log.w(TAG, "parsePackage, not find body, data: " + new String(data, 0, data.length - 1));
		}
	}

	/**
	 * Despite its name, this thread only hosts mHandler's looper. Reading the UART happens in the
	 * thread built by createReadThread.
	 */
	public class ReadThread extends HandlerThread{
    	public ReadThread(String name){
    		super(name);
    	}

    }
    /**
     * Created in initThread. Every parse, timeout, init and read-thread retry runs on its looper,
     * so those steps never run at the same time as each other.
     */
    Handler mHandler;
    public class BtHandler extends Handler{

    	public BtHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PARSE_PKG :
				byte[] data = (byte[]) msg.obj;
				parsePackage(data);
				break;
			case MSG_WRITE_TO_PORT:
				data = (byte[]) msg.obj;
				if (data == null) {
					Log.v(TAG, "333 MSG_WRITE_TO_PORT, error, data is null");
				}
				// Payloads of 6 bytes or fewer are not written.
				if (data != null && data.length > 6) {
					printdata(data, data.length, "app2bt");
					int len = UartCom.writeBTData(data);
					Log.v(TAG, "writeBTData, len: " + len + ", data: " + new String(data));
				}
				break;
			// Keeps re-posting itself once a second until the old read thread has set
			// mReadThreadOver, then starts the new one.
			case MSG_CREATE_READTHREAD :
		    	if (mReadThreadOver) {
					createReadThread();
				}
				else {
					mHandler.sendEmptyMessageDelayed(MSG_CREATE_READTHREAD, 1000);
				}
				break;
			// Reopens the send gate after REV_TIME_OUT ms with no matching reply.
			case MSG_REV_TIME_OUT:
				mWriteEnable = true;
				break;
			case MSG_BT_INIT :
				btInit();
				break;
			}
		}

    }

    /**
     * Runs for the life of the executor. While the gate is open it blocks on take for the next
     * command, writes it, and lets checkSendCmd decide whether to close the gate. While the gate
     * is closed it polls every 20 ms.
     */
    private class SendCmdTask implements Runnable {
        public void run() {
        	while(true){
	        	try {
	        		if (mWriteEnable) {
		        		byte[] data = mCmdWaitSend.take();
		        		// A command taken while the UART is closed is not written and is not put
		        		// back in the queue.
		        		if (mUartOpened && data != null) {
							checkSendCmd(data);
				            int len = UartCom.writeBTData(data);
				            Log.v(TAG, "app2bt, len: " + len + ", data: " + new String(data));
						}
	        		}
	        		else {
						Log.w(TAG, "SendCmdTask, mWriteEnable is false, can not send cmd");
					}
					// The 20 ms pause also spaces out consecutive writes when the gate stays open.
					try {
						Thread.sleep(20);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}catch (InterruptedException e) {
					e.printStackTrace();
				}

        	}
        }
     }

    /**
     * Fallback send thread. mSendHandler is assigned on this thread once its looper is ready, so
     * writeToPort can see null for a short time after start.
     */
    public class SendThread extends HandlerThread{
    	public SendThread(String name){
    		super(name);
    	}

		@Override
		protected void onLooperPrepared() {
			mSendHandler = new SendHandler(getLooper());
		}

    }
    SendHandler mSendHandler = null;
    public class SendHandler extends Handler{

    	public SendHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_WRITE_TO_PORT:
				byte[] data = (byte[]) msg.obj;
				if (data == null) {
					Log.v(TAG, "MSG_WRITE_TO_PORT, error, data is null");
				}
				// No gating here: every message is written in arrival order as long as the UART is
				// open.
				if (mUartOpened && data != null) {
		            int len = UartCom.writeBTData(data);
		            Log.v(TAG, "app2bt, len: " + len + ", data: " + new String(data));
				}
				break;
			}
		}

    }

	/**
	 * Callbacks implemented by the subclass. Those that are invoked run on mHandler's thread from
	 * parsePackage or btInit, and their int arguments are mostly a single digit minus '0'.
	 */
	protected abstract void handleBtDataInit();
	protected abstract void handleBtVersion(String version);
	protected abstract void handleLocalDevice(String mac);
	protected abstract void handleLocalDeviceName(String name);
	protected abstract void handleDiscover(String mac, String classOfDevice, String name);
	protected abstract void handleDiscoverFinish();
	protected abstract void handleHFPConnect(int state, String mac);
	protected abstract void handleHFPDisconnect(int state, String mac);
	protected abstract void handleRemoteDeviceName(String mac, String name);
	protected abstract void handlePairedRecord(int pairCnt, int index, String mac, String name);
	protected abstract void handleDeletePairedRecord(int result, String mac);
	protected abstract void handlePaired(int result, String mac);
	protected abstract void handleHFPState(int state);
	protected abstract void handleCallNumber(int state, String number);
	protected abstract void handlePBAPState(int state);
	protected abstract void handlePBAPConnected(int result, String mac);
	protected abstract void handlePBAPParsedata(int cnt, int type, String number, String time, String name);
	protected abstract void handlePBAPParseTotal(int total);
	protected abstract void handlePBCPULLCMTIND();
	protected abstract void handlePlayState(int playState);
	protected abstract void handleMediaTitle(String title);
	protected abstract void handleMediaArtist(String artist);
	protected abstract void handleMediaAlbum(String album);
	protected abstract void handleMediaTime(long time);
	protected abstract void handleMediaPosition(long position);

	protected abstract void handleSignalState(int signal);
	protected abstract void handleBatteryState(int battery);
	protected abstract void handleHFPAudioState(int state);
	protected abstract void handleMicMuteState(int state);
	protected abstract void handleScanModeState(int state);
	protected abstract void handleA2DPstate(int state);
	protected abstract void handleA2DPConnectState(int state, String mac);
	protected abstract void handleA2DPAudioState(int state);
	protected abstract void handleSSPPinCode(String code);
	protected abstract void handleRevMap();
	protected abstract void handleAvrcpConnectState(int state, String mac);

}
