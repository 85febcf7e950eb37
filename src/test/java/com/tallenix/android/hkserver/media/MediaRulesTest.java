/*
 * Checks three rules the media players rest on, each test setting up its own pieces instead of
 * starting the service: how a FileUtils list picks the next track under repeat and shuffle modes,
 * how device and collection lists are filled from the file server's rows, and which scan-state
 * broadcasts reach a registered listener. The first test shares the list callback's record through
 * mPlayed and mCompleted.
 */
package com.tallenix.android.hkserver.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenrira.file.provider.MediaFileBean;
import com.zenrira.file.provider.ProviderHelp;
import com.zenrira.fileserve.FileServerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the media jobs rest on (defaults of /vendor/custom.xml; files under /mnt). */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Indexes handed to onPlayAudio, in order; cleared before each step whose plays are checked.
	 */
	private final List<Integer> mPlayed = new ArrayList<>();
	/**
	 * Count of onPlayListCompleted calls, never reset, so the shuffle check later still expects
	 * the 1 left by the repeat-2 stop.
	 */
	private int mCompleted;

	/**
	 * Beans are added straight to the list with no scan, as /mnt/sdcard/0.mp3 up to size - 1;
	 * onPlayAudio returns true and records the index, the other callbacks do nothing.
	 */
	private FileUtils flashList(int size) {
		FileUtils list = new FileUtils(mContext, MediaDef.FileType.AUDIO, new FileUtils.Callback() {
			public void onPlayListCompleted(FileUtils f) { mCompleted++; }
			public void onPlayModeChanged(FileUtils f) {}
			public boolean onPlayAudio(FileUtils f, String path, int index) { mPlayed.add(index); return true; }
			public boolean onPlayVideo(FileUtils f, String path, int index) { return false; }
			public boolean onPlayImage(FileUtils f, String path, int index) { return false; }
			public void onDeleteFile(FileUtils f, int index) {}
			public void onDeleteAllFile(FileUtils f) {}
			public void onLoadCompleted(FileUtils f) {}
		});
		list.setDeviceType(MediaDef.DeviceType.FLASH);
		for (int i = 0; i < size; i++) {
			MediaFileBean bean = new MediaFileBean();
			bean.setFilepath("/mnt/sdcard/" + i + ".mp3");
			list.getMediaList().add(bean);
		}
		return list;
	}

	/** From the last of 3 tracks: 1 repeats it (a forced step wraps), 2 stops, 3 and 4 loop; shuffle ignores both. */
	@Test
	public void nextTrackFollowsRepeatAndShuffle() {
		FileUtils list = flashList(3);
		list.selectList(2);
		mPlayed.clear();
		// From index 2, repeat 1 replays 2; the forced step (true) wraps forward to 0.
		list.next(1, false, 1, 0);
		list.next(1, true, 1, 0);
		assertEquals(List.of(2, 0), mPlayed);

		list.selectList(2);
		mPlayed.clear();
		// Repeat 2 at the last track plays nothing and reports the list completed once.
		list.next(1, false, 2, 0);
		assertEquals(List.of(), mPlayed);
		assertEquals(1, mCompleted);
		// The first argument picks the direction (1 forward, 0 back): from 2, repeat 3 wraps to 0,
		// back from 0 wraps to 2, then repeat 4 goes back to 1 and forward to 2.
		list.next(1, false, 3, 0);
		list.next(0, false, 3, 0);
		list.next(0, false, 4, 0);
		list.next(1, false, 4, 0);
		assertEquals(List.of(0, 2, 1, 2), mPlayed);

		mPlayed.clear();
		// mPlayed is cleared before selectList here, so the expected 2 includes whatever the
		// selection plays; mCompleted staying 1 shows the shuffled step ended nothing.
		list.selectList(0);
		list.next(0, false, 2, 1);
		assertEquals(2, mPlayed.size());
		assertEquals(1, mCompleted);
	}

	/** A device's list holds the server's rows of the code its path maps to; the collection path maps to the collection table. */
	@Test
	public void listsFollowTheServersDeviceCodes() throws Exception {
		FileServerProvider server = Robolectric.setupContentProvider(FileServerProvider.class, FileServerProvider.AUTHORITY);
		for (String f : new String[] {"/mnt/udisk2/a.mp3", "/mnt/udisk2/v.mp4", "/mnt/sdcard/b.mp3"}) {
			new File(f).getParentFile().mkdirs();
			new File(f).createNewFile();
		}
		// Both roots are scanned so the server holds USB1 rows and the flash row that is then
		// collected.
		server.scan("/mnt/udisk2");
		server.scan("/mnt/sdcard");
		MediaFileBean flashSong = ProviderHelp.getInstance(mContext).getMediaListByType("/mnt/sdcard", 3).get(0);
		ProviderHelp.getInstance(mContext).collectMediaFile(flashSong);

		FileUtils usb1 = new FileUtils(mContext, MediaDef.FileType.AUDIO, null);
		// The list is built for AUDIO, so v.mp4 is left out and only a.mp3 remains.
		usb1.loadFileList("/mnt/udisk2");
		assertEquals(1, usb1.getMediaList().size());
		assertEquals("/mnt/udisk2/a.mp3", usb1.getMediaList().get(0).getFilepath());
		// Loading the collection replaces the USB1 rows: the one entry carries device type 10 and
		// points back to its flash source.
		usb1.loadColFileList(MediaDef.COLLECT_PATH);
		assertEquals(1, usb1.getMediaList().size());
		assertEquals(10, usb1.getMediaList().get(0).getDeviceType());
		assertEquals("/mnt/sdcard/b.mp3", usb1.getMediaList().get(0).getCollectpath());
		// Only one level deep is removed, which is enough for the flat folders made above.
		for (String f : new String[] {"/mnt/udisk2", "/mnt/sdcard"}) {
			for (File c : new File(f).listFiles()) {
				c.delete();
			}
			new File(f).delete();
		}
	}

	/** Only scan states 1-3 reach the players; the server's others (4 removed, 6 ID3 parsing) do not. */
	@Test
	public void onlyScanStatesOneToThreeReachThePlayers() {
		List<Integer> states = new ArrayList<>();
		MediaDeviceManager.getInstance(mContext).regDeviceAction(new MediaDeviceManager.IDeviceState() {
			public void onDeviceState(boolean isMounted, String path) {}
			public void onScanState(int state, String path) { states.add(state); }
		});
		// States go out as 4, 6, 1, 3, and the looper is idled once so all four are delivered
		// before the check.
		for (int state : new int[] {4, 6, 1, 3}) {
			mContext.sendBroadcast(new Intent("com.zenrira.fileserve").putExtra("scanStatus", state)
					.putExtra("devicePath", "/mnt/udisk2"));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1, 3), states);
		assertTrue(MediaDeviceManager.mUsb1IsMounted);
	}
}
