/*
 * Robolectric tests that start the app's screens from Intents as Android would, then drive their
 * buttons, fields and menus and check the screens opened, the text shown and the rows left in the
 * app's database. Every screen goes through start, which records its controller in a static list
 * that destroyStarted empties after each test. startMain, open and menu build on start, and
 * QueryQTest reuses these helpers and that list.
 */
package com.taldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	// QueryQ's StrictMode policy ends the process when a database is finalized unclosed, so each
	// test destroys the screens it started, and they close theirs.
	private static final List<ActivityController<?>> started = new ArrayList<>();

	/**
	 * setup() runs the activity through create, start and resume; screens started directly pass a
	 * null Intent.
	 */
	static <T extends Activity> T start(Class<T> screen, android.content.Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		started.add(controller);
		return controller.get();
	}

	@After
	public void destroyStarted()
	{
		for (ActivityController<?> controller : started)
			controller.destroy();
		// The list is static and shared with QueryQTest, so clearing it keeps the next test from
		// destroying these controllers a second time.
		started.clear();
	}

	// starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity
	static MainActivity startMain()
	{
		android.content.Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.taldetix");
		// Proves the manifest's launcher entry is MainActivity; if no entry matched, launch would
		// be null and this line would throw NullPointerException.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return start(MainActivity.class, launch);
	}

	// clicks a main screen button and starts the screen it asked for, as Android would
	static <T extends Activity> T open(Activity from, int button, Class<T> expected)
	{
		from.findViewById(button).performClick();
		// Robolectric records the Intent instead of starting the activity; this consumes that
		// record, and the assertion checks which screen the click asked for.
		android.content.Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	/**
	 * Inflates the activity's options menu into a RoboMenu, clicks the item whose id is given, and
	 * returns the class name of the screen that click started, or "finished" when the click
	 * finished the activity.
	 */
	static String menu(Activity activity, int id)
	{
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(id)).click();
		android.content.Intent next = shadowOf(activity).getNextStartedActivity();
		// isFinishing is checked first because an item that only finishes the screen starts
		// nothing, and next may be null then.
		return activity.isFinishing() ? "finished" : next.getComponent().getClassName();
	}

	@Test
	public void startShowsButtonsAndKeepsTheTable()
	{
		MainActivity main = startMain();
		assertNotNull(((ImageView) main.findViewById(R.id.imgLogo)).getDrawable());
		for (int id : new int[] { R.id.btnQuery, R.id.btnLoc, R.id.btnMyQ })
			assertNotNull(((ImageButton) main.findViewById(id)).getDrawable());
		// Opens the app's own database file; the insert succeeds only if the app has already
		// created myq with _id and ca_no columns.
		SQLiteDatabase db = main.openOrCreateDatabase("Taldetix.db", 0, null);
		ContentValues cv = new ContentValues();
		cv.put("_id", "K");
		cv.put("ca_no", "123");
		db.insertOrThrow("myq", null, cv);
		// Starting the main screen again must keep myq and its data, so the row inserted above is
		// still counted once.
		startMain();
		Cursor cur = db.rawQuery("select ca_no from myq", null);
		assertEquals(1, cur.getCount());
		cur.close();
		db.close();
	}

	@Test
	public void buttonsOpenTheirScreens()
	{
		MainActivity main = startMain();
		// All three clicks come from the same main screen; open consumes each click's Intent
		// before the next click.
		open(main, R.id.btnQuery, QueryQ.class);
		open(main, R.id.btnMyQ, MyQ.class);
		open(main, R.id.btnLoc, Loc.class);
	}

	@Test
	public void optionsMenusOpenAndClose()
	{
		MainActivity main = startMain();
		assertEquals(MSettings.class.getName(), menu(main, 2));
		assertEquals(MStar.class.getName(), menu(main, 3));
		// Each of the four screens has the same menu: item 2 opens settings except on the settings
		// screen, where it finishes it; item 3 opens the star screen; item 1 finishes the screen.
		// Each click uses a freshly started screen, so a screen finished by an earlier click does
		// not affect the next one.
		for (Class<? extends Activity> screen : new Class[] { MyQ.class, QueryQ.class, MStar.class, MSettings.class })
		{
			assertEquals(screen == MSettings.class ? "finished" : MSettings.class.getName(), menu(start(screen, null), 2));
			assertEquals(MStar.class.getName(), menu(start(screen, null), 3));
			assertEquals("finished", menu(start(screen, null), 1));
		}
	}

	@Test
	public void myListAddsOnceAndQueries()
	{
		MyQ myq = open(startMain(), R.id.btnMyQ, MyQ.class);
		TextView show = myq.findViewById(R.id.txtShow);
		((Spinner) myq.findViewById(R.id.spnCompany)).setSelection(1);
		((EditText) myq.findViewById(R.id.edtItem)).setText("AB123");
		myq.findViewById(R.id.btnAdd).performClick();
		// A successful add shows the column name, the number and then the sqlAddData text.
		assertEquals("ca_no:AB123" + myq.getString(R.string.sqlAddData), show.getText().toString());
		// Adding the same company and number a second time must not add a row: the query shows one
		// row as the count, the number and an empty status, each followed by a newline.
		myq.findViewById(R.id.btnAdd).performClick();
		myq.findViewById(R.id.btnQuery).performClick();
		assertEquals("1\nAB123\n\n", show.getText().toString());

		((EditText) myq.findViewById(R.id.edtItem)).setText("ZZ9");
		// The query filters on the typed number, so a number not in the table gives sqlNoData.
		myq.findViewById(R.id.btnQuery).performClick();
		assertEquals(myq.getString(R.string.sqlNoData), show.getText().toString());

		((EditText) myq.findViewById(R.id.edtItem)).setText("");
		// An empty number is refused with the EmptyItem toast, the output is cleared, and the
		// table still holds only the one row.
		myq.findViewById(R.id.btnAdd).performClick();
		assertEquals(myq.getString(R.string.EmptyItem), ShadowToast.getTextOfLatestToast());
		assertEquals("", show.getText().toString());
		SQLiteDatabase db = myq.openOrCreateDatabase("Taldetix.db", 0, null);
		Cursor cur = db.rawQuery("select _id from myq", null);
		assertTrue(cur.moveToFirst());
		assertEquals(1, cur.getCount());
		// 16 hex characters from the middle of MD5("1,AB123")
		assertEquals("412D5DE8AC0FD5B4", cur.getString(0));
		cur.close();
		db.close();
	}

	@Test
	public void settingsAndStarShowTheirLayouts()
	{
		MSettings settings = start(MSettings.class, null);
		assertNotNull(((ImageView) settings.findViewById(R.id.imageView1)).getDrawable());
		MStar star = start(MStar.class, null);
		// The star screen's rating bar starts at 3.5, compared with zero tolerance.
		assertEquals(3.5f, ((RatingBar) star.findViewById(R.id.ratingBar)).getRating(), 0f);
		assertEquals(star.getString(R.string.btnStar), ((Button) star.findViewById(R.id.btnStar)).getText().toString());
	}

	@Test
	public void locationsLoadTheChosenCouriersMap()
	{
		Loc loc = open(startMain(), R.id.btnLoc, Loc.class);
		String[] maps = loc.getResources().getStringArray(R.array.ACompanyImg);
		Spinner spinner = loc.findViewById(R.id.spnLocCompany);
		assertEquals(2, spinner.getCount());
		WebView web = loc.findViewById(R.id.webview);
		spinner.setSelection(1);
		// The selection reaches the listener through the main looper, so the looper is idled
		// before the WebView's last loaded URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(maps[1], shadowOf(web).getLastLoadedUrl());
		// Going back to position 0 shows that each new selection loads its own page again.
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(maps[0], shadowOf(web).getLastLoadedUrl());
	}
}
