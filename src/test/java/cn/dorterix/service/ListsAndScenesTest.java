package cn.dorterix.service;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneData;
import mobi.lorvirio.tomato.restclient.androidpo.SceneNameData;
import mobi.lorvirio.tomato.restclient.dao.ContactItemDataDao;
import mobi.lorvirio.tomato.restclient.dao.SceneDataDao;
import mobi.lorvirio.tomato.restclient.dao.SceneNameDataDao;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** BlackWhiteService (711-716) and SceneService (801, 705-709) against the stand-in. */
public class ListsAndScenesTest extends BackendTestBase {

	private static List<ContactItemData> numbers(boolean black, String... numbers) {
		List<ContactItemData> items = new ArrayList<>();
		for (String n : numbers) {
			ContactItemData item = new ContactItemData();
			item.number = item.name = n;
			item.isBlack = black;
			item.isWhite = !black;
			items.add(item);
		}
		return items;
	}

	private static List<String> numbersOf(List<ContactItemData> items) {
		List<String> numbers = new ArrayList<>();
		items.forEach(i -> numbers.add(i.number));
		return numbers;
	}

	@Test
	public void addedNumberIsListedAndDeletedOneIsGoneFromThatListAlone() {
		String token = signUp(PHONE, "secret");
		BlackWhiteService lists = BlackWhiteService.getInstance(ctx);
		assertTrue(lists.insertDatas(numbers(true, "13800000001", "13800000002"), true, PHONE, token, "sim1"));
		assertTrue(lists.insertDatas(numbers(false, "13800000001"), false, PHONE, token, "sim1"));
		assertTrue(lists.delDatas(numbers(true, "13800000001"), true, PHONE, token, "sim1"));

		ContactItemDataDao local = new ContactItemDataDao(ctx);
		local.delDatas(local.getAll());
		lists.initData(PHONE, token, "sim1");
		assertEquals(List.of("13800000002"), numbersOf(lists.getBlackContactList()));
		assertEquals(List.of("13800000001"), numbersOf(lists.getWhiteContactList()));
	}

	private SceneData newScene(String token) {
		SceneData scene = new SceneData();
		scene.phoneNumber = PHONE;
		scene.title = "开会";
		scene.ringId = 41;
		scene.startTime = 9;
		scene.endTime = 17.5;
		scene.repeat = "1,2,3,4,5";
		scene.sysType = "default";
		assertTrue(SceneService.getInstance(ctx).insertSceneData(scene, token, "sim1"));
		return scene;
	}

	private SceneData listed(String token, long sId) {
		DorteRixUser user = user(PHONE, null);
		user.setToken(token);
		for (SceneData s : SceneService.getInstance(ctx).initSysSceneData(user, "sim1")) {
			if (s.sId == sId) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void scenesTheirNamesAndListedNumbersAreClearedByNumber() {
		SceneData scene = new SceneData();
		scene.phoneNumber = PHONE;
		SceneNameData name = new SceneNameData();
		name.phoneNumber = PHONE;
		name.sceneName = "开会";
		SceneDataDao scenes = new SceneDataDao(ctx);
		SceneNameDataDao names = new SceneNameDataDao(ctx);
		ContactItemDataDao lists = new ContactItemDataDao(ctx);
		assertTrue(scenes.insertSceneItem(scene) && names.addSceneNameData(name) && lists.insertDatas(numbers(true, "13700000003")));
		scenes.clearDateByNumber(PHONE);
		names.clearDateByNumber(PHONE);
		lists.clearDateByNumber("13700000003");
		assertTrue(scenes.getAllSceneItem(PHONE).isEmpty());
		assertTrue(names.getAll().isEmpty());
		assertFalse(lists.isExits("13700000003"));
	}

	@Test
	public void newSceneComesBackWithItsId() {
		String token = signUp(PHONE, "secret");
		SceneData scene = newScene(token);
		assertTrue(scene.sId > 0);

		SceneData listed = listed(token, scene.sId);
		assertEquals("开会", listed.title);
		assertEquals(41, listed.ringId);
		assertEquals(17.5, listed.endTime, 0);
		assertFalse(listed.isEnabled);
	}

	@Test
	public void switchedOffSceneIsOff() {
		String token = signUp(PHONE, "secret");
		SceneData scene = newScene(token);
		SceneService scenes = SceneService.getInstance(ctx);
		assertTrue(scenes.setSceneStatus(scene, token, "sim1", true));
		assertTrue(listed(token, scene.sId).isEnabled);

		assertTrue(scenes.closeAllOpenScene(PHONE, token, "sim1", List.of(scene)));
		assertFalse(listed(token, scene.sId).isEnabled);
	}
}
