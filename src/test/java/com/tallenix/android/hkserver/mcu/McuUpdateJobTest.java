package com.tallenix.android.hkserver.mcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.UpdatePart;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Writes update files on the storage roots under /mnt: run it in a private mount namespace. */
@RunWith(RobolectricTestRunner.class)
public class McuUpdateJobTest {
	static final String HEX = "AC8317_BD6023_MB_UPDATE.hex";

	/** The firmware as Intel HEX: 16-byte data records, then the end record. */
	static String hex(byte[] firmware) {
		StringBuilder sb = new StringBuilder();
		for (int at = 0; at < firmware.length; at += 16) {
			int n = Math.min(16, firmware.length - at);
			int sum = n + (at >> 8) + at;
			sb.append(String.format(":%02X%04X00", n, at));
			for (int i = 0; i < n; i++) {
				sb.append(String.format("%02X", firmware[at + i]));
				sum += firmware[at + i];
			}
			sb.append(String.format("%02X\n", -sum & 0xFF));
		}
		return sb.append(":00000001FF\n").toString();
	}

	static byte[] firmware(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (i * 7 + 3);
		}
		return b;
	}

	/** What put() made, newest first, for removeMedia(). */
	private static final Deque<File> MADE = new ArrayDeque<>();

	/** Puts a file on a storage root, making the root if the medium is not there yet. */
	static File put(String root, String name, byte[] content) throws IOException {
		File dir = new File(root);
		if (dir.mkdirs()) {
			MADE.push(dir);
		}
		File file = new File(dir, name);
		Files.write(file.toPath(), content);
		MADE.push(file);
		return file;
	}

	@After
	public void removeMedia() {
		while (!MADE.isEmpty()) {
			MADE.pop().delete();
		}
	}

	/**
	 * The client asks for an update (1211, hex): the hex file on the second USB root goes to the
	 * MCU one record a package, as the MCU asks for each; the client hears the state (3 start,
	 * 0 file read, 7 loading, 1 done), the total and each package, and reads state 5. The MCU then
	 * asks for a bin update (0E/0016 [02]): the file on the SD card goes in 16-byte packages.
	 */
	@Test
	public void updateFileGoesToTheMcuInPackages() throws Exception {
		HkHost.start();
		List<String> ui = new CopyOnWriteArrayList<>();
		HkManager manager = HkHost.client((mode, func, value) -> ui.add(mode + "," + func + "," + value));
		UpdatePart loader = HkHost.mcu().part(UpdatePart.class);
		byte[] firmware = firmware(56);
		put("/mnt/udisk4", HEX, hex(firmware).getBytes(StandardCharsets.US_ASCII));

		manager.sendCmd(1211, 1);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,1,1"), 5000));
		for (String e : new String[] {"1,1,3", "1,1,0", "1,1212,5", "1,1,7", "1,1213,1", "1,1213,5"}) {
			assertTrue(e + " in " + ui, ui.contains(e));
		}
		assertEquals(5, manager.getSystem().getMcuUpdateState());
		assertEquals(5, loader.packages);
		assertArrayEquals(firmware, loader.image());

		ui.clear();
		byte[] bin = firmware(40);
		put("/mnt/ext_sdcard1", "BD6023CP_MB_UPDATE.bin", bin);
		loader.request(2);
		assertTrue(HkHost.waitFor(() -> ui.contains("1,1,1"), 5000));
		assertTrue(ui.toString(), ui.contains("1,1212,3") && ui.contains("1,1213,3"));
		assertEquals(2, loader.type);
		assertArrayEquals(bin, loader.image());

		// a client drives the four stages itself
		int before = HkHost.mcu().received().size();
		manager.getSystem().mcuUpdateS1();
		manager.getSystem().mcuUpdateS2(1);
		manager.getSystem().mcuUpdateS3(":00000001FF".getBytes(StandardCharsets.US_ASCII));
		manager.getSystem().mcuUpdateS4();
		// S1 goes through the send queue, S2..S4 straight to the port: wait for all four (the
		// loader answers S1 by asking for packages, which may follow)
		List<String> stages = Arrays.asList("1:1", "2:12", "11:1", "13:0");
		Supplier<List<String>> heard = () -> HkHost.mcu().received().stream().skip(before).filter(f -> f.adr == 0x0E).map(f -> f.cmd + ":" + f.data.length).collect(Collectors.toList());
		HkHost.waitFor(() -> heard.get().containsAll(stages) && loader.type == 1, 5000);
		assertTrue(heard.get().toString(), heard.get().containsAll(stages));
		assertEquals(1, loader.type);
	}
}
