package com.tallenix.android.hkserver.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tallenix.android.hkserver.mediaplayer.MPModeData.RepeatMode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The rules one device's lists rest on: what a scan lists, the next-track order, the restore. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	private final Context mContext = RuntimeEnvironment.getApplication();
	/** Names of the files the device asked to play, and the number of list ends it reported. */
	private final List<String> mPlayed = new ArrayList<String>();
	private int mListEnds = 0;

	@Before
	public void makeStick() throws Exception {
		mDir.newFile("a.MP3");
		mDir.newFile("b.flac");
		mDir.newFile("notes.txt");
		mDir.newFile("clip.mp4");
		mDir.newFile("photo.JPG");
		mDir.newFolder(".hidden");
		mDir.newFile(".hidden/secret.mp3");
		mDir.newFolder("sub");
		mDir.newFile("sub/c.wav");
	}

	/** Known extensions in any case go to their list, other files and hidden folders stay out. */
	@Test
	public void scanListsFilesByExtension() {
		MediaUtils usb = scannedDevice();

		assertEquals(MPModeData.ScanState.COMPLETED, usb.getScanState());
		assertEquals(3, usb.audioListCount());
		assertEquals("a.MP3", usb.audioListGetByid(0).getPlayFile().getName());
		assertEquals("c.wav", usb.audioListGetByid(2).getPlayFile().getName());
		assertEquals(1, usb.videoListCount());
		assertEquals(1, usb.imageListCount());
		// root block: the folder sub, then a.MP3, b.flac, clip.mp4, photo.JPG
		assertEquals(5, usb.folderGetCurDirCnt());
	}

	/** ORDER stops at the last track, CIRCLE wraps, ONE repeats unless stepped by hand. */
	@Test
	public void nextTrackFollowsRepeatMode() {
		MediaUtils usb = scannedDevice();
		usb.audioListSelectId(2);
		usb.setRepeatMode(RepeatMode.ORDER);
		usb.AVNext(0, false);
		assertEquals(1, mListEnds);

		usb.setRepeatMode(RepeatMode.CIRCLE);
		usb.AVNext(0, false);
		usb.setRepeatMode(RepeatMode.ONE);
		usb.AVNext(0, false);
		usb.AVNext(0, true);
		assertEquals("[c.wav, a.MP3, a.MP3, b.flac]", mPlayed.toString());
	}

	/** Random plays every track once before any repeats. */
	@Test
	public void randomPlaysEachTrackOncePerRound() {
		MediaUtils usb = scannedDevice();
		usb.audioListSelectId(0);
		usb.audioSetRandomMode(true);
		mPlayed.clear();
		for (int i = 0; i < 3; i++) {
			usb.AVNext(0, false);
		}
		assertEquals(3, new HashSet<String>(mPlayed).size());
	}

	/** The saved track and position come back only on a stick whose counts are unchanged. */
	@Test
	public void restoreOnlyWhenCountsMatch() throws Exception {
		MediaUtils usb = scannedDevice();
		usb.audioListSelectId(1);
		usb.updatePlayPosition(42000);
		usb.savePlayInfo();

		MediaUtils again = scannedDevice();
		mPlayed.clear();
		again.playDefault();
		assertEquals("[b.flac]", mPlayed.toString());
		assertTrue(again.isNeedSeek());
		assertEquals(42000, again.getSeekPosition());

		mDir.newFile("sub/d.ogg");
		MediaUtils changed = scannedDevice();
		mPlayed.clear();
		changed.playDefault();
		assertEquals("[a.MP3]", mPlayed.toString());
	}

	/** A stick whose counts changed starts afresh, and so does its next scan. */
	@Test
	public void changedStickForgetsTheOldTrack() throws Exception {
		MediaUtils usb = scannedDevice();
		usb.audioListSelectId(2);
		usb.savePlayInfo();

		mDir.newFile("0.mp3");
		scannedDevice();
		MediaUtils again = scannedDevice();
		mPlayed.clear();
		again.playDefault();
		assertEquals("[0.mp3]", mPlayed.toString());
	}

	private MediaUtils scannedDevice() {
		MediaUtils usb = new MediaUtils(mContext, (byte) 3);
		usb.setPlayCallback(new Recorder());
		usb.mediaMounted();
		usb.scanMediaFiles(mDir.getRoot().getPath());
		return usb;
	}

	private class Recorder implements MediaUtils.PlayCallback {
		private boolean played(File file) {
			mPlayed.add(file.getName());
			return true;
		}

		public boolean onPlayAudio(MediaUtils media, File file, int index) {
			return played(file);
		}

		public boolean onPlayVideo(MediaUtils media, File file, int index) {
			return played(file);
		}

		public boolean onPlayImage(MediaUtils media, File file, int index) {
			return played(file);
		}

		public void onEnterDirectory(MediaUtils media, File dir) {
		}

		public void onPlayListCompleted(MediaUtils media) {
			mListEnds++;
		}

		public void onScanStateChanged(MediaUtils media, int state) {
		}

		public void onNextModeChanged(MediaUtils media) {
		}

		public void onIndexInvalid(MediaUtils media) {
		}
	}
}
