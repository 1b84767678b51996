/*
 * Points the app's voice connection at a local VoicePeer through system properties, starts the app
 * service by logging in, and builds TCPService from that start intent. The test then checks, in
 * order: one heartbeat after create, a 2000-byte upload arriving intact under key 12345678 with a
 * successful send-status broadcast, a 1500-byte push saved under its key 87654321, and a second
 * heartbeat once the main looper is advanced 15 seconds.
 */
package com.brabezo.eschool.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.AppTest;
import com.brabezo.eschool.logic.msg.MessagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import standin.VoicePeer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends AppTest {
	/**
	 * Returns the first TCPMSG broadcast whose isSendStatus extra equals sendStatus, or null so
	 * that waitFor keeps polling. Because the default is !sendStatus, a broadcast without that
	 * extra matches neither call.
	 */
	static Intent broadcast(boolean sendStatus) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.TCPMSG".equals(i.getAction()) && i.getBooleanExtra("isSendStatus", !sendStatus) == sendStatus) return i;
		}
		return null;
	}

	@Test
	public void voiceGoesOutInAcknowledgedPacketsAndComesBackSaved() throws Exception {
		VoicePeer peer = new VoicePeer().start();
		System.setProperty("eschool.voice.host", "127.0.0.1");
		System.setProperty("eschool.voice.port", String.valueOf(peer.port()));
		MessagesTest.startAppService(loginAs("13800000001", "123456"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TCPService.class.getName(), app().getPackageManager().resolveService(started, 0).serviceInfo.name);

		byte[] out = new byte[2000], in = new byte[1500];
		// Fixed but different seeds give repeatable payloads that cannot be mistaken for one
		// another.
		new Random(7).nextBytes(out);
		new Random(8).nextBytes(in);
		Files.write(AppContext.getInstance().getVoiceFile("out.amr").toPath(), out);
		ServiceController<TCPService> tcp = Robolectric.buildService(TCPService.class,
				new Intent(started).putExtra("fileName", "out.amr").putExtra("time", "12345678").putExtra("position", 3)).create();
		assertTrue(peer.awaitClient(5000));
		waitFor(() -> peer.heartbeats() == 1);
		// The upload follows startCommand. The extras on the build intent name out.amr, its time
		// key and position 3, which the send-status broadcast must echo.
		tcp.startCommand(0, 1);
		waitFor(() -> broadcast(true) != null);
		assertTrue(broadcast(true).getBooleanExtra("isSendOK", false));
		assertEquals(3, broadcast(true).getIntExtra("position", 0));
		assertArrayEquals(out, peer.receivedFiles().get("12345678"));

		assertTrue(peer.sendVoice("87654321", in));
		waitFor(() -> broadcast(false) != null);
		File saved = AppContext.getInstance().getVoiceFile(broadcast(false).getStringExtra("fileName"));
		assertEquals("87654321", saved.getName());
		assertArrayEquals(in, Files.readAllBytes(saved.toPath()));

		// Advances the main looper clock so its delayed tasks run. The peer must then count a
		// second heartbeat.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> peer.heartbeats() == 2);
		tcp.destroy();
		peer.stop();
	}
}
