package com.tallenix.android.hkserver.main;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.Mcu;
import com.tallenix.android.hkserver.manager.HkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RawFrameTest {

	/**
	 * Frames reach the MCU from a client (sendDataToMcu framed by the app, sendDataToMcuEx as
	 * given) and from the com.zenrira.serial.apptomcu broadcast; each frame from the MCU goes out
	 * whole as com.zenrira.serial.mcutoapp.
	 */
	@Test
	public void rawFramesPassBothWays() {
		HkHost.start();
		List<byte[]> fromMcu = new CopyOnWriteArrayList<>();
		HkHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				fromMcu.add(intent.getByteArrayExtra("Data"));
			}
		}, new IntentFilter("com.zenrira.serial.mcutoapp"));
		HkManager manager = HkHost.client(null);
		Mcu mcu = HkHost.mcu();

		assertTrue(manager.sendDataToMcu((byte) 6, 0x99, new byte[] {1, 2}));
		assertTrue(manager.sendDataToMcuEx(frame(6, 0x98, 7)));
		HkHost.app().sendBroadcast(new Intent("com.zenrira.serial.apptomcu").putExtra("Data", frame(6, 0x97, 8)));
		assertTrue(HkHost.waitFor(() -> has(mcu, 0x99, 1, 2) && has(mcu, 0x98, 7) && has(mcu, 0x97, 8), 5000));

		mcu.send(6, 0x96, (byte) 5);
		assertTrue(HkHost.waitFor(() -> fromMcu.stream().anyMatch(d -> Arrays.equals(d, frame(6, 0x96, 5))), 5000));

		// a frame whose length byte is 0x80 or more (125 data bytes and up) is read whole too
		mcu.raw(frame(6, 0x95, new int[130]));
		assertTrue(HkHost.waitFor(() -> fromMcu.stream().anyMatch(d -> Arrays.equals(d, frame(6, 0x95, new int[130]))), 5000));
	}

	private static boolean has(Mcu mcu, int cmd, int... data) {
		Mcu.Frame f = mcu.lastReceived(6, cmd);
		return f != null && Arrays.equals(f.data, Arrays.copyOfRange(frame(6, cmd, data), 6, 6 + data.length));
	}

	/** FF 66 LEN ADR CMDH CMDL DATA CHK, CHK = -(LEN + ADR + CMD + DATA). */
	static byte[] frame(int adr, int cmd, int... data) {
		byte[] f = new byte[data.length + 7];
		f[0] = (byte) 0xFF;
		f[1] = 0x66;
		f[2] = (byte) (data.length + 3);
		f[3] = (byte) adr;
		f[4] = (byte) (cmd >> 8);
		f[5] = (byte) cmd;
		int sum = f[2] + f[3] + f[4] + f[5];
		for (int i = 0; i < data.length; i++) {
			f[6 + i] = (byte) data[i];
			sum += data[i];
		}
		f[f.length - 1] = (byte) -sum;
		return f;
	}
}
