package com.tallenix.android.hkserver.media;

import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.MediaStorage;
import com.tallenix.android.hkserver.host.mcu.MediaPart;
import com.tallenix.android.hkserver.manager.HkServerBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A BD6031 unit for the media job tests: songs on USB1, the service, a client and its events. */
final class MediaRun {
	static final String USB1 = "/mnt/udisk2";
	static final String FLASH = "/mnt/sdcard";
	static final MediaStorage usb = new MediaStorage(USB1);
	static final MediaStorage flash = new MediaStorage(FLASH);
	/** The client's events as "mode,func,value" (mode 11 audio, 12 video). */
	static final List<String> events = new CopyOnWriteArrayList<>();
	static HkServerBinder binder;

	private MediaRun() {
	}

	/** Puts these songs on USB1, starts the service and a client, mounts USB1 and waits for its scan. */
	static IMedia start(String... titles) throws IOException, InterruptedException {
		songs(titles);
		IMedia audio = boot();
		usb.plugIn();
		// The video player hears the scan last: scanning (USB1 << 8 | 1), then completed (| 3).
		String scanning = "12,0," + (3 << 8 | 1);
		String completed = "12,0," + (3 << 8 | 3);
		assertTrue(HkHost.waitFor(() -> events.contains(scanning)
				&& events.lastIndexOf(completed) > events.indexOf(scanning), 5000));
		return audio;
	}

	/** 3 s songs on USB1, tagged with their title, artist "Artist" and album "Album". */
	static void songs(String... titles) {
		for (int i = 0; i < titles.length; i++) {
			usb.track(i + titles[i] + ".wav", 3000, titles[i], "Artist", "Album");
		}
	}

	/** Starts the service (project BD6031) and a client; gives the audio player. */
	static IMedia boot() throws IOException {
		HkHost.writeCustomXml("<project_id value=\"BD6031\"/>");
		binder = HkHost.start();
		HkHost.client((mode, func, value) -> events.add(mode + "," + func + "," + value));
		return binder.getHkMain().getAudio();
	}

	static boolean await(String event) {
		return HkHost.waitFor(() -> events.contains(event), 10000);
	}

	/** Waits until the MCU shows this title. */
	static boolean awaitTitle(String title) {
		return HkHost.waitFor(() -> title.equals(mcu().title), 10000);
	}

	static MediaPart mcu() {
		return HkHost.mcu().part(MediaPart.class);
	}

	static List<String> titles(FileUtils list) {
		List<String> titles = new ArrayList<>();
		list.getMediaList().forEach(bean -> titles.add(bean.getTitle()));
		return titles;
	}

	/** Removes custom.xml and what the test put under /mnt. */
	static void stop() throws IOException, InterruptedException {
		HkHost.removeCustomXml();
		usb.remove();
		flash.remove();
		for (String root : new String[] {USB1, FLASH}) {
			delete(new File(root));
		}
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			Arrays.stream(children).forEach(MediaRun::delete);
		}
		f.delete();
	}
}
