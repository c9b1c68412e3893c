/*
 * Shows the settings layout with the same three-item options menu as the other screens. One
 * listener handles all three items by the id given to menu.add: items 1 and 2 both finish this
 * activity, and item 3 opens MStar.
 */
package com.taldetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MSettings extends Activity
{
	//功能表連結
	MenuItem.OnMenuItemClickListener menuLis=new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem mItem)
		{
			Intent intent = new Intent();
			
			// Ids 1 to 3 are the ones passed to menu.add in onCreateOptionsMenu below, so the two
			// methods must keep them in step.
			switch (mItem.getItemId())
			{
				case 1:
					MSettings.this.finish();
					break;
				case 2:
					MSettings.this.finish();
					break;
				case 3:
					intent.setClass(MSettings.this.getApplicationContext(), MStar.class);
					MSettings.this.startActivity(intent);
					break;
				default:
			}
			
			// Returning false leaves the event unconsumed, so the framework may still pass it on
			// to its normal menu handling.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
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
