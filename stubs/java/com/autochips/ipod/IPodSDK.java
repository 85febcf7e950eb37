// Stand-in for the head unit's vendor iPod SDK (com.autochips.ipod): one iPod with a small library of playlists, artists, albums and tracks with cover art; keeps the connection status, the browse position, the play queue and play state, repeat and shuffle, and whether its audio is routed, and reports connection, browse results and playback status through the event callbacks.
package com.autochips.ipod;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class IPodSDK {

	public static class IPodException extends Exception {
		public IPodException(String message) {
			super(message);
		}
	}

	public interface EventCallback {
		void onEvent(NOTIFY_INFO_T info);
	}

	public interface PlayAudioEventCallback {
		void onEvent(PLAY_AUDIO_INFO_E info);
	}

	public enum STATUS_E {
		BAD_STATUS, CONNECTING, CONNECTED, DISCONNECT, CONNECT_FAIL
	}

	/** The ordinals 0..9 are the play status numbers the callers map back. */
	public enum PLAY_ST_EX_E {
		PB_ST_EX_STOP_0X00,
		PB_ST_EX_PLAY_0X01,
		PB_ST_EX_PAUSE_0X02,
		PB_ST_EX_PF_0X03,
		PB_ST_EX_FR_0X04,
		PB_ST_EX_REWIND_0X05,
		PB_ST_EX_FFW_SEEK_STOP,
		PB_ST_EX_REW_SEEK_STOP,
		PB_ST_EX_FFW_SEEK_START,
		PB_ST_EX_REW_SEEK_START,
		PB_ST_EX_ERR_0XFF
	}

	/** The ordinal of each code is its number (0x00..0x0D), and valueOf(int) maps it back. */
	public enum PLAY_CONTROL_CODE_E {
		PLAY_CTRL_RESERVED,
		PLAY_CTRL_PLAY_PAUSE,
		PLAY_CTRL_STOP,
		PLAY_CTRL_NEXT_TRACK,
		PLAY_CTRL_PRE_TRACK,
		PLAY_CTRL_START_FF,
		PLAY_CTRL_START_REW,
		PLAY_CTRL_END_FF_REW,
		PLAY_CTRL_NEXT,
		PLAY_CTRL_PRE,
		PLAY_CTRL_PLAY,
		PLAY_CTRL_PAUSE,
		PLAY_CTRL_NEXT_CHAP,
		PLAY_CTRL_PRE_CHAP,
		PLAY_CTRL_SHUFFLE,
		PLAY_CTRL_REPEAT;

		/** An unknown number is the reserved code, which does nothing. */
		public static PLAY_CONTROL_CODE_E valueOf(int code) {
			PLAY_CONTROL_CODE_E[] codes = values();
			return (code >= 0 && code < codes.length) ? codes[code] : PLAY_CTRL_RESERVED;
		}
	}

	/** The ordinal of each category is its number (0x00..0x0A). */
	public enum DB_CATEGORY_TYPE_E {
		DB_TYPE_TOP_LEVEL,
		DB_TYPE_PLAYLIST,
		DB_TYPE_ARTIST,
		DB_TYPE_ALBUM,
		DB_TYPE_GENRE,
		DB_TYPE_TRACK,
		DB_TYPE_COMPOSER,
		DB_TYPE_AUDIOBOOK,
		DB_TYPE_PODCAST,
		DB_TYPE_NESTED_PLAYLIST,
		DB_TYPE_GENIUS_MIXES;

		/** null for an unknown number. */
		public static DB_CATEGORY_TYPE_E valueOf(int type) {
			DB_CATEGORY_TYPE_E[] types = values();
			return (type >= 0 && type < types.length) ? types[type] : null;
		}
	}

	public enum REPEAT_SETTING_E {
		REPEAT_OFF, REPEAT_ONE_TRACK, REPEAT_ALL_TRACKS
	}

	public enum SHUFFLE_SETTING_E {
		SHUFFLE_OFF, SHUFFLE_TRACKS, SHUFFLE_ALBUMS
	}

	public enum NOTIFY_TYPE_E {
		PB_STATUS, DIGITALAUIDO_CFG, CONNECT_STATUS_NOTIFY, ARTWORK_INFO, MEDIA_ITEM_INFO, DB_INFO_DONE
	}

	public enum ARTWORK_TYPE_E {
		TYPE_JPEG, TYPE_BITMAP
	}

	public enum PLAY_AUDIO_INFO_E {
		START_PLAY_AUDIO_DONE, CBM_REQUEST_FORBID
	}

	public static class NOTIFY_INFO_T {
		public NOTIFY_TYPE_E eNotifyType;
		public Object rNotify;
	}

	public static class PB_NOTIFY_STATUS_INF_T {
		public boolean trackSecOffsetValid;
		public int trackSecOffset;
		public boolean trackIndexValid;
		public int trackIndex;
		public int pbStatuValid;
		public PLAY_ST_EX_E eStatus;
		public boolean shuffleStateValid;
		public int shuffleState;
		public boolean repeatStateValid;
		public int repeatState;
		public boolean trackUIDValid;
	}

	public static class CONNECT_STATUS_T {
		public STATUS_E iPodStatus;
	}

	public static class MEDIA_ITEM_T {
		public int medPlayDurationInMilliSec;
		public byte[] medTitle;
		public byte[] medArtist;
		public byte[] medAlbumTitle;
		public byte[] medGenre;
	}

	public static class DB_NOTIFY_INFO_T {
		public int dbCnt;
	}

	public static class DB_RECITEM_T {
		public byte[] szRecInfo;
	}

	public static class PLAY_ST_INFO_T {
		public PLAY_ST_EX_E ePbStatus;
	}

	public static class ARTWORK_DATA_T {
		public int dataBufSize;
		public byte[] pvData;
		public ARTWORK_TYPE_E type;
		public int imgWidth;
		public int imgHeight;

		public ARTWORK_DATA_T() {
		}
	}

	/** One track of the library. */
	private static final class Track {
		final String title;
		final String artist;
		final String album;
		final String genre;
		final int durationMs;

		Track(String title, String artist, String album, String genre, int durationMs) {
			this.title = title;
			this.artist = artist;
			this.album = album;
			this.genre = genre;
			this.durationMs = durationMs;
		}
	}

	/** A browse level: a category over the tracks the levels above narrowed it to. */
	private static final class Level {
		final DB_CATEGORY_TYPE_E category;
		final List<Track> scope;

		Level(DB_CATEGORY_TYPE_E category, List<Track> scope) {
			this.category = category;
			this.scope = scope;
		}
	}

	/** The playback status is reported once a second while playing, and the position moves on by as much. */
	private static final int TICK_MS = 1000;
	private static final int COVER_SIZE = 64;

	private static IPodSDK sInstance = null;

	private final List<Track> mTracks = new ArrayList<Track>();
	private final List<String> mPlaylistNames = new ArrayList<String>();
	private final List<List<Track>> mPlaylists = new ArrayList<List<Track>>();
	private final Map<String, Integer> mCoverColors = new HashMap<String, Integer>();
	private final Map<String, byte[]> mCovers = new HashMap<String, byte[]>();

	private STATUS_E mConnectStatus = STATUS_E.DISCONNECT;
	private boolean mInited = false;
	private EventCallback mEventCallback = null;
	private PlayAudioEventCallback mPlayAudioEventCallback = null;

	private final ArrayList<Level> mLevels = new ArrayList<Level>();

	/** The queue in the order it was chosen in; mQueue is it, or it shuffled. */
	private List<Track> mQueueOrder = new ArrayList<Track>();
	private List<Track> mQueue = new ArrayList<Track>();
	private final Random mRandom = new Random(1);
	private int mQueueIndex = -1;
	private PLAY_ST_EX_E mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_STOP_0X00;
	private int mPositionMs = 0;
	private REPEAT_SETTING_E mRepeat = REPEAT_SETTING_E.REPEAT_OFF;
	private SHUFFLE_SETTING_E mShuffle = SHUFFLE_SETTING_E.SHUFFLE_OFF;
	private boolean mAudioPlaying = false;
	private boolean mCbmRequested = false;

	/** What the last PB_STATUS told; the next one carries only what differs, besides the position. */
	private Track mReportedTrack = null;
	private int mReportedIndex = -1;
	private PLAY_ST_EX_E mReportedStatus = null;
	private REPEAT_SETTING_E mReportedRepeat = null;
	private SHUFFLE_SETTING_E mReportedShuffle = null;

	/** The SDK's own thread: it delivers the events in order, outside the lock, and ticks the playback. */
	private final ScheduledExecutorService mEvents = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "IPodSDK-events");
			thread.setDaemon(true);
			return thread;
		}
	});

	private IPodSDK() {
		Track morning = new Track("Morning Road", "Aster Lane", "First Light", "Pop", 201000);
		Track harbour = new Track("Harbour Lights", "Aster Lane", "First Light", "Pop", 187000);
		Track night = new Track("Night Drive", "Aster Lane", "City Hours", "Rock", 243000);
		Track river = new Track("Slow River", "Mira Tan", "Quiet Rooms", "Jazz", 305000);
		Track boats = new Track("Paper Boats", "Mira Tan", "Quiet Rooms", "Jazz", 222000);
		mTracks.addAll(Arrays.asList(morning, harbour, night, river, boats));
		mPlaylistNames.add("Favourites");
		mPlaylists.add(Arrays.asList(morning, river));
		mPlaylistNames.add("Road Trip");
		mPlaylists.add(Arrays.asList(night, harbour, boats));
		mLevels.add(new Level(DB_CATEGORY_TYPE_E.DB_TYPE_TOP_LEVEL, mTracks));
		mCoverColors.put("First Light", 0xFFE0A030);
		mCoverColors.put("City Hours", 0xFF3050C0);
		mCoverColors.put("Quiet Rooms", 0xFF30A060);
		mEvents.scheduleAtFixedRate(new Runnable() {
			public void run() {
				tick();
			}
		}, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
	}

	public static synchronized IPodSDK getInstance() {
		if (sInstance == null) {
			sInstance = new IPodSDK();
		}
		return sInstance;
	}

	// ---- events ----

	private void post(final NOTIFY_TYPE_E type, final Object data) {
		final EventCallback callback = mEventCallback;
		if (callback == null) {
			return;
		}
		mEvents.execute(new Runnable() {
			public void run() {
				NOTIFY_INFO_T info = new NOTIFY_INFO_T();
				info.eNotifyType = type;
				info.rNotify = data;
				callback.onEvent(info);
			}
		});
	}

	private void postAudio(final PLAY_AUDIO_INFO_E info) {
		final PlayAudioEventCallback callback = mPlayAudioEventCallback;
		if (callback == null) {
			return;
		}
		mEvents.execute(new Runnable() {
			public void run() {
				callback.onEvent(info);
			}
		});
	}

	private void setConnectStatus(STATUS_E status) {
		mConnectStatus = status;
		CONNECT_STATUS_T info = new CONNECT_STATUS_T();
		info.iPodStatus = status;
		post(NOTIFY_TYPE_E.CONNECT_STATUS_NOTIFY, info);
	}

	/**
	 * The run's or test's call: the iPod is plugged into the unit's USB port. It reports CONNECTING,
	 * then CONNECTED once its authentication passes; one that does not authenticate stays CONNECTING.
	 */
	public synchronized void plugIn(boolean authenticates) {
		if (mConnectStatus != STATUS_E.DISCONNECT) {
			return;
		}
		setConnectStatus(STATUS_E.CONNECTING);
		if (authenticates) {
			mReportedTrack = null;
			mReportedIndex = -1;
			mReportedStatus = null;
			mReportedRepeat = null;
			mReportedShuffle = null;
			setConnectStatus(STATUS_E.CONNECTED);
		}
	}

	/** The run's or test's call: the iPod is pulled out. It pauses, its audio is no longer routed, and browsing starts again at the top. */
	public synchronized void plugOut() {
		if (mConnectStatus == STATUS_E.DISCONNECT) {
			return;
		}
		if (mPlayStatus == PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01) {
			mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02;
		}
		mAudioPlaying = false;
		mCbmRequested = false;
		mLevels.clear();
		mLevels.add(new Level(DB_CATEGORY_TYPE_E.DB_TYPE_TOP_LEVEL, mTracks));
		setConnectStatus(STATUS_E.DISCONNECT);
	}

	/** DB_INFO_DONE with the record count of the level browsing is now at. */
	private void reportLevel() {
		DB_NOTIFY_INFO_T info = new DB_NOTIFY_INFO_T();
		info.dbCnt = records(currentLevel().category, currentLevel().scope).size();
		post(NOTIFY_TYPE_E.DB_INFO_DONE, info);
	}

	/** PB_STATUS with the position, and with the track index, play status, shuffle and repeat where they changed. */
	private void reportPlayback() {
		PB_NOTIFY_STATUS_INF_T status = new PB_NOTIFY_STATUS_INF_T();
		Track track = currentTrack();
		status.trackSecOffsetValid = true;
		status.trackSecOffset = mPositionMs / 1000;
		if (track != mReportedTrack || mQueueIndex != mReportedIndex) {
			status.trackIndexValid = true;
			status.trackIndex = track == null ? -1 : mQueueIndex;
			mReportedTrack = track;
			mReportedIndex = mQueueIndex;
		}
		if (mPlayStatus != mReportedStatus) {
			status.pbStatuValid = 1;
			status.eStatus = mPlayStatus;
			mReportedStatus = mPlayStatus;
		}
		if (mShuffle != mReportedShuffle) {
			status.shuffleStateValid = true;
			status.shuffleState = mShuffle.ordinal();
			mReportedShuffle = mShuffle;
		}
		if (mRepeat != mReportedRepeat) {
			status.repeatStateValid = true;
			status.repeatState = mRepeat.ordinal();
			mReportedRepeat = mRepeat;
		}
		post(NOTIFY_TYPE_E.PB_STATUS, status);
	}

	/** Once a second while playing: the position moves on; at the end of the track the next one starts as repeat says. */
	private synchronized void tick() {
		Track track = currentTrack();
		if (mConnectStatus != STATUS_E.CONNECTED || mPlayStatus != PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01 || track == null) {
			return;
		}
		mPositionMs += TICK_MS;
		if (mPositionMs >= track.durationMs) {
			if (mRepeat == REPEAT_SETTING_E.REPEAT_ONE_TRACK) {
				startTrack(mQueueIndex);
			} else if (mQueueIndex + 1 < mQueue.size() || mRepeat == REPEAT_SETTING_E.REPEAT_ALL_TRACKS) {
				step(1);
			} else {
				mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_STOP_0X00;
				mPositionMs = 0;
			}
		}
		reportPlayback();
	}

	private void checkConnected() throws IPodException {
		if (mConnectStatus != STATUS_E.CONNECTED) {
			throw new IPodException("iPod not connected: " + mConnectStatus);
		}
	}

	public synchronized boolean init(boolean callFromQB) {
		mInited = true;
		return true;
	}

	/** Stops the audio; returns whether the SDK was initialised. */
	public synchronized boolean deinit(boolean callFromQB) {
		boolean wasInited = mInited;
		mInited = false;
		mAudioPlaying = false;
		mCbmRequested = false;
		return wasInited;
	}

	public synchronized void setEventCallback(EventCallback callback) throws IPodException {
		mEventCallback = callback;
	}

	public synchronized void setPlayAudioEventCallback(PlayAudioEventCallback callback) throws IPodException {
		mPlayAudioEventCallback = callback;
	}

	/** Answers also before init and while nothing is plugged in. */
	public synchronized STATUS_E getConnectStatus() throws IPodException {
		return mConnectStatus;
	}

	/** Routes the iPod's audio (asking the channel manager for it); false while not connected. */
	public synchronized boolean startPlayAudio() {
		if (mConnectStatus != STATUS_E.CONNECTED) {
			return false;
		}
		mCbmRequested = true;
		if (!mAudioPlaying) {
			mAudioPlaying = true;
			postAudio(PLAY_AUDIO_INFO_E.START_PLAY_AUDIO_DONE);
		}
		return true;
	}

	public synchronized void stopPlayAudio() {
		mAudioPlaying = false;
	}

	public synchronized void stopCBM() {
		mCbmRequested = false;
	}

	// ---- browsing ----

	private Level currentLevel() {
		return mLevels.get(mLevels.size() - 1);
	}

	private static List<String> distinct(List<Track> tracks, DB_CATEGORY_TYPE_E category) {
		List<String> names = new ArrayList<String>();
		for (Track t : tracks) {
			String name = category == DB_CATEGORY_TYPE_E.DB_TYPE_ARTIST ? t.artist
					: category == DB_CATEGORY_TYPE_E.DB_TYPE_ALBUM ? t.album : t.genre;
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	/** The record names of a category over a scope; this library has no composers, books, podcasts or mixes. */
	private List<String> records(DB_CATEGORY_TYPE_E category, List<Track> scope) {
		List<String> names = new ArrayList<String>();
		switch (category) {
		case DB_TYPE_PLAYLIST:
			names.addAll(mPlaylistNames);
			break;
		case DB_TYPE_ARTIST:
		case DB_TYPE_ALBUM:
		case DB_TYPE_GENRE:
			names.addAll(distinct(scope, category));
			break;
		case DB_TYPE_TRACK:
			for (Track t : scope) {
				names.add(t.title);
			}
			break;
		default:
			break;
		}
		return names;
	}

	/** The level one step below record index of level, or null when that category has no level below. */
	private Level below(Level level, int index) {
		List<Track> narrowed = new ArrayList<Track>();
		switch (level.category) {
		case DB_TYPE_PLAYLIST:
			return new Level(DB_CATEGORY_TYPE_E.DB_TYPE_TRACK, mPlaylists.get(index));
		case DB_TYPE_GENRE:
		case DB_TYPE_ARTIST:
		case DB_TYPE_ALBUM: {
			String name = records(level.category, level.scope).get(index);
			for (Track t : level.scope) {
				String value = level.category == DB_CATEGORY_TYPE_E.DB_TYPE_GENRE ? t.genre
						: level.category == DB_CATEGORY_TYPE_E.DB_TYPE_ARTIST ? t.artist : t.album;
				if (value.equals(name)) {
					narrowed.add(t);
				}
			}
			DB_CATEGORY_TYPE_E next = level.category == DB_CATEGORY_TYPE_E.DB_TYPE_GENRE
					? DB_CATEGORY_TYPE_E.DB_TYPE_ARTIST
					: level.category == DB_CATEGORY_TYPE_E.DB_TYPE_ARTIST
							? DB_CATEGORY_TYPE_E.DB_TYPE_ALBUM : DB_CATEGORY_TYPE_E.DB_TYPE_TRACK;
			return new Level(next, narrowed);
		}
		default:
			return null;
		}
	}

	/**
	 * index -1 goes to the top of the category over the whole library. Another index selects a
	 * record of the current category and goes one level down (playlist to its tracks, genre to
	 * artists, artist to albums, album to tracks); a track has no level below.
	 */
	public synchronized void selectDBRecord(DB_CATEGORY_TYPE_E category, int index) throws IPodException {
		checkConnected();
		if (category == null) {
			throw new IPodException("unknown category");
		}
		if (index == -1) {
			mLevels.clear();
			mLevels.add(new Level(category, mTracks));
			reportLevel();
			return;
		}
		Level level = currentLevel();
		if (category != level.category) {
			throw new IPodException("category " + category + " is not the current one: " + level.category);
		}
		if (index < 0 || index >= records(level.category, level.scope).size()) {
			throw new IPodException("no record " + index + " in " + category);
		}
		Level next = below(level, index);
		if (next != null) {
			mLevels.add(next);
			reportLevel();
		}
	}

	public synchronized DB_CATEGORY_TYPE_E getCurDBCategory() throws IPodException {
		checkConnected();
		return currentLevel().category;
	}

	/** Up to count record names of the category from start, over the current level's tracks, as UTF-8. */
	public synchronized DB_RECITEM_T[] retrieveSelectDBRecords(DB_CATEGORY_TYPE_E category, int start, int count)
			throws IPodException {
		checkConnected();
		if (category == null) {
			throw new IPodException("unknown category");
		}
		List<String> names = records(category, currentLevel().scope);
		int from = Math.max(0, start);
		int to = Math.min(names.size(), from + Math.max(0, count));
		DB_RECITEM_T[] items = new DB_RECITEM_T[Math.max(0, to - from)];
		for (int i = from; i < to; i++) {
			items[i - from] = new DB_RECITEM_T();
			items[i - from].szRecInfo = names.get(i).getBytes(StandardCharsets.UTF_8);
		}
		return items;
	}

	/** One level up; false at the top. */
	public synchronized boolean backToPrevDB() throws IPodException {
		checkConnected();
		if (mLevels.size() <= 1) {
			return false;
		}
		mLevels.remove(mLevels.size() - 1);
		reportLevel();
		return true;
	}

	// ---- playback ----

	private Track currentTrack() {
		return (mQueueIndex >= 0 && mQueueIndex < mQueue.size()) ? mQueue.get(mQueueIndex) : null;
	}

	private void startTrack(int index) {
		mQueueIndex = index;
		mPositionMs = 0;
	}

	/** A new queue from its track at index; with shuffle on, the rest of it follows in a random order. */
	private void setQueue(List<Track> tracks, int index) {
		mQueueOrder = new ArrayList<Track>(tracks);
		mQueue = mQueueOrder;
		startTrack(index);
		applyShuffle();
	}

	/** Shuffle on puts the queue after the current track in a random order; off restores the order it was chosen in. */
	private void applyShuffle() {
		Track track = currentTrack();
		List<Track> queue = new ArrayList<Track>(mQueueOrder);
		if (mShuffle != SHUFFLE_SETTING_E.SHUFFLE_OFF) {
			queue.remove(track);
			Collections.shuffle(queue, mRandom);
			if (track != null) {
				queue.add(0, track);
			}
		}
		mQueue = queue;
		mQueueIndex = queue.indexOf(track);
	}

	/**
	 * In a track list the queue is that list from the track at index; on a playlist, genre,
	 * artist or album the queue is the tracks of the record at index, from its first.
	 */
	public synchronized void playCurrentSelection(int index) throws IPodException {
		checkConnected();
		Level level = currentLevel();
		if (index < 0 || index >= records(level.category, level.scope).size()) {
			throw new IPodException("no record " + index + " in " + level.category);
		}
		if (level.category == DB_CATEGORY_TYPE_E.DB_TYPE_TRACK) {
			setQueue(level.scope, index);
		} else {
			setQueue(below(level, index).scope, 0);
		}
		mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01;
		reportPlayback();
	}

	/** Moves by step in the queue; past either end it wraps with repeat all, else it stays. */
	private void step(int step) {
		if (mQueue.isEmpty()) {
			return;
		}
		int index = mQueueIndex + step;
		if (index < 0 || index >= mQueue.size()) {
			if (mRepeat != REPEAT_SETTING_E.REPEAT_ALL_TRACKS) {
				mPositionMs = 0;
				return;
			}
			index = (index + mQueue.size()) % mQueue.size();
		}
		startTrack(index);
	}

	private void play() {
		if (mQueue.isEmpty()) {
			setQueue(mTracks, 0);
		}
		mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01;
	}

	public synchronized void playControl(PLAY_CONTROL_CODE_E code) throws IPodException {
		checkConnected();
		if (code == null) {
			throw new IPodException("unknown play control code");
		}
		switch (code) {
		case PLAY_CTRL_PLAY_PAUSE:
			if (mPlayStatus == PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01) {
				mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02;
			} else {
				play();
			}
			break;
		case PLAY_CTRL_PLAY:
			play();
			break;
		case PLAY_CTRL_PAUSE:
			if (mPlayStatus == PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01) {
				mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_PAUSE_0X02;
			}
			break;
		case PLAY_CTRL_STOP:
			mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_STOP_0X00;
			mPositionMs = 0;
			break;
		case PLAY_CTRL_NEXT_TRACK:
		case PLAY_CTRL_NEXT:
			step(1);
			break;
		case PLAY_CTRL_PRE_TRACK:
		case PLAY_CTRL_PRE:
			step(-1);
			break;
		case PLAY_CTRL_START_FF:
			if (currentTrack() != null) {
				mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_FFW_SEEK_START;
			}
			break;
		case PLAY_CTRL_START_REW:
			if (currentTrack() != null) {
				mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_REW_SEEK_START;
			}
			break;
		case PLAY_CTRL_END_FF_REW:
			if (mPlayStatus == PLAY_ST_EX_E.PB_ST_EX_FFW_SEEK_START
					|| mPlayStatus == PLAY_ST_EX_E.PB_ST_EX_REW_SEEK_START) {
				mPlayStatus = PLAY_ST_EX_E.PB_ST_EX_PLAY_0X01;
			}
			break;
		case PLAY_CTRL_SHUFFLE:
			mShuffle = SHUFFLE_SETTING_E.values()[(mShuffle.ordinal() + 1) % SHUFFLE_SETTING_E.values().length];
			applyShuffle();
			break;
		case PLAY_CTRL_REPEAT:
			mRepeat = REPEAT_SETTING_E.values()[(mRepeat.ordinal() + 1) % REPEAT_SETTING_E.values().length];
			break;
		default:
			// reserved code; the library has no chapters
			break;
		}
		reportPlayback();
	}

	public synchronized REPEAT_SETTING_E getRepeatSetting() throws IPodException {
		checkConnected();
		return mRepeat;
	}

	public synchronized SHUFFLE_SETTING_E getShuffleSetting() throws IPodException {
		checkConnected();
		return mShuffle;
	}

	/** -1 when nothing is queued. */
	public synchronized int getCurPlayingTrackIdx() throws IPodException {
		checkConnected();
		return currentTrack() == null ? -1 : mQueueIndex;
	}

	public synchronized PLAY_ST_INFO_T getPlayStatus() throws IPodException {
		checkConnected();
		PLAY_ST_INFO_T info = new PLAY_ST_INFO_T();
		info.ePbStatus = mPlayStatus;
		return info;
	}

	/** Milliseconds into the current track, kept within it. */
	public synchronized void seek(int positionMs) throws IPodException {
		checkConnected();
		Track track = currentTrack();
		if (track == null) {
			throw new IPodException("no current track");
		}
		mPositionMs = Math.max(0, Math.min(positionMs, track.durationMs));
		reportPlayback();
	}

	public synchronized int getCurTrackDuration() throws IPodException {
		checkConnected();
		Track track = currentTrack();
		return track == null ? 0 : track.durationMs;
	}

	public synchronized String getCurTrackTitle() throws IPodException {
		checkConnected();
		Track track = currentTrack();
		return track == null ? "" : track.title;
	}

	public synchronized String getCurTrackArtist() throws IPodException {
		checkConnected();
		Track track = currentTrack();
		return track == null ? "" : track.artist;
	}

	public synchronized String getCurTrackAlbum() throws IPodException {
		checkConnected();
		Track track = currentTrack();
		return track == null ? "" : track.album;
	}

	public synchronized String getCurTrackGenre() throws IPodException {
		checkConnected();
		Track track = currentTrack();
		return track == null ? "" : track.genre;
	}

	/** The current track's album cover as JPEG; empty when nothing is queued. */
	public synchronized ARTWORK_DATA_T getCurTrackArtWorkData() throws IPodException {
		checkConnected();
		ARTWORK_DATA_T data = new ARTWORK_DATA_T();
		data.type = ARTWORK_TYPE_E.TYPE_JPEG;
		Track track = currentTrack();
		data.pvData = track == null ? new byte[0] : cover(track.album);
		data.dataBufSize = data.pvData.length;
		data.imgWidth = track == null ? 0 : COVER_SIZE;
		data.imgHeight = data.imgWidth;
		return data;
	}

	/** Each album's cover is a square of its own colour, encoded once. */
	private byte[] cover(String album) {
		byte[] jpeg = mCovers.get(album);
		if (jpeg == null) {
			Bitmap bitmap = Bitmap.createBitmap(COVER_SIZE, COVER_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(mCoverColors.get(album));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			bitmap.recycle();
			jpeg = out.toByteArray();
			mCovers.put(album, jpeg);
		}
		return jpeg;
	}
}
