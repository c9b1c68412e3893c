/*
 * Checks that QueryQ asks a courier site for a parcel's status off the main thread, shows the
 * answer and saves it in myq, and that MyQ later lists the saved status. Class setup launches the
 * site process and waits for its port; each test opens QueryQ from a main screen through AppTest's
 * helpers and tears the screens down afterwards.
 */
package com.taldetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.Socket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Runs QueryQ against stubs/CourierSites.java, which this class starts on 127.0.0.1:80; surefire's
// -Djdk.net.hosts.file=stubs/hosts points the couriers' host names there.
@RunWith(RobolectricTestRunner.class)
public class QueryQTest
{
	private static Process sites;

	@BeforeClass
	public static void startSites() throws Exception
	{
		// Runs the site as a single-file Java source program with the same JDK as the tests,
		// writing its output to a log that the failure message names.
		sites = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CourierSites.java").redirectErrorStream(true).redirectOutput(new java.io.File("target/courier-sites.log")).start();
		// Polls the port up to 300 times, 100 ms apart, about 30 seconds; the first successful
		// connect means the server is listening and ends the wait.
		for (int i = 0; i < 300; i++)
		{
			try (Socket s = new Socket("127.0.0.1", 80))
			{
				return;
			}
			catch (java.io.IOException notYet)
			{
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("CourierSites did not start: see target/courier-sites.log");
	}

	@AfterClass
	public static void stopSites()
	{
		sites.destroy();
	}

	@After
	public void destroyStarted()
	{
		// AppTest's list of started screens is static, so any instance's method destroys the
		// screens started here.
		new AppTest().destroyStarted();
	}

	static QueryQ query(MainActivity main, int courier, String number) throws InterruptedException
	{
		QueryQ q = AppTest.open(main, R.id.btnQuery, QueryQ.class);
		((Spinner) q.findViewById(R.id.spnQCompany)).setSelection(courier);
		((EditText) q.findViewById(R.id.edtItem)).setText(number);
		View btnQuery = q.findViewById(R.id.btnQuery);
		btnQuery.performClick();
		// The click must not wait on the site: the answer shows only once the query's thread ends.
		assertEquals("", shown(q));
		// The button is disabled while the query runs; the wait ends when it is enabled again or
		// after 1000 rounds of 10 ms, about 10 seconds, and each round idles the main looper so
		// results posted from the query's thread reach the views.
		for (int i = 0; i < 1000 && !btnQuery.isEnabled(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return q;
	}

	static String shown(android.app.Activity activity)
	{
		return ((TextView) activity.findViewById(R.id.txtShow)).getText().toString();
	}

	static String savedInfo(android.app.Activity activity, String number)
	{
		SQLiteDatabase db = activity.openOrCreateDatabase("Taldetix.db", 0, null);
		Cursor cur = db.rawQuery("select info from myq where ca_no=?", new String[] { number });
		// Gives null unless exactly one myq row has this number, so a duplicate row fails the same
		// way as a missing one.
		String info = cur.moveToFirst() && cur.getCount() == 1 ? cur.getString(0) : null;
		cur.close();
		db.close();
		return info;
	}

	@Test
	public void chunghwaPostStatusIsShownAndSaved() throws InterruptedException
	{
		QueryQ q = query(AppTest.startMain(), 0, "12345678901234");
		assertEquals("投遞成功", shown(q));
		assertEquals("投遞成功", savedInfo(q, "12345678901234"));
	}

	@Test
	public void tcatStatusIsShownAndSaved() throws InterruptedException
	{
		QueryQ q = query(AppTest.startMain(), 1, "123456789012");
		assertEquals("順利送達", shown(q));
		assertEquals("順利送達", savedInfo(q, "123456789012"));
	}

	@Test
	public void unknownNumberShowsNoDataAndSavesNothing() throws InterruptedException
	{
		MainActivity main = AppTest.startMain();
		// Spinner position 0 is the first courier and position 1 the second, as in the other
		// tests.
		QueryQ post = query(main, 0, "11111111111111");
		assertEquals("查無資料", shown(post));
		assertEquals(null, savedInfo(post, "11111111111111"));
		QueryQ tcat = query(main, 1, "111111111111");
		assertEquals("查無資料", shown(tcat));
		assertEquals(null, savedInfo(tcat, "111111111111"));
		// An unknown number must raise no toast; it only shows the no-data text.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myListShowsTheQueriedStatusInOneRow() throws InterruptedException
	{
		MainActivity main = AppTest.startMain();
		MyQ myq = AppTest.open(main, R.id.btnMyQ, MyQ.class);
		((Spinner) myq.findViewById(R.id.spnCompany)).setSelection(1);
		((EditText) myq.findViewById(R.id.edtItem)).setText("210987654321");
		myq.findViewById(R.id.btnAdd).performClick();
		// The query runs in a separate QueryQ opened from the same main screen, and MyQ, still
		// open, shows the saved status when its query is clicked again.
		query(main, 1, "210987654321");
		myq.findViewById(R.id.btnQuery).performClick();
		assertEquals("1\n210987654321\n配送中\n", shown(myq));
	}
}
