package cn.dorterix.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.service.BackendTestBase;
import cn.dorterix.service.SceneService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.config.DorteRixClientConfig;
import mobi.lorvirio.tomato.restclient.dao.RecordDataDao;
import mobi.lorvirio.tomato.restclient.po.DorteRixCustomRing;
import mobi.lorvirio.tomato.restclient.service.DorteRixCustomRingService;
import mobi.lorvirio.tomato.restclient.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 3 and 4: own recordings (record, import, list, play, rename, delete, scene) and the strategy page. */
public class RecordJobsTest extends BackendTestBase {
	private static final int LIST = R.id.lst4RecordList;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private String token;
	private volatile boolean lateFrame;

	@Before
	public void registeredWithASdCard() {
		token = signUp(PHONE, "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The own recordings, as the shop's first row opens them. */
	private Activity records() throws Exception {
		Activity shop = Ui.start(new Intent(ctx, ShopActivity.class));
		Ui.clickRow(shop, R.id.listProduct, 0);
		return Ui.next(shop);
	}

	/** A recording uploaded earlier from another phone: on the server, not on this phone. */
	private String uploadedElsewhere(String name) throws Exception {
		DorteRixCustomRing ring = new DorteRixCustomRing();
		ring.setPhoneNum(PHONE);
		ring.setRingName(name);
		ring.setRingFile(new File("stubs/ring.wav"));
		assertTrue(new DorteRixCustomRingService().upload(ring, token).isSuccess());
		return stub.customRings(PHONE).get(0).get("listenHttpUrl");
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void recordingIsEncodedUploadedWithItsLengthAndListed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity records = records();
		Ui.click(records, R.id.btnRecord);
		assertEquals(records.getString(R.string.str_record_need_sd), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The microphone hears a steady level of 1000, at 8000 samples a second.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
				Arrays.fill(audio, offset, offset + size, (short) 1000);
				try {
					Thread.sleep(lateFrame ? 1000 : size / 8);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Ui.click(records, R.id.btnRecord);
		assertEquals(records.getString(R.string.str_rec_off), text(records, R.id.tvRecordShow));
		Ui.wait(5);
		assertEquals("25''", text(records, R.id.tvRecLabel));
		// The frame being read when the user stops comes a second late.
		lateFrame = true;
		Thread.sleep(100);
		Ui.click(records, R.id.btnRecord);

		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("自定义铃音0"), Ui.column(records, LIST, R.id.txtTitle));
		// The timer counts each second begun: 5 s in, the sixth.
		assertEquals("6", stub.customRings(PHONE).get(0).get("length"));
		RecordData saved = new RecordDataDao(ctx).getAllRecords().get(0);
		byte[] wav = Files.readAllBytes(Paths.get(saved.getSoundPath()));
		assertArrayEquals(wav, get(saved.getSoundURL()));
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals(6, wav[20]); // A-law
		assertTrue(wav.length > 44 + 800);
		for (int i = 44; i < wav.length; i++) {
			assertEquals((byte) 0xCA, wav[i]); // 1000 halved to 500, in A-law
		}
	}

	@Test
	public void onlyAWavFileIsTakenFromTheCardAndUploadedAsItIs() throws Exception {
		Path card = Environment.getExternalStorageDirectory().toPath();
		Files.copy(Paths.get("stubs/ring.wav"), card.resolve("生日.wav"));
		Files.write(card.resolve("song.mp3"), new byte[] {1, 2, 3});
		Activity records = records();
		choose(records, "song.mp3");
		assertEquals("自定义录音的文件只能是.wav格式", ShadowToast.getTextOfLatestToast());
		assertTrue(stub.customRings(PHONE).isEmpty());

		choose(records, "生日.wav");
		assertEquals("自定义录音成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("生日.wav"), Ui.column(records, LIST, R.id.txtTitle));
		assertEquals("" + Files.size(card.resolve("生日.wav")), stub.customRings(PHONE).get(0).get("length"));
		assertArrayEquals(Files.readAllBytes(card.resolve("生日.wav")), get(stub.customRings(PHONE).get(0).get("listenHttpUrl")));
	}

	private static void choose(Activity records, String file) throws Exception {
		Ui.click(records, R.id.fileChoose);
		Ui.clickDialog(DialogInterface.BUTTON_NEGATIVE); // 选择文件
		Activity chooser = Ui.next(records);
		Ui.clickRow(chooser, android.R.id.list, Ui.column(chooser, android.R.id.list, R.id.file_name).indexOf(file));
		Ui.returnResult(records, chooser);
	}

	@Test
	public void recordingOnTheServerIsListedAndPlays() throws Exception {
		String url = uploadedElsewhere("早安");
		Activity records = records();
		assertEquals(List.of("早安"), Ui.column(records, LIST, R.id.txtTitle));

		Ui.clickRow(records, LIST, 0);
		File cached = new File(Utils.getSysRingFilePathFromUrl(url));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/ring.wav")), Files.readAllBytes(cached.toPath()));
		assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
		assertTrue(Ui.texts(records).contains("正在播放你的录音"));
	}

	@Test
	public void recordingIsRenamedThenRemovedAfterConfirming() throws Exception {
		uploadedElsewhere("早安");
		Activity records = records();
		ListView list = (ListView) records.findViewById(LIST);
		// The long press is consumed, so no click plays the recording.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, Ui.row(records, LIST, 0), 0, 0));
		Ui.clickDialogItem(0); // 修改名称
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		Ui.longClickRow(records, LIST, 0);
		Ui.clickDialogItem(0);
		Ui.typeInDialog("晚安");
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("晚安"), Ui.column(records, LIST, R.id.txtTitle));
		assertEquals("晚安", stub.customRings(PHONE).get(0).get("ringName"));

		Ui.row(records, LIST, 0).findViewById(R.id.btnRemove).performClick();
		Ui.idle();
		assertTrue(players.isEmpty());
		assertEquals("确认删除此录音", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), Ui.column(records, LIST, R.id.txtTitle));
		assertTrue(stub.customRings(PHONE).isEmpty());
		assertTrue(new RecordDataDao(ctx).getAllRecords().isEmpty());
	}

	@Test
	public void recordingBecomesASceneAndAUserWithoutVipGetsOnlyOne() throws Exception {
		uploadedElsewhere("早安");
		Activity records = records();
		Activity scene = null;
		for (int scenes = 0; scenes < 2; scenes++) {
			Ui.row(records, LIST, 0).findViewById(R.id.btnCheck).performClick();
			Ui.idle();
			scene = Ui.next(records);
			assertEquals("早安", text(scene, R.id.btnChooseRing));
			Ui.click(scene, R.id.btnCreate);
			if (scenes == 0) {
				assertEquals(MainActivity.class.getName(), shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
				assertEquals(1, SceneService.getInstance(ctx).getRecSeceneCount(PHONE));
			}
		}
		assertEquals("自定义铃音已达到普通用户添加上限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE); // 成为Vip, which the billing stand-in answers unpaid
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertFalse(AppSetting.getInstance(ctx).isVip());
		assertEquals(1, SceneService.getInstance(ctx).getRecSeceneCount(PHONE));

		// A ring of the shop in its place is no recording, and the scene is saved.
		Ui.click(scene, R.id.btnChooseRing);
		Activity shop = Ui.next(scene);
		Ui.clickRow(shop, R.id.listProduct, 2);
		Activity detail = Ui.next(shop);
		Ui.row(detail, R.id.listProduct, 0).findViewById(R.id.btnBuy).performClick();
		Ui.comeBack(scene);
		assertEquals("春风", text(scene, R.id.btnChooseRing));
		Ui.click(scene, R.id.btnCreate);
		assertEquals(MainActivity.class.getName(), shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void strategyFromRecordingsAndSettingsShowsTheServersHelpPage() throws Exception {
		Activity records = records();
		Ui.click(records, R.id.fileChoose);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE); // 转换攻略
		Activity strategy = Ui.next(records);
		WebView page = (WebView) strategy.findViewById(R.id.webView);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(DorteRixClientConfig.CATRATEGY_CUSTOM_RING_URL, url);
		assertTrue(new String(get(url), "UTF-8").contains("自定义铃音转换攻略"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // loading
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Activity settings = Ui.start(new Intent(ctx, SettingActivity.class));
		Ui.click(settings, R.id.llStrategy);
		assertEquals(StrategyActivity.class, Ui.next(settings).getClass());
	}
}
