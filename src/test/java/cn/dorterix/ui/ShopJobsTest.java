package cn.dorterix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.service.BackendTestBase;
import cn.dorterix.service.RegService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.dao.CatalogDataDao;
import mobi.lorvirio.tomato.restclient.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 1, 2 and 5: the ring shop's catalogs, a catalog's rings, a headline's ring detail. */
public class ShopJobsTest extends BackendTestBase {
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void registered() {
		signUp(PHONE, "123456");
		// The device plays whatever file it is given, and the test sees each player made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private Activity catalog(int row) throws Exception {
		Activity shop = Ui.start(new Intent(ctx, ShopActivity.class));
		Ui.clickRow(shop, R.id.listProduct, row);
		return Ui.next(shop);
	}

	private static List<String> titles(Activity detail) {
		return Ui.column(detail, R.id.listProduct, R.id.txtTitle);
	}

	@Test
	public void shopFromMoreListsOwnRecordingsThenTheCatalogsItStores() throws Exception {
		Activity more = Ui.start(new Intent(ctx, MoreOperationActivity.class));
		Ui.click(more, R.id.llRingMarket);
		Activity shop = Ui.next(more);
		List<String> rows = List.of("自制铃音", "提示音", "流行金曲", "搞笑");
		assertEquals(rows, Ui.column(shop, R.id.listProduct, R.id.txtCatName));
		assertEquals(3, new CatalogDataDao(ctx).getList().size());

		Ui.clickRow(shop, R.id.listProduct, 0);
		assertEquals(RecordListActivity.class, Ui.next(shop).getClass());
		Ui.clickRow(shop, R.id.listProduct, 3);
		Activity detail = Ui.next(shop);
		assertEquals("搞笑", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(List.of("哈哈哈", "你猜我是谁"), titles(detail));

		// Offline the shop shows the catalogs it stored.
		stub.stop();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(rows, Ui.column(Ui.start(new Intent(ctx, ShopActivity.class)), R.id.listProduct, R.id.txtCatName));
	}

	@Test
	public void ringOfACatalogIsHeardThenSelectedForAScene() throws Exception {
		Activity detail = catalog(2);
		assertEquals("春风", titles(detail).get(0));
		View spring = Ui.row(detail, R.id.listProduct, 0);
		assertTrue(((TextView) spring.findViewById(R.id.txtDsp)).getText().toString().startsWith("原价3.0元，推广价2.0元，有效至"));

		spring.findViewById(R.id.llName).performClick();
		Ui.idle();
		File file = new File(Utils.getSysRingFilePathFromUrl("/101.wav"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/ring.wav")), Files.readAllBytes(file.toPath()));
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
		assertTrue(Ui.texts(detail).contains("正在播放你的铃声"));

		Ui.row(detail, R.id.listProduct, 1).findViewById(R.id.btnBuy).performClick();
		Activity scene = Ui.next(detail);
		assertEquals(SceneAddActivity.class, scene.getClass());
		assertEquals("夏夜", ((TextView) scene.findViewById(R.id.btnChooseRing)).getText().toString());
	}

	@Test
	public void nextPageIsAddedBelowTheFirstAndAReturnStartsAgainAtTheFirst() throws Exception {
		Activity detail = catalog(2);
		assertEquals(15, titles(detail).size());
		Ui.flingToEnd(detail, R.id.listProduct);
		List<String> titles = titles(detail);
		assertEquals(17, titles.size());
		assertEquals("春风", titles.get(0));
		assertEquals("雨后", titles.get(15));

		Ui.comeBack(detail);
		assertEquals(titles.subList(0, 15), titles(detail));
		Ui.flingToEnd(detail, R.id.listProduct);
		Ui.flingToEnd(detail, R.id.listProduct); // past the last page
		assertEquals(titles, titles(detail));
	}

	@Test
	public void headlineDetailStartedByTheHostOffersTheNumbersTheUserHas() throws Exception {
		Activity one = Ui.start(new Intent(ctx, HandlineDetailActivity.class));
		Ui.click(one, R.id.handline_action);
		assertArrayEquals(new CharSequence[] {PHONE}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);

		String second = "13800000002";
		RegService reg = RegService.getInstance(ctx);
		assertTrue(reg.getSignupCheckMsg(second));
		reg.signupByCheckMsg(user(second, "654321"), stub.smsSentTo(second).replaceAll("\\D", ""), "sim2");

		Activity headline = Ui.start(new Intent(ctx, HandlineDetailActivity.class));
		assertTrue(Ui.texts(headline).containsAll(List.of("头条", "详情")));
		Ui.click(headline, R.id.handline_action);
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择要创建的手机号码", shadowOf(numbers).getTitle());
		assertArrayEquals(new CharSequence[] {PHONE, second}, shadowOf(numbers).getItems());
		Ui.clickDialogItem(1);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(numbers.isShowing());
		assertEquals(second, ReflectionHelpers.getField(headline, "chooseNumber"));
		// Opened again, the dialog shows the first number selected; confirmed as it is, that one is taken.
		Ui.click(headline, R.id.handline_action);
		Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(PHONE, ReflectionHelpers.getField(headline, "chooseNumber"));
		Ui.click(headline, R.id.btnBack);
		assertTrue(headline.isFinishing());
	}
}
