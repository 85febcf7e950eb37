package com.tallenix.android.hkserver.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsadex.dfu.DfuTool;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.dfu.DfuDaemon;
import com.tallenix.android.hkserver.host.mcu.Mcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IvtUpdateTest {

	/**
	 * A client starts the BT module update with I480E.dfu on the SD card. Here execDfu cannot start
	 * vendor/bin/dfu, so the first start() reports onCheckFileFail. The test then puts in what
	 * execDfu and DfuTool's connect would have made (the daemon's process, DfuTool with IvtUpdate's
	 * callback, the socket's streams: Robolectric's LocalSocket makes no socket) and starts again:
	 * the daemon's progress and completion reach the client, and 3.5 s later the MCU gets the
	 * reboot request 06/0062 [01].
	 */
	@Test
	public void updateRunsToTheMcuReboot() throws Exception {
		// a socket of this run's own: on the unit's path another run's daemon would take its place
		File socket = new File(Files.createTempDirectory("dfu").toFile(), "virtual_tty");
		DfuDaemon dfu = new DfuDaemon(socket.getPath());
		File sd = new File("/mnt/ext_sdcard2");
		boolean madeSd = sd.mkdirs();
		File file = new File(sd, "I480E.dfu");
		byte[] firmware = new byte[40000];
		new Random(7).nextBytes(firmware);
		Files.write(file.toPath(), firmware);
		try {
			dfu.start();
			HkHost.start();
			IvtUpdate update = HkHost.client(null).getIvtUpdate();
			List<String> got = new CopyOnWriteArrayList<>();
			update.setUpdateCallback(new IvtUpdate.UpdateCallback() {
				@Override public void onUpdateStart(int type) { got.add("start" + type); }
				@Override public void onUpdateProgress(int type, int progress) { got.add("p" + progress); }
				@Override public void onUpdateComplete(int type) { got.add("complete" + type); }
				@Override public void onUpdateFail(int type) { got.add("fail" + type); }
				@Override public void onCheckFileFail(int type) { got.add("checkFail" + type); }
			});
			update.start(false);
			assertEquals(List.of("checkFail1000"), got);

			DfuTool tool = new DfuTool();
			tool.registerCallback(ReflectionHelpers.getField(update, "mCallback"));
			ReflectionHelpers.setField(update, "mDfu", dfu.process());
			ReflectionHelpers.setField(update, "mDfuTool", tool);
			DfuDaemon.Link link = new DfuDaemon.Link(socket.getPath());
			ReflectionHelpers.setField(tool, "mIS", link.in);
			ReflectionHelpers.setField(tool, "mOS", link.out);
			ReflectionHelpers.setStaticField(DfuTool.class, "mServerConnected", true);
			ReflectionHelpers.callInstanceMethod(tool, "startEventProcessThread");

			update.start(false);
			assertTrue(HkHost.waitFor(() -> got.contains("complete1"), 8000));
			List<String> want = new ArrayList<>(List.of("checkFail1000", "start1000", "p0"));
			for (int p = 10; p <= 100; p += 10) {
				want.add("p" + p);
			}
			want.add("complete1");
			assertEquals(want, got);
			assertEquals(IvtUpdate.UpdteState.UPDATED, update.getUpdateState());
			assertArrayEquals(firmware, dfu.getModuleFirmware());
			assertEquals(file.getPath() + " " + Custom.getInstance().getBtUart(), dfu.getLastPath() + " " + dfu.getLastPort());
			assertTrue(HkHost.waitFor(() -> rebootRequested(HkHost.mcu()), 6000));
			tool.close();
		} finally {
			dfu.stop();
			socket.getParentFile().delete();
			file.delete();
			if (madeSd) {
				sd.delete();
			}
		}
	}

	private static boolean rebootRequested(Mcu mcu) {
		for (Mcu.Frame f : mcu.received()) {
			if (f.is(6, 0x62) && f.data.length == 1 && f.data[0] == 1) {
				return true;
			}
		}
		return false;
	}
}
