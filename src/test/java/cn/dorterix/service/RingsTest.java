package cn.dorterix.service;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import mobi.lorvirio.tomato.restclient.androidpo.CatalogData;
import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.androidpo.RingData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.RecordDataDao;
import mobi.lorvirio.tomato.restclient.po.DorteRixRing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ProductService's shop (803, 804, 808), RecordService's custom rings (upload, 720, 723, 724) and UploadFileService. */
public class RingsTest extends BackendTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void catalogsAndRingListsArrivePaged() {
		ProductService shop = ProductService.getInstance(ctx);
		List<CatalogData> catalogs = shop.getType();
		assertEquals(3, catalogs.size());
		assertEquals("流行金曲", catalogs.get(1).catalogName);

		String catalog = "" + catalogs.get(1).catalogId;
		List<RingData> first = shop.getAllRingFromNetByCid(1, catalog), second = shop.getAllRingFromNetByCid(2, catalog);
		assertEquals(15, first.size());
		assertEquals(2, second.size());
		assertEquals("雨后", second.get(0).title);
		assertEquals(catalogs.get(1).catalogId, second.get(0).catalogId);
		assertTrue(shop.getAllRingFromNetByCid(3, catalog).isEmpty());
	}

	@Test
	public void ring45HasAListenUrlTheStandInServes() throws Exception {
		SceneData lowBattery = new SceneData();
		lowBattery.phoneNumber = PHONE;
		lowBattery.ringId = 45;
		ProductService shop = ProductService.getInstance(ctx);
		DorteRixRing ring = shop.getRingDetail(lowBattery, signUp(PHONE, "secret"), "sim1");
		assertEquals("手机电量低", ring.getRingName());
		assertEquals(ring.getListenUrlAddress(), lowBattery.soundUrl);

		File file = tmp.newFile("45.wav");
		assertNotNull(shop.downloadRing(ring.getListenUrlAddress(), file.getPath()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/ring.wav")), Files.readAllBytes(file.toPath()));
		assertEquals(file.getPath(), shop.downloadSceneRing(ring.getListenUrlAddress(), file.getPath()));
	}

	@Test
	public void ringTheStandInLacksIsNoDownload() throws Exception {
		File file = tmp.newFile("999.wav");
		assertNull(ProductService.getInstance(ctx).downloadRing("http://mobile.app-server.example:8081/tomato/ring/999.wav", file.getPath()));
	}

	private RecordData upload(String title) throws Exception {
		File sound = tmp.newFile(title + ".wav");
		Files.write(sound.toPath(), new byte[] {'R', 'I', 'F', 'F', 1, 2, 3});
		RecordData record = new RecordData();
		record.setSoundPath(sound.getPath());
		record.soundLength = 7;
		record.setTitle(title);
		assertTrue(RecordService.getInstance(ctx).saveReocord(record));
		return record;
	}

	private List<String> customRings(String token) {
		List<String> titles = new ArrayList<>();
		RecordService.getInstance(ctx).getCustomRec2(PHONE, token, "sim1").forEach(r -> titles.add(r.getTitle()));
		return titles;
	}

	@Test
	public void uploadedCustomRingIsListed() throws Exception {
		String token = signUp(PHONE, "secret");
		RecordData record = upload("生日快乐");
		assertTrue(record.getRingId() > 0);
		assertTrue(record.getSoundURL().startsWith("http://mobile.ringsvc.example:8081/"));
		assertEquals(List.of("生日快乐"), customRings(token));
	}

	@Test
	public void customRingsAreClearedByNumber() throws Exception {
		signUp(PHONE, "secret");
		upload("one");
		RecordDataDao records = new RecordDataDao(ctx);
		records.clearDateByNumber(PHONE);
		assertTrue(records.getAllRecords().isEmpty());
	}

	@Test
	public void renamedAndDeletedCustomRingsShowInTheList() throws Exception {
		String token = signUp(PHONE, "secret");
		RecordService records = RecordService.getInstance(ctx);
		RecordData kept = upload("one"), dropped = upload("two");
		assertTrue(records.customRingEditName(kept, "新名字"));
		assertTrue(records.delRecordData2(dropped));
		assertEquals(List.of("新名字"), customRings(token));
	}

	@Test
	public void crashUploadIsTakenAndTheLocalFileDropped() throws Exception {
		signUp(PHONE, "secret");
		File crash = tmp.newFile("crash.log");
		Files.write(crash.toPath(), "java.lang.NullPointerException".getBytes());
		assertTrue(UploadFileService.getInstance(ctx).uploadCrashFile(crash, DorteRixClientConfig.CRASH_UPLOAD_URL, false));
		assertFalse(crash.exists());
	}

	@Test
	public void uploadToAServerThatNeverAnswersFails() throws Exception {
		File crash = tmp.newFile("crash.log");
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FutureTask<Boolean> upload = new FutureTask<>(() -> UploadFileService.getInstance(ctx)
					.uploadCrashFile(crash, "http://127.0.0.1:" + stalled.getLocalPort() + "/", false));
			new Thread(upload).start();
			assertFalse(upload.get(45, TimeUnit.SECONDS));
		}
		assertTrue(crash.exists());
	}
}
