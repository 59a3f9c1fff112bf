package cn.dorterix.service;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.robolectric.shadows.ShadowMediaPlayer;

import mobi.lorvirio.tomato.restclient.androidpo.MissingCallData;
import mobi.lorvirio.tomato.restclient.androidpo.VoiceMsgData;
import mobi.lorvirio.tomato.restclient.dao.MissingCallDataDao;
import mobi.lorvirio.tomato.restclient.dao.VoiceMsgDataDao;
import mobi.lorvirio.tomato.restclient.util.StreamMediaPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** VoiceMailService (717 with 708), MissingCallService (710) against the stand-in, which takes calls in the network's place; StreamMediaPlayer. */
public class VoiceMailAndCallsTest extends BackendTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void voiceMailGivenToTheStandInIsListedOnce() throws Exception {
		String token = signUp(PHONE, "secret");
		assertTrue(ProductService.getInstance(ctx).switchVoiceMail(PHONE, token, "sim1", true));
		byte[] audio = {'R', 'I', 'F', 'F', 9, 8, 7};
		assertTrue(stub.voiceMail(PHONE, "13700000001", audio));

		VoiceMailService voiceMail = VoiceMailService.getInstance(ctx);
		List<VoiceMsgData> mails = voiceMail.getNewVoiceCallList(PHONE, token, "sim1");
		assertEquals(1, mails.size());
		assertEquals("13700000001", mails.get(0).fromNumber);
		assertTrue(voiceMail.getNewVoiceCallList(PHONE, token, "sim1").isEmpty());

		File file = new File(tmp.getRoot(), "mail.wav");
		assertEquals(file.getPath(), voiceMail.downloadVoiceFile(mails.get(0).voiceUrl, file.getPath()));
		assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void mailsAndRefusedCallsAreClearedByNumber() {
		VoiceMsgData mail = new VoiceMsgData();
		mail.toNumber = PHONE;
		MissingCallData call = new MissingCallData();
		call.toNumber = PHONE;
		VoiceMsgDataDao mails = new VoiceMsgDataDao(ctx);
		MissingCallDataDao calls = new MissingCallDataDao(ctx);
		assertTrue(mails.addRecord(mail) && calls.addMissingCall(call));
		mails.clearDateByNumber(PHONE);
		calls.clearDateByNumber(PHONE);
		assertTrue(mails.getAll().isEmpty());
		assertTrue(calls.getAll().isEmpty());
	}

	@Test
	public void refusedCallIsListedOnce() {
		String token = signUp(PHONE, "secret");
		assertTrue(stub.callRefused(PHONE, "13700000002"));

		MissingCallService calls = MissingCallService.getInstance(ctx);
		List<MissingCallData> missed = calls.getMissingCallList(PHONE, token, "sim1");
		assertEquals(1, missed.size());
		assertEquals("13700000002", missed.get(0).fromNumber);
		assertTrue(calls.getMissingCallList(PHONE, token, "sim1").isEmpty());
		stub.stop();
		assertNull(calls.getMissingCallList(PHONE, token, "sim1"));
	}

	@Test
	public void newStreamReleasesThePlayerAndABadAddressEndsQuietly() throws Exception {
		List<ShadowMediaPlayer> players = new Vector<>();
		List<Throwable> crashes = new Vector<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			StreamMediaPlayer stream = new StreamMediaPlayer();
			assertTrue(new File(stream.getPathByUrl("http://x/cached.wav")).createNewFile());
			stream.startStream("http://x/cached.wav");
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			stream.startStream("no address");
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getName().startsWith("Thread-")) {
					t.join(5000);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(List.of(), crashes);
	}
}
