package com.tallenix.android.hkserver.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.zenrira.file.provider.MediaFileBean;
import com.zenrira.file.provider.ProviderHelp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaCollectDeleteTest {

	@After
	public void tearDown() throws Exception {
		MediaRun.stop();
	}

	/**
	 * A client collects the current song (twice: it is listed once) and its copy lands in the flash's
	 * collection folder; deleting it removes it from the list, the server and the disk, and the
	 * next song plays, current at the index the deleted one had. A song bigger than the flash's free
	 * room is refused. A list of songs is deleted whole.
	 */
	@Test
	public void clientCollectsAndDeletesTheCurrentSong() throws Exception {
		IMedia audio = MediaRun.start("Alpha", "Bravo", "Charlie");
		MediaRun.flash.plugIn();
		assertTrue(MediaRun.await("11,0,3")); // flash (0) listed
		audio.setDeviceType(3);
		FileUtils usb = audio.getCurFileUtils();
		audio.selectListIndex(0);
		assertTrue(MediaRun.awaitTitle("Alpha") && MediaRun.await("11,1,0"));
		audio.pause();
		assertTrue(MediaRun.await("11,1,1"));

		usb.collectMediaFile(0);
		usb.collectMediaFile(0);
		assertTrue(MediaRun.await("11,17,3"));
		assertEquals(List.of("Alpha"), MediaRun.titles(audio.getDeviceFileUtils(11)));
		File copy = new File(MediaDef.COLLECT_PATH, "0Alpha.wav");
		File song = new File(MediaRun.USB1, "0Alpha.wav");
		assertTrue(HkHost.waitFor(() -> copy.length() == song.length(), 5000));

		usb.deleteMediaFile(0);
		assertTrue(MediaRun.await("11,21," + (3 << 8 | 0)) && MediaRun.awaitTitle("Bravo"));
		assertEquals(List.of("Bravo", "Charlie"), MediaRun.titles(usb));
		assertEquals(0, usb.getMediaData().getCurListIndex());
		assertTrue(HkHost.waitFor(() -> !song.exists(), 5000));
		assertEquals(2, ProviderHelp.getInstance(HkHost.app()).getMediaListByType(MediaRun.USB1, 3).size());

		// a song bigger than the room left on the flash is refused: nothing listed or copied
		File big = new File(MediaRun.USB1, "2Charlie.wav");
		Files.write(big.toPath(), new byte[3 << 20], StandardOpenOption.APPEND);
		ShadowStatFs.registerStats(MediaRun.FLASH, 4096, 512, 512); // 2 MB free
		usb.collectMediaFile(1);
		assertTrue(MediaRun.await("11,17,2"));
		assertEquals(List.of("Alpha"), MediaRun.titles(audio.getDeviceFileUtils(11)));
		assertFalse(new File(MediaDef.COLLECT_PATH, "2Charlie.wav").exists());

		// deleting from the collection while USB plays reports the collection's device (11)
		audio.getDeviceFileUtils(11).deleteMediaFile(0);
		assertTrue(MediaRun.await("11,21," + (11 << 8 | 0)));

		// a folder of songs handed over as one list is deleted whole, while the worker runs
		File folder = Files.createTempDirectory("songs").toFile();
		for (int round = 0; round < 5; round++) {
			List<MediaFileBean> songs = new ArrayList<>();
			for (int i = 0; i < 300; i++) {
				MediaFileBean bean = new MediaFileBean();
				bean.setMediaType(3);
				bean.setFilepath(Files.createFile(new File(folder, round + "-" + i + ".mp3").toPath()).toString());
				songs.add(bean);
			}
			ProviderHelp.getInstance(HkHost.app()).deleteMediaFile(songs);
			assertTrue(HkHost.waitFor(() -> folder.list().length == 0, 5000));
		}
	}
}
