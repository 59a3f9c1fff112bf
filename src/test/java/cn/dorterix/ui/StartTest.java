package cn.dorterix.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import cn.dorterix.R;
import cn.dorterix.Ui;
import cn.dorterix.service.BackendTestBase;

import mobi.lorvirio.tomato.restclient.config.AppSetting;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app started from the manifest's launcher activity. */
public class StartTest extends BackendTestBase {

	@Test
	public void firstRunShowsTheGuideThenWelcomeThenRegistration() throws Exception {
		Activity index = Ui.start(Ui.launcherIntent());
		assertEquals(IndexActivity.class, index.getClass());
		Activity guide = Ui.next(index);
		assertEquals(HelpActivity.class, guide.getClass());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewFlow);
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		Ui.click(guide, R.id.btnStart);
		Activity welcome = Ui.next(guide);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertEquals(RegisterActivity.class, Ui.next(welcome).getClass());
		assertFalse(AppSetting.getInstance(ctx).isNeedGuide());
	}

	@Test
	public void registeredStartGoesToTheMainScreen() throws Exception {
		signUp(PHONE, "123456");
		AppSetting.getInstance(ctx).setFirstLaunch(false);
		AppSetting.getInstance(ctx).setNeedGuide(false);
		Activity index = Ui.start(Ui.launcherIntent());
		Activity welcome = Ui.next(index);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		Activity main = Ui.next(welcome);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(main.findViewById(R.id.listViewScene).isShown());
	}
}
