package com.tallenix.android.hkserver.usbIpod;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.autochips.ipod.IPodSDK;
import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.host.mcu.IpodPart;
import com.tallenix.android.hkserver.manager.HkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The running service, a client with its source page up, and the iPod stand-in, for the iPod job tests. */
final class IpodRig {
	/** The client's iPod events (mode 8192) as "func,data". */
	final List<String> events = new CopyOnWriteArrayList<>();
	/** ipod.insert.state of each intent.jsbd.ipod broadcast. */
	final List<Integer> broadcasts = new CopyOnWriteArrayList<>();
	final IPodSDK sdk = IPodSDK.getInstance();
	final HkManager manager;
	final UsbIpodPlayer ipod;

	/** Returns once the boot's check of the USB port has told the MCU that no iPod is there. */
	IpodRig() {
		HkHost.start();
		HkHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getIntExtra("ipod.insert.state", -1));
			}
		}, new IntentFilter("intent.jsbd.ipod"));
		manager = HkHost.client((mode, func, value) -> {
			if (mode == 8192) {
				events.add(func + "," + value);
			}
		});
		manager.setCurSrcPageState(true);
		ipod = manager.getUsbIpodInstance();
		assertTrue(HkHost.waitFor(() -> mcuIpod() == 0, 10000));
	}

	/**
	 * Plugged in and, once it has authenticated (the app takes the MCU's iPod mode only while it
	 * knows the iPod is there), chosen as the source (9): playing, with the playlists listed and
	 * the cover shown.
	 */
	IpodRig playing() {
		sdk.plugIn(true);
		assertTrue(HkHost.waitFor(() -> events.contains("23,0"), 5000));
		manager.getSystem().changeSource(9);
		assertTrue(HkHost.waitFor(() -> ipod.isPlaying() && list().equals(Arrays.asList("Favourites", "Road Trip"))
				&& ipod.getArtworkBitmap() != null, 10000));
		return this;
	}

	/** The iPod presence the app last reported to the MCU. */
	static int mcuIpod() {
		return HkHost.mcu().part(IpodPart.class).present;
	}

	List<String> list() {
		return new ArrayList<>(ipod.getCurDBList());
	}

	IPodSDK.PLAY_ST_EX_E status() {
		try {
			return sdk.getPlayStatus().ePbStatus;
		} catch (IPodSDK.IPodException e) {
			return null;
		}
	}

	/** A play command as the UI sends it, past the 500 ms within which the player drops another. */
	void control(int ctrl) {
		HkHost.run(600);
		ipod.playControl(ctrl);
	}

	/** A tap on a list row, past the 500 ms within which the player drops another. */
	void select(int index) {
		HkHost.run(600);
		ipod.listSelectIndex(index);
	}
}
