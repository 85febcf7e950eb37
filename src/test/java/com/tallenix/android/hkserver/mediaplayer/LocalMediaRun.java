package com.tallenix.android.hkserver.mediaplayer;

import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.MediaStorage;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.host.mcu.MediaPart;
import com.tallenix.android.hkserver.manager.HkManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the local media job tests share: the service started under the default project with the
 * unit's configuration naming the test's storage paths, and a media UI client whose page is on top.
 * The tests run as root in a private mount namespace (README, "Start"): the storage is mounted.
 */
final class LocalMediaRun {
	/** The media system's events (mode 16) the client got, as "func,value". */
	static final List<String> events = new CopyOnWriteArrayList<String>();
	static HkManager client;

	private LocalMediaRun() {
	}

	static HkManager start(String customTags) throws IOException {
		HkHost.writeCustomXml(customTags);
		HkHost.start();
		client = HkHost.client((mode, func, value) -> {
			if (mode == 16) {
				events.add(func + "," + value);
			}
		});
		client.setCurSrcPageState(true);
		// registering drops the sources until the MCU reports its work mode again
		if (!HkHost.waitFor(() -> client.getSystem().getCurSource() != 254, 5000)) {
			throw new AssertionError("the MCU did not report its work mode");
		}
		return client;
	}

	/** Starts as start() does, plugs the stick in and, once it is scanned, selects USB (3). */
	static void startOnUsb(String customTags, MediaStorage usb) throws IOException, InterruptedException {
		start(customTags);
		usb.plugIn();
		assertTrue(HkHost.waitFor(() -> HkHost.binder().getDevScanStatus(3) == 3, 5000));
		assertTrue(source(3));
		// 500 ms after its scan the scan thread plays the stick again if USB is the source by then,
		// and reports the media state (23) after it: let that run before the test browses or
		// plays (not asserted: with the source switched later, the thread does neither)
		HkHost.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("23,")), 5000);
	}

	static HKMPSystem media() {
		return client.getHKMPSystem();
	}

	/** The MCU's display of local media. */
	static MediaPart mcu() {
		return HkHost.mcu().part(MediaPart.class);
	}

	/** The client asks for a source and the MCU switches to it; true once it is current. */
	static boolean source(int source) {
		client.getSystem().changeSource(source);
		return HkHost.waitFor(() -> client.getSystem().getCurSource() == source, 5000);
	}

	static boolean saw(String event, long millis) {
		return HkHost.waitFor(() -> events.contains(event), millis);
	}

	/** Frames with this address and command the app has sent the MCU. */
	static int frames(int adr, int cmd) {
		int n = 0;
		for (Mcu.Frame f : HkHost.mcu().received()) {
			if (f.is(adr, cmd)) {
				n++;
			}
		}
		return n;
	}

	static int count(String event) {
		int n = 0;
		for (String e : events) {
			if (e.equals(event)) {
				n++;
			}
		}
		return n;
	}
}
