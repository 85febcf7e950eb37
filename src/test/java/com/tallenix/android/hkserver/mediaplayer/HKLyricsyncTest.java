package com.tallenix.android.hkserver.mediaplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HKLyricsyncTest {

	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	/** The .lrc beside the track (GBK, one line with two time tags) answers the line for a time. */
	@Test
	public void lineIsFoundForPlayTime() throws Exception {
		File track = mDir.newFile("song.mp3");
		FileOutputStream out = new FileOutputStream(new File(mDir.getRoot(), "song.LRC"));
		out.write("[ti:song]\n[00:01.50]第一句\n[00:04.00][00:10.00]副歌\n[00:07.00]第三句\n".getBytes("GBK"));
		out.close();
		HKLyricsync lyrics = new HKLyricsync();
		lyrics.serchLrcFile(track.getPath());

		assertEquals(-1, lyrics.selectIndex(1000));
		assertEquals(0, lyrics.selectIndex(1500));
		assertEquals(2, lyrics.selectIndex(8000));
		assertEquals("第三句", lyrics.getCurrentLrc(2));
		assertEquals("副歌", lyrics.getCurrentLrc(lyrics.selectIndex(12000)));
		assertEquals(3, lyrics.getLrcCurOrCount(1));
		assertEquals(4, lyrics.getLrcCurOrCount(0));
	}

	/** A track without a .lrc file keeps no lines, so the index stays -1 while it plays. */
	@Test
	public void trackWithoutLyricsHasNoLine() throws Exception {
		HKLyricsync lyrics = new HKLyricsync();
		lyrics.serchLrcFile(mDir.newFile("other.mp3").getPath());

		assertEquals(-1, lyrics.selectIndex(5000));
		assertEquals(-1, lyrics.getLrcCurOrCount(1));
		assertEquals(0, lyrics.getLrcCurOrCount(0));
		assertEquals("", lyrics.getCurrentLrc(0));
	}
}
