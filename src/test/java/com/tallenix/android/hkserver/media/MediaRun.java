package com.tallenix.android.hkserver.media;

import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.MediaPart;
import com.tallenix.android.hkserver.manager.HkServerBinder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.Vold;

/** A BD6031 unit for the media job tests: songs on USB1, the service, a client and its events. */
final class MediaRun {
	static final String USB1 = "/mnt/udisk2";
	static final String FLASH = "/mnt/sdcard";
	/** The client's events as "mode,func,value" (mode 11 audio, 12 video). */
	static final List<String> events = new CopyOnWriteArrayList<>();
	static HkServerBinder binder;

	private MediaRun() {
	}

	/** Puts these songs on USB1, starts the service and a client, mounts USB1 and waits for its scan. */
	static IMedia start(String... titles) throws IOException {
		songs(titles);
		IMedia audio = boot();
		Vold.mount(HkHost.app(), USB1);
		// The video player hears the scan last: scanning (USB1 << 8 | 1), then completed (| 3).
		String scanning = "12,0," + (3 << 8 | 1);
		String completed = "12,0," + (3 << 8 | 3);
		assertTrue(HkHost.waitFor(() -> events.contains(scanning)
				&& events.lastIndexOf(completed) > events.indexOf(scanning), 5000));
		return audio;
	}

	static void songs(String... titles) throws IOException {
		new File(USB1).mkdirs();
		for (int i = 0; i < titles.length; i++) {
			song(new File(USB1, i + titles[i] + ".wav"), titles[i]);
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
	static void stop() {
		HkHost.removeCustomXml();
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

	/** 3 s of 8 kHz 8-bit mono silence, tagged (ID3v1) with this title, artist "Artist", album "Album". */
	static void song(File f, String title) throws IOException {
		int bytes = 24000;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + bytes));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeInt(Integer.reverseBytes(0x00010001));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(0x00080001));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(bytes));
			out.write(new byte[bytes]);
			byte[] tag = new byte[128];
			System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
			System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
			System.arraycopy("Artist".getBytes(), 0, tag, 33, 6);
			System.arraycopy("Album".getBytes(), 0, tag, 63, 5);
			out.write(tag);
		}
		// One time for all, so the provider's order (last_time desc, title asc) is by title.
		f.setLastModified(1_600_000_000_000L);
	}
}
