/*
 * Acts as the home screen. Three image buttons open QueryQ, Loc or MyQ, and the options menu
 * either exits the process or opens the settings and rating screens. On creation it also opens or
 * creates Taldetix.db and creates the myq table in it. MyQ later opens the same file and queries
 * that table. The database handle lives from onCreate until onDestroy.
 */
package com.taldetix;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class MainActivity extends Activity
{
	private ImageButton btnQuery;
	private ImageButton btnLoc;
	private ImageButton btnMyQ;	
	
	/**
	 * Set in setupDBConnect during onCreate and closed in onDestroy.
	 */
	private SQLiteDatabase myqdb = null;
	
	// database SL = myq
	private static final String DATABASE_NAME = "Taldetix.db";
	private static final String TABLE_NAME = "myq";
	/**
	 * Column names for the myq table. _id is a TEXT primary key, not an integer rowid alias, and
	 * MyQ fills it with a string derived from a hash.
	 */
	private static final String ID = "_id", STATUS = "status", CA_ID = "ca_id", CA_NO = "ca_no", INFO = "info", REMARK = "remark",
			CRT_DT = "crt_dt", CRT_U = "crt_u", EDT_DT = "edt_dt", EDT_U = "edt_u";
	// Table 欄位資料結構定義
	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + ID
			+ " TEXT PRIMARY KEY, " + STATUS + " TEXT," + CA_ID + " TEXT," + CA_NO + " TEXT," + INFO + " TEXT," + REMARK
			+ " TEXT," + CRT_DT + " datetime," + CRT_U + " TEXT," + EDT_DT + " datetime," + EDT_U + " TEXT )";	

	// 按鈕連結
	View.OnClickListener MyLis = new ImageButton.OnClickListener()
	{
		public void onClick(View v)
		{
			
			Intent intent = new Intent();
			try
			{
				// The clicked button's id picks the target class. Any exception thrown while
				// starting the activity is caught and shown as the EmptyItem toast.
				if(v.getId()==R.id.btnQuery){
					intent.setClass(MainActivity.this.getApplicationContext(), QueryQ.class);
				}				
				else if(v.getId()==R.id.btnLoc){
					intent.setClass(MainActivity.this.getApplicationContext(), Loc.class);
				}				
				else if(v.getId()==R.id.btnMyQ){
					intent.setClass(MainActivity.this.getApplicationContext(), MyQ.class);
				}
				MainActivity.this.startActivity(intent);
				
			}
			catch (Exception exc)
			{
				Toast.makeText(MainActivity.this.getApplicationContext(), getString(R.string.EmptyItem), Toast.LENGTH_LONG).show();
			}
			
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
				// Item 1, labelled menuExit, ends the whole process with System.exit instead of
				// finishing this activity.
				System.exit(0);
				break;
			case 2:
				intent.setClass(MainActivity.this.getApplicationContext(), MSettings.class);
				MainActivity.this.startActivity(intent);
				break;
			case 3:
				intent.setClass(MainActivity.this.getApplicationContext(), MStar.class);
				MainActivity.this.startActivity(intent);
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

		setContentView(R.layout.activity_main);

		// The database is opened during onCreate, so the table exists before any button can start
		// MyQ.
		setupViewComponent();

		// 連線DB
		setupDBConnect();
	}

	// ======================== 初始配置設定 ==============================
	private void setupViewComponent()
	{
		btnQuery = findViewById(R.id.btnQuery);
		btnLoc = findViewById(R.id.btnLoc);
		btnMyQ = findViewById(R.id.btnMyQ);		
	
		btnQuery.setOnClickListener(MyLis);		
		btnLoc.setOnClickListener(MyLis);
		btnMyQ.setOnClickListener(MyLis);
	}
	
	//======================== 初始DB ==============================
	void setupDBConnect()
	{
		myqdb = openOrCreateDatabase(DATABASE_NAME, android.content.Context.MODE_PRIVATE, null);

		try
		{
			// CREATE_TABLE has no IF NOT EXISTS clause, so on every launch after the first this
			// throws and the catch discards the exception.
			myqdb.execSQL(CREATE_TABLE);
		}
		catch (Exception exc)
		{
			// table already exists
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes the handle opened in onCreate before the superclass teardown runs.
		myqdb.close();
		super.onDestroy();
	}

	// ======================== 功能表 ==============================
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// menuLis switches on ids 1 to 3. The order values equal the ids, so the items appear in
		// that order.
		MenuItem menuBack = menu.add(Menu.NONE, 1, 1, getString(R.string.menuExit));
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
}
