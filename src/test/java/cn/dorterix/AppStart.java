package cn.dorterix;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import cn.dorterix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the app's host here. Starts the backend stand-in, then the app from the
 * manifest's launcher activity as a new user would, and prints each screen it reaches (and writes a
 * PNG of it under target/screens): the guide, welcome, registration; then registers by check code
 * through the stand-in and starts the app again. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private int shown;

	@Test
	public void start() throws Exception {
		BackendStub backend = new BackendStub();
		backend.start();
		try {
			Activity screen = Ui.start(Ui.launcherIntent());
			screen = show(Ui.next(show(screen)));
			ViewPager guide = (ViewPager) screen.findViewById(R.id.viewFlow);
			for (int page = 1; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page);
				Ui.idle();
				show(screen);
			}
			Ui.click(screen, R.id.btnStart);
			screen = show(Ui.next(screen));
			screen = show(Ui.next(screen));

			String phone = "13800138000";
			Ui.click(screen, R.id.tvLink);
			screen = show(Ui.next(screen));
			Ui.type(screen, R.id.etPhoneNumber, phone);
			Ui.click(screen, R.id.btnGetCode);
			System.out.println("SMS from the service: " + backend.smsSentTo(phone));
			Ui.type(screen, R.id.etInputCode, backend.smsSentTo(phone).replaceAll("\\D", ""));
			Ui.type(screen, R.id.etInputScret, "123456");
			Ui.click(screen, R.id.btnRegister2);
			show(screen);
			Ui.clickDialog(DialogInterface.BUTTON_NEGATIVE);
			Ui.wait(1);
			screen = show(Ui.next(screen));

			System.out.println("== a new start from the launcher ==");
			screen = Ui.start(Ui.launcherIntent());
			screen = show(Ui.next(show(screen)));
			show(Ui.next(screen));
		} finally {
			backend.stop();
		}
	}

	private Activity show(Activity screen) throws Exception {
		if (screen != null) {
			String name = (++shown) + "-" + screen.getClass().getSimpleName();
			System.out.println("[" + name + "] " + Ui.texts(screen) + " -> " + Ui.screenshot(screen, name));
		}
		return screen;
	}
}
