package cn.dorterix.service;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.dorterix.stub.BackendStub;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.po.DorteRixUser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Runs each test against a fresh backend stand-in on 127.0.0.1:8081 (stubs/hosts maps the app's host names there). */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
	protected static final String PHONE = "13912345678";
	protected BackendStub stub;
	protected Context ctx;

	@Before
	public void startBackend() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// These services keep the Context of their first caller, and each test has a new Application.
		for (Class<?> service : new Class<?>[] {BlackWhiteService.class, MissingCallService.class, ProductService.class,
				RecordService.class, SceneService.class, UploadFileService.class, VoiceMailService.class}) {
			Field instance = service.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// SystemContext and ORMLite keep the database helper of the first test; each test has a new database.
		Field system = SystemContext.class.getDeclaredField("instance");
		system.setAccessible(true);
		system.set(null, null);
		OrmLiteSqliteOpenHelper helper = ReflectionHelpers.getStaticField(OpenHelperManager.class, "helper");
		if (helper != null) {
			helper.close();
		}
		OpenHelperManager.setHelper(null);
		stub = new BackendStub();
		stub.start();
	}

	@After
	public void stopBackend() {
		stub.stop();
	}

	protected static DorteRixUser user(String phone, String pass) {
		DorteRixUser user = new DorteRixUser();
		user.setPhoneNum(phone);
		user.setUserPass(pass);
		return user;
	}

	/** Signs up by check code as HandRegActivity does; returns the token the stand-in issued. */
	protected String signUp(String phone, String pass) {
		RegService reg = RegService.getInstance(ctx);
		assertTrue(reg.getSignupCheckMsg(phone));
		DorteRixUser user = reg.signupByCheckMsg(user(phone, pass), stub.smsSentTo(phone).replaceAll("\\D", ""), "sim1");
		assertNotNull(user);
		return user.getToken();
	}
}
