/*
 * Lays out a rating bar and a button, attaches a listener to each, and presets the rating to 3.5.
 * Its options menu uses the shared ids: 1 finishes the screen, 2 opens MSettings and 3 starts
 * MStar again from this screen.
 */
package com.taldetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

public class MStar extends Activity
{
	private RatingBar ratBar;
	private Button btnStar;
	
	//星等對話連結
	RatingBar.OnRatingBarChangeListener ratLis=new RatingBar.OnRatingBarChangeListener()
	{
		@Override
		public void onRatingChanged(RatingBar mRatingBar, float rating, boolean fromUser)
		{
			
		}
	};
	
	//按鈕比單連結
	View.OnClickListener btnLis=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btnStar:
					break;
			}
		}	
	};
	
	//功能表事件
	MenuItem.OnMenuItemClickListener menuLis=new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem mItem)
		{
			Intent intent = new Intent();
			
			// These ids match the ones given to menu.add in onCreateOptionsMenu. Each target is
			// named by class in an explicit intent.
			switch (mItem.getItemId())
			{
				case 1:
					MStar.this.finish();
					break;
				case 2:
					intent.setClass(MStar.this.getApplicationContext(), MSettings.class);
					MStar.this.startActivity(intent);
					break;
				case 3:
					intent.setClass(MStar.this.getApplicationContext(), MStar.class);
					MStar.this.startActivity(intent);
					break;
				default:
			}
			
			// Returning false leaves the menu event unconsumed, so default handling can still run.
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.star);

		// This has to run after setContentView, because findViewById searches the layout that was
		// just inflated; called earlier, both lookups would return null.
		setupViewComponent();
	}
	
	//======================== 初始配置設定 ==============================
    private void setupViewComponent() 
    {
    	ratBar=findViewById(R.id.ratingBar);
    	btnStar=findViewById(R.id.btnStar);

    	btnStar.setOnClickListener(btnLis);
    	
    	// The listener is attached before setRating, so the preset value also reaches ratLis
    	// through onRatingChanged, with fromUser false.
    	ratBar.setOnRatingBarChangeListener(ratLis);
    	ratBar.setRating((float) 3.5);
    }

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem menuBack=menu.add(Menu.NONE, 1, 1, getString(R.string.menuBack));
		MenuItem menuSetup=menu.add(Menu.NONE, 2, 2, getString(R.string.menuSettings));
		MenuItem menuStar=menu.add(Menu.NONE, 3, 3, getString(R.string.menuPoint));
		
		menuBack.setIcon(R.drawable.menuback);
		menuSetup.setIcon(R.drawable.menusetup);
		menuStar.setIcon(R.drawable.menustar);
		
		menuBack.setOnMenuItemClickListener(menuLis);
		menuSetup.setOnMenuItemClickListener(menuLis);
		menuStar.setOnMenuItemClickListener(menuLis);
		
		return super.onCreateOptionsMenu(menu);
	}
}
