/*
 * Drives the audio player with the voice app's command broadcasts and checks the result broadcasts
 * sent back. After two songs are loaded, a receiver records each result as resultCode * 1000 +
 * resultDescribe; the client then picks the audio player and the media source. Each command waits
 * for its result before the next goes out, so the results line up with the commands.
 */
package com.tallenix.android.hkserver.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallenix.android.hkserver.host.HkHost;
import com.tallenix.android.hkserver.main.HkMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaVoiceTest {

	@After
	public void tearDown() throws Exception {
		MediaRun.stop();
	}

	/**
	 * With the media source (21) in front and the audio player chosen by the client, the voice
	 * app's commands play (41), pause (40), skip (42) and set repeat one (53), each answered with
	 * its result.
	 */
	@Test
	public void voiceCommandsDriveTheAudioPlayer() throws Exception {
		IMedia audio = MediaRun.start("Alpha", "Bravo");
		List<Integer> results = new CopyOnWriteArrayList<>();
		HkHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// For example code 1 with describe 105 becomes 1105; missing extras give -1 each,
				// so -1001.
				results.add(intent.getIntExtra("resultCode", -1) * 1000 + intent.getIntExtra("resultDescribe", -1));
			}
		}, new IntentFilter("com.jsbdtek.result.action"));
		HkMain main = MediaRun.binder.getHkMain();
		// The play type is set before the source change so the commands land on the audio player,
		// not the video one.
		main.setMediaPlayType(1);
		MediaRun.binder.System_changeSource(21);
		assertTrue(HkHost.waitFor(() -> main.getCurMediaSource() == 21, 5000));

		voice(41, results);
		assertTrue(MediaRun.await("11,1,0") && MediaRun.awaitTitle("Alpha"));
		voice(40, results);
		assertTrue(MediaRun.await("11,1,1"));
		voice(42, results);
		assertTrue(MediaRun.awaitTitle("Bravo"));
		voice(53, results);
		// After command 53 the repeat mode reads 1, repeat one.
		assertEquals(List.of(1105, 1104, 1106, 1111), results);
		assertEquals(1, audio.getRepeatMode());
	}

	/** The voice app sends a command and waits for its result. */
	private static void voice(int command, List<Integer> results) {
		// The size is taken before sending so only a result arriving afterward ends the wait.
		int before = results.size();
		HkHost.app().sendBroadcast(new Intent("com.jsbdtek.media.action").putExtra("commandCode", command));
		assertTrue(HkHost.waitFor(() -> results.size() > before, 5000));
	}
}
