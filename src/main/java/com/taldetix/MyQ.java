/*
 * Lets the user look up and save entries in the myq table of Taldetix.db. Each entry is keyed by a
 * company picked in a spinner and a number typed into a text field. One click listener serves
 * three buttons: query writes the matching rows to the text view, and add inserts a row when none
 * matches. This class only opens the database file, so its queries depend on MainActivity having
 * created the table.
 */
package com.taldetix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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

public class MyQ extends Activity
{
	private ImageButton btnQuery;
	private ImageButton btnAdd;
	private ImageButton btnRefresh;
	private TextView txtShow;
	private EditText edtItem;
	private Spinner spinner;

	// database SL = taldetix
	private static final String DATABASE_NAME = "Taldetix.db";
	private static final String TABLE_NAME = "myq";
	/**
	 * Only the columns this screen reads or writes. The status, crt_u, edt_dt and edt_u columns
	 * stay NULL for rows inserted here.
	 */
	private static final String ID = "_id", CA_ID = "ca_id", CA_NO = "ca_no", INFO = "info", REMARK = "remark", CRT_DT = "crt_dt";

	private SQLiteDatabase myqdb = null;

	View.OnClickListener btnLis = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String strShow = "";
			// With an ArrayAdapter the item id equals the position, so the first company gives "0"
			// and the third gives "2". The stored value is this index as text, not the company
			// name.
			String ca_id = Integer.toString((int) spinner.getSelectedItemId());
			String ca_no = edtItem.getText().toString();

