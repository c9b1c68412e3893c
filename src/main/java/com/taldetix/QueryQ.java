/*
 * Lets the user pick a courier from a spinner and type a tracking number, then scrapes that
 * courier's web page for the parcel's status, shows it and keeps it in a local SQLite table. A
 * button click locks the inputs and runs setupHttpConnect on a worker thread. That method GETs the
 * courier's form page, copies its hidden form values into a multipart POST with the number, and
 * cuts the status text out of the returned HTML by string markers. The text goes to the screen
 * through show and to setupDBConnect. That method opens the database into myqdb, and
 * AddOrUpdateData inserts or updates the row for the pair of courier index and number and then
 * closes it. The options menu goes back, or opens the settings or star screens.
 */
package com.taldetix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class QueryQ extends Activity{
	/**
	 * Table and column names shared by the query, update and insert in AddOrUpdateData; the ID
	 * column holds a key derived by getMD5Str, not a value the database assigns.
	 */
	private static final String TABLE_NAME = "myq";
	private static final String DATABASE_NAME = "Taldetix.db";
	private static final String ID = "_id";
	private static final String CA_ID = "ca_id";	
	private static final String CA_NO = "ca_no";
	private static final String INFO = "info";
	private static final String REMARK = "remark";
	private static final String CRT_DT = "crt_dt";
	private static final String EDT_DT = "edt_dt";
	private Spinner spinner;
	private TextView txtShow;
	private EditText edtItem;
	private ImageButton btnQuery;
	/**
	 * Stays null until the first save; setupDBConnect opens it and AddOrUpdateData closes it, so
	 * it is open only while one row is being written.
	 */
	private SQLiteDatabase myqdb = null;//数据库对象
	
	private View.OnClickListener btnLis=new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// The query waits on the courier's site, so it runs off the UI thread. Its inputs stay
			// locked until it ends, so the result is saved under the number that was sent.
			setQueryEnabled(false);
			// Because the button is disabled before this thread starts and only re-enabled when
			// run() ends, further clicks cannot start a second query while this one is running.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// setupHttpConnect catches every Exception itself, so the re-enable below is
					// still reached when a request or a parse fails.
					setupHttpConnect();
					// Enabling the views touches the UI, so it has to run on the UI thread rather
					// than on this worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setQueryEnabled(true);
						}
					});
				}
			}).start();
		}
	};
	MenuItem.OnMenuItemClickListener menuLis = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menu) {
			Intent intent = new Intent();
			// The ids match those added in onCreateOptionsMenu: Menu.FIRST closes this screen,
			// FIRST + 1 opens MSettings and FIRST + 2 opens MStar.
			switch (menu.getItemId()) {
			case Menu.FIRST:
				QueryQ.this.finish();
				break;
			case Menu.FIRST + 1:
				intent.setClass(getApplicationContext(), MSettings.class);
				startActivity(intent);
				break;				
			case Menu.FIRST + 2:
				intent.setClass(getApplicationContext(), MStar.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			// Returning false leaves the click unconsumed, so the framework's normal menu handling
			// still runs after this listener.
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any Exception thrown during setup is shown as a long toast, and the activity stays open
		// with whatever views were bound before the failure.
		try{
			// This thread policy replaces the default one and only logs. Network and disk work on
			// the UI thread is logged instead of stopped.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			// With penaltyDeath, a leaked SQLite object ends the process, so every cursor and
			// database opened in AddOrUpdateData must be closed.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
			super.onCreate(savedInstanceState);
			setContentView(R.layout.query);
			setupViewComponent();
		} catch (Exception exp){
			Toast.makeText(getApplicationContext(), exp.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Spinner entries come from R.array.ACompany, and the selected position then indexes
	 * ACompanyGet and ACompanyPost, so all three arrays must list the couriers in the same order.
	 */
	void setupViewComponent(){
		spinner = findViewById(R.id.spnQCompany);
		edtItem = findViewById(R.id.edtItem);
		txtShow = findViewById(R.id.txtShow);
		btnQuery = findViewById(R.id.btnQuery);
		btnQuery.setOnClickListener(btnLis);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ACompany, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
		spinner.setAdapter(adapter);
	}
	
	void setQueryEnabled(boolean enabled){
		spinner.setEnabled(enabled);
		edtItem.setEnabled(enabled);
		btnQuery.setEnabled(enabled);
	}
	
	// setupHttpConnect runs off the UI thread, so what it shows goes through here.
	void show(final String text, final boolean toast){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast)
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
				else
					txtShow.setText(text);
			}
		});
	}
	
	void setupHttpConnect(){
		try {
			// For an ArrayAdapter the item id equals the position, so this is the zero-based index
			// of the chosen courier.
			int urlIndex = (int)spinner.getSelectedItemId();
			Resources res = getResources();
			String[] UrlGet = res.getStringArray(R.array.ACompanyGet);
			String[] UrlPost = res.getStringArray(R.array.ACompanyPost);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post;
			HttpGet get;
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:20.0) Gecko/20100101 Firefox/20.0");
			get = new HttpGet(UrlGet[urlIndex]);
			// The first request loads the courier's form page; cookies it sets stay in this
			// client's store and go out with the later POST, which uses the same client.
			HttpResponse response = client.execute(get);
			CookieStore cookiestore = client.getCookieStore();
			HttpContext mHttpContext = new BasicHttpContext();
			mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookiestore);
			String urlSource = EntityUtils.toString(response.getEntity()).trim();
			// Only indexes 0 and 1 have a case; any other selection falls through the switch, so
			// nothing is shown or saved.
			switch (urlIndex){
				// If the sid marker is missing, indexOf gives -1 and substring throws, which lands
				// in the catch below as a toast.
				case 0:{urlSource = urlSource.substring(urlSource.indexOf("name=\"sid\" value=\""),urlSource.length());
						// The +18 is the length of name="sid" value=", so the value starts right
						// after the marker. It ends at the first "> in the text, which the line above
						// already cut to begin at the marker. Keep these two steps in this order.
						String PostSid = urlSource.substring(urlSource.indexOf("name=\"sid\" value=\"")+18, urlSource.indexOf("\">"));
						String PostCmd = "POS4001_2";
						String PostMAILNO1 = edtItem.getText().toString();
						post = new HttpPost(UrlPost[urlIndex]);
						StringBody sid = new StringBody(PostSid);
				    	StringBody cmd = new StringBody(PostCmd);
				    	StringBody MAILNO1 = new StringBody(PostMAILNO1);
				    	// The form takes five numbers; only the first carries the entered one, and
				    	// the other four are sent empty.
				    	StringBody MAILNO2 = new StringBody("");
				    	StringBody MAILNO3 = new StringBody("");
				    	StringBody MAILNO4 = new StringBody("");
				    	StringBody MAILNO5 = new StringBody("");
				    	MultipartEntity me = new MultipartEntity();				    	
				    	me.addPart("sid",sid);
				    	me.addPart("cmd", cmd);
				    	me.addPart("MAILNO1", MAILNO1);
				    	me.addPart("MAILNO2", MAILNO2);
				    	me.addPart("MAILNO3", MAILNO3);
				    	me.addPart("MAILNO4", MAILNO4);
				    	me.addPart("MAILNO5", MAILNO5);
				    	post.setEntity(me);
				    	response = client.execute(post);
				    	urlSource = EntityUtils.toString(response.getEntity()); 
				    	// A page without "&nbsp;" and the entered number has no status for it.
				    	if (urlSource.indexOf("&nbsp;" + PostMAILNO1) < 0){
				    		show(getString(R.string.sqlNoData), false);
				    		break;
				    	}
				    	// The 28 is a fixed offset past where "&nbsp;" and the entered number
				    	// begin.
				    	urlSource = urlSource.substring(urlSource.indexOf("&nbsp;" + PostMAILNO1) + 28,urlSource.length());
				    	// The marker is 25 characters long, so +29 starts four characters past its
				    	// end. The text runs to the first </td> in what is left; if that comes
				    	// before the start, substring throws and the catch shows it.
				    	urlSource = urlSource.substring(urlSource.indexOf("<td class=\"Context_td01\">") + 29,urlSource.indexOf("</td>"));
				    	show(urlSource, false);
				    	// The save reads the number again from edtItem, which still holds the sent
				    	// value because the inputs stay locked.
				    	setupDBConnect(urlSource);
						break;}
				// This page keeps its state in the __VIEWSTATE and __EVENTVALIDATION hidden
				// fields; each value is read up to the next " />, and both must be posted back for
				// the server to accept the form.
				case 1:{urlSource = urlSource.substring(urlSource.indexOf("id=\"__VIEWSTATE\" value=\"") + "id=\"__VIEWSTATE\" value=\"".length(),urlSource.length());
						String sVIEWSTATE = urlSource.substring(0,urlSource.indexOf("\" />"));
						urlSource = urlSource.substring(urlSource.indexOf("id=\"__EVENTVALIDATION\" value=\"") + "id=\"__EVENTVALIDATION\" value=\"".length(),urlSource.length());
						String sEVENTVALIDATION = urlSource.substring(0,urlSource.indexOf("\" />"));
						String sctl00_ContentBody_txtQuery1 = edtItem.getText().toString();
						post = new HttpPost(UrlPost[urlIndex]);
						StringBody ctl00_ToolkitScriptManager1_HiddenField = new StringBody("");
						// __EVENTTARGET names the send button, so the server handles the post as a
						// click on it. Of the ten number fields only the first is filled.
						StringBody __EVENTTARGET = new StringBody("ctl00_ContentBody_btnSend");
						StringBody __EVENTARGUMENT = new StringBody("");
						StringBody __VIEWSTATE = new StringBody(sVIEWSTATE);
						StringBody __EVENTVALIDATION = new StringBody(sEVENTVALIDATION);
						StringBody ctl00_ContentBody_txtQuery1 = new StringBody(sctl00_ContentBody_txtQuery1);
						StringBody ctl00_ContentBody_txtQuery2 = new StringBody("");
						StringBody ctl00_ContentBody_txtQuery3 = new StringBody("");
						StringBody ctl00_ContentBody_txtQuery4 = new StringBody("");
						StringBody ctl00_ContentBody_txtQuery5 = new StringBody("");
						StringBody ctl00_ContentBody_txtQuery6 = new StringBody("");
						StringBody ctl00_ContentBody_txtQuery7 = new StringBody("");
						StringBody ctl00_ContentBody_txtQuery8 = new StringBody("");
						StringBody ctl00_ContentBody_txtQuery9 = new StringBody("");
						StringBody ctl00_ContentBody_txtQuery10 = new StringBody("");
				    	MultipartEntity me = new MultipartEntity();
				    	me.addPart("ctl00_ToolkitScriptManager1_HiddenField",ctl00_ToolkitScriptManager1_HiddenField);
				    	me.addPart("__EVENTTARGET", __EVENTTARGET);
				    	me.addPart("__EVENTARGUMENT", __EVENTARGUMENT);
				    	me.addPart("__VIEWSTATE", __VIEWSTATE);
				    	me.addPart("__EVENTVALIDATION", __EVENTVALIDATION);
				    	me.addPart("ctl00_ContentBody_txtQuery1", ctl00_ContentBody_txtQuery1);
				    	me.addPart("ctl00_ContentBody_txtQuery2", ctl00_ContentBody_txtQuery2);
				    	me.addPart("ctl00_ContentBody_txtQuery3", ctl00_ContentBody_txtQuery3);
				    	me.addPart("ctl00_ContentBody_txtQuery4", ctl00_ContentBody_txtQuery4);
				    	me.addPart("ctl00_ContentBody_txtQuery5", ctl00_ContentBody_txtQuery5);
				    	me.addPart("ctl00_ContentBody_txtQuery6", ctl00_ContentBody_txtQuery6);
				    	me.addPart("ctl00_ContentBody_txtQuery7", ctl00_ContentBody_txtQuery7);
				    	me.addPart("ctl00_ContentBody_txtQuery8", ctl00_ContentBody_txtQuery8);
				    	me.addPart("ctl00_ContentBody_txtQuery9", ctl00_ContentBody_txtQuery9);
				    	me.addPart("ctl00_ContentBody_txtQuery10", ctl00_ContentBody_txtQuery10);				    	
				    	post.setEntity(me);
						response = client.execute(post);
						urlSource = EntityUtils.toString(response.getEntity()); 
						// The test is > 0, so a match at index 0 counts as absent. A page without
						// the number has no status for it.
						if(urlSource.indexOf("BillID=" + sctl00_ContentBody_txtQuery1)>0 ){
							urlSource = urlSource.substring(urlSource.indexOf("BillID=" + sctl00_ContentBody_txtQuery1) + 20,urlSource.length());
						} else {
							show(getString(R.string.sqlNoData), false);
							break;
						}
						// If the status span is missing, the whole text left after the BillID cut
						// is shown and saved as it is.
						if(urlSource.indexOf("<span class='r2'><strong>")>0){
							urlSource = urlSource.substring(urlSource.indexOf("<span class='r2'><strong>") + "<span class='r2'><strong>".length(),urlSource.indexOf("</strong>"));
						}
						show(urlSource, false);
						setupDBConnect(urlSource);
				        break;}
			}
		} catch (Exception exc) {
            // A failure here comes before setupDBConnect, so the table is left unchanged and only
            // the toast appears.
            show(exc.toString(), true);
		}

	}
	
	void setupDBConnect(String info){
		// MODE_PRIVATE keeps the database file readable only by this app; the file is created on
		// first use.
		myqdb = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);	//创建/打开数据库	
		String ca_no = edtItem.getText().toString();	
		AddOrUpdateData(ca_no,info);		
	}
	// myq表：有记录则更新，否则插入
	void AddOrUpdateData(String ca_no,String info){
		try{
			// Timestamps are stored as text in this pattern, for example 2000-01-31 13:05:09, with
			// the hour on a 24-hour clock.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String now = s.format(new Date());
			// The courier's spinner position, stored as text, together with the number identifies
			// one row.
			String ca_id = Integer.toString((int)spinner.getSelectedItemId());  
			String selections="ca_id=? and ca_no=?";
			String[] selectionArgs= {ca_id,ca_no};				
			ContentValues cv= new ContentValues();
			// The columns read here are never used; only the row count decides between update and
			// insert.
			Cursor cur = myqdb.query(TABLE_NAME, new String[]{ID,CA_ID,CA_NO,INFO,REMARK}, selections,selectionArgs,null,null, null);  		
			int count = cur.getCount();		
			if (cur!=null && count>0){
					// An update changes only INFO and EDT_DT, so CRT_DT, REMARK and ID keep the
					// values from the first insert.
					cv.put(INFO, info);
					cv.put(EDT_DT, now);
					myqdb.update(TABLE_NAME, cv, selections, selectionArgs);
			} else {
					// The key is the hash of the courier index and number joined by a comma, for
					// example "0,12345", so the same pair always maps to the same ID. EDT_DT is
					// not set on insert.
					cv.put(ID,getMD5Str(ca_id+","+ca_no));
					cv.put(CA_ID, ca_id);
					cv.put(CA_NO,ca_no);
					cv.put(INFO,info);
					cv.put(REMARK,"");
					cv.put(CRT_DT, now);			
					myqdb.insert(TABLE_NAME, null, cv);	
					cv.clear();
			}	
			cur.close();		
			// The database is closed after every call, so setupDBConnect must reopen it before each
			// use.
			myqdb.close();
		}catch (Exception exc) {
            show(exc.toString(), true);
		}   	
	}
	
	//Options menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items get ids Menu.FIRST to FIRST + 2 and orders 1 to 3, matching the cases in menuLis.
		int base = Menu.FIRST;
		MenuItem menuBack = menu.add(Menu.NONE, base, 1, getString(R.string.menuBack));
		MenuItem menuSetup = menu.add(Menu.NONE, base + 1, 2, getString(R.string.menuSettings));
		MenuItem menuStar = menu.add(Menu.NONE, base + 2, 3, getString(R.string.menuPoint));
		menuBack.setIcon(R.drawable.menuback);
		menuSetup.setIcon(R.drawable.menusetup);		
		menuStar.setIcon(R.drawable.menustar);
		menuBack.setOnMenuItemClickListener(menuLis);
		menuSetup.setOnMenuItemClickListener(menuLis);
		menuStar.setOnMenuItemClickListener(menuLis);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Hashes the UTF-8 bytes with MD5 and writes each of the 16 bytes as two lowercase hex digits,
	 * for 32 characters in all. It then keeps only characters 8 to 23, giving 16 uppercase hex
	 * digits.
	 */
	private String getMD5Str(String str) {
	    MessageDigest messageDigest = null;
	    try {
	        messageDigest = MessageDigest.getInstance("MD5");
	        messageDigest.reset();
	        messageDigest.update(str.getBytes("UTF-8"));
	    } catch (NoSuchAlgorithmException e) {
	        System.out.println("NoSuchAlgorithmException caught!");
	        // If MD5 is not available, the whole process ends here.
	        System.exit(-1);
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    byte[] byteArray = messageDigest.digest();
	    StringBuffer md5StrBuff = new StringBuffer();
	    for (int i = 0; i < byteArray.length; i++) {
	        // Integer.toHexString drops leading zeros, so a byte such as 0x0A gives "a" and gets a
	        // "0" added in front; this keeps every byte at two digits and the character positions
	        // fixed.
	        if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
	            md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
	        else
	            md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
	    }
	    // The cut takes the middle half of the digest: if the 32-character hex string has 8
	    // characters before it, the 16 returned are those at indexes 8 through 23.
	    return md5StrBuff.substring(8, 24).toUpperCase();
	}
}
