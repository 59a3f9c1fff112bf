package cn.dorterix;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** What the device and its user do to the app under Robolectric: start screens, type, click, wait, look. */
public final class Ui {
	private Ui() {
	}

	/** The intent the launcher sends, as the manifest declares it. */
	public static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.dorterix");
	}

	public static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Follows the screen the activity opened last, or returns null when it opened none. */
	public static Activity next(Activity activity) throws ClassNotFoundException {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Runs the main looper until the app's background work and the messages it posts are done. */
	public static void idle() {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Lets the app's clock run on, as delayed messages need. */
	public static void wait(int seconds) {
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
		idle();
	}

	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			idle();
		}
		return condition.call();
	}

	/** The user comes back to the activity from a screen above it. */
	public static void resume(Activity activity) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Answers each dial code the activity starts for a result, as the phone's dialer does; returns the codes in order. */
	public static List<String> dial(Activity activity) {
		List<String> codes = new ArrayList<String>();
		for (ShadowActivity.IntentForResult call; (call = shadowOf(activity).peekNextStartedActivityForResult()) != null
				&& call.intent.getData() != null && "tel".equals(call.intent.getScheme()); ) {
			shadowOf(activity).getNextStartedActivityForResult();
			codes.add(call.intent.getData().getSchemeSpecificPart());
			shadowOf(activity).receiveResult(call.intent, Activity.RESULT_OK, null);
			idle();
		}
		return codes;
	}

	/** Clicks a button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE) of the dialog shown last. */
	public static void clickDialog(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	/** Clicks a view of the dialog shown last (a dialog with a layout of its own). */
	public static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** Clicks an item of the list dialog shown last. */
	public static void clickDialogItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/** Types into the text field of the dialog shown last. */
	public static void typeInDialog(String text) {
		((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText(text);
	}

	private static View find(View view, Class<?> cls) {
		if (cls.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Scrolls a list to a row, as a finger does, and returns the row's view. */
	public static View row(Activity activity, int listId, int position) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		list.setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void clickRow(Activity activity, int listId, int position) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		list.performItemClick(row(activity, listId, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** What one view (by id) of each row of a list shows, row by row. */
	public static List<String> column(Activity activity, int listId, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < ((AbsListView) activity.findViewById(listId)).getCount(); i++) {
			texts.add(((TextView) row(activity, listId, i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Holds a finger on a row. */
	public static void longClickRow(Activity activity, int listId, int position) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		list.getOnItemLongClickListener().onItemLongClick(list, row(activity, listId, position), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	/** Flings a list to its end: it comes to rest (scroll state idle) showing its last row. */
	public static void flingToEnd(Activity activity, int listId) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		row(activity, listId, list.getCount() - 1);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	/** The user leaves the screen for another and comes back to it. */
	public static void comeBack(Activity activity) {
		Instrumentation system = ReflectionHelpers.getField(activity, "mInstrumentation");
		system.callActivityOnPause(activity);
		system.callActivityOnStop(activity);
		system.callActivityOnRestart(activity);
		system.callActivityOnStart(activity);
		system.callActivityOnResume(activity);
		idle();
	}

	/** Hands the result of a screen that finished to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity child) {
		shadowOf(caller).callOnActivityResult(shadowOf(caller).getNextStartedActivityForResult().requestCode,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The texts a person sees on the activity's screen and in the dialog shown over it. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Writes what the screen shows to target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