			// The creation time is held as local yyyy-MM-dd HH:mm:ss text and written to crt_dt on
			// insert.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String now = s.format(new Date());
			// When the number is empty, no button does any database work; only the EmptyItem toast
			// is shown, and txtShow is then set to the empty string.
			if(ca_no.length()>0){
				if(v.getId()==R.id.btnQuery){
					try
					{
						String selection = "ca_id=? and ca_no=?";
						String selectionArgs[] = {ca_id, ca_no };
						Cursor cur = myqdb.query(TABLE_NAME, new String[] { ID, CA_ID, CA_NO, INFO, REMARK }, selection, selectionArgs, null, null, null);
						int count = cur.getCount();
						if ((cur != null) && (count > 0))
						{	
							if (cur.moveToFirst()){
								do
								{
									// Columns are read by their index in the projection: 1 is
									// ca_id, 2 is ca_no and 3 is info, each on its own line. _id
									// (0) and remark (4) are not shown.
									strShow += cur.getString(1) + "\n";
									strShow += cur.getString(2) + "\n";
									strShow += cur.getString(3) + "\n";								
								}
								while (cur.moveToNext());
							}
						}
						else{
							strShow+=getString(R.string.sqlNoData);
						}
						cur.close();
					}
					catch(Exception exc){
						// The exception text is shown both as a toast and in txtShow.
						Toast.makeText(MyQ.this.getApplicationContext(), exc.toString(), Toast.LENGTH_LONG).show();
						strShow+=exc.toString();
					}
				}
				else if(v.getId()==R.id.btnAdd){
					try{
						String selections = "ca_id=? and ca_no=?";
						String selectionArgs[] = {ca_id, ca_no };
						ContentValues cv = new ContentValues();
						Cursor cur = myqdb.query(TABLE_NAME, new String[] { ID, CA_ID, CA_NO, INFO, REMARK }, selections, selectionArgs, null, null, null);
						int count = cur.getCount();
						// If a row with this company and number already exists, nothing is
						// inserted. Either way the sqlAddData message follows.
						if ((cur != null) && (count > 0)){
							
						}
						else{
							// The key comes from "ca_id,ca_no", for example "2,A123", so the same
							// pair always maps to the same _id.
							cv.put(ID, getMD5Str(ca_id+","+ca_no));
							cv.put(CA_ID, ca_id);	
							cv.put(CA_NO, ca_no);	
							cv.put(INFO, "");
							cv.put(REMARK, "");
							cv.put(CRT_DT, now);
							myqdb.insert(TABLE_NAME, null, cv);
							cv.clear();
						}
						cur.close();
						strShow+="ca_no:"+ca_no+getString(R.string.sqlAddData);
					}
					catch(Exception exc){
						Toast.makeText(MyQ.this.getApplicationContext(), exc.toString(), Toast.LENGTH_LONG).show();
						strShow+="ca_no:"+ca_no+getString(R.string.sqlFAddData);
					}
				}
				else if(v.getId()==R.id.btnRefresh)
				{
					
				}
			}
			else{
				Toast.makeText(MyQ.this.getApplicationContext(), getString(R.string.EmptyItem), Toast.LENGTH_LONG).show();
			}
			txtShow.setText(strShow);			
		}
	};

	// 功能表連結
	MenuItem.OnMenuItemClickListener menuLis = new MenuItem.OnMenuItemClickListener()
	{
		public boolean onMenuItemClick(MenuItem mItem)
		{
			Intent intent = new Intent();

			switch (mItem.getItemId())
			{
			case 1:
				MyQ.this.finish();
				break;
			case 2:
				intent.setClass(MyQ.this.getApplicationContext(), MSettings.class);
				MyQ.this.startActivity(intent);
				break;
			case 3:
				intent.setClass(MyQ.this.getApplicationContext(), MStar.class);
				MyQ.this.startActivity(intent);
				break;
			default:
			}

			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myq);

		setupViewComponent();

		// 連線DB
		setupDBConnect();
	}

	// ======================== 初始DB ==============================
	void setupDBConnect()
	{
		myqdb = openOrCreateDatabase(DATABASE_NAME, android.content.Context.MODE_PRIVATE, null);
	}

	@Override
	protected void onDestroy()
	{
		myqdb.close();
		super.onDestroy();
	}

	// ======================== 初始配置設定 ==============================
	void setupViewComponent()
	{
		btnQuery = findViewById(R.id.btnQuery);
		btnAdd = findViewById(R.id.btnAdd);
		btnRefresh = findViewById(R.id.btnRefresh);
		spinner = findViewById(R.id.spnCompany);
		txtShow = findViewById(R.id.txtShow);
		edtItem = findViewById(R.id.edtItem);
		// The spinner entries come from the ACompany array resource, and their positions become
		// the ca_id values stored in the table.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ACompany, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);

		btnQuery.setOnClickListener(btnLis);
		btnAdd.setOnClickListener(btnLis);
		btnRefresh.setOnClickListener(btnLis);
	}

	// ======================== 功能表 ==============================
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem menuBack = menu.add(Menu.NONE, 1, 1, getString(R.string.menuBack));
		MenuItem menuSetup = menu.add(Menu.NONE, 2, 2, getString(R.string.menuSettings));
		MenuItem menuStar = menu.add(Menu.NONE, 3, 3, getString(R.string.menuPoint));

		menuBack.setIcon(R.drawable.menuback);
		menuSetup.setIcon(R.drawable.menusetup);
		menuStar.setIcon(R.drawable.menustar);

		menuBack.setOnMenuItemClickListener(menuLis);
		menuSetup.setOnMenuItemClickListener(menuLis);
		menuStar.setOnMenuItemClickListener(menuLis);

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Hashes the UTF-8 bytes of str with MD5 and returns 16 upper-case hex characters taken from
	 * the 32-character hex form of the digest.
	 */
	private String getMD5Str(String str){
        MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
	        messageDigest.reset();
	        messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
 
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {    
            // The mask 0xFF maps the signed byte to 0–255, so byte -1 becomes "ff" rather than
            // "ffffffff". Values below 16 give a single digit, for example 0x0A gives "a", which
            // is padded to "0a".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        // From the 32 hex characters this keeps characters 8 through 23. That is 16 characters,
        // the middle 8 digest bytes, which are then upper-cased.
        return md5StrBuff.substring(8,24).toUpperCase();
    }
}
