/*
 * Shows a drop-down of companies and, whenever one is chosen, loads the address at the same
 * position in the ACompanyImg string array into the embedded WebView. onCreate inflates the layout
 * before setupViewComponent wires the views, and the listener reads the webview field, so it works
 * only once setupViewComponent has filled that field.
 */
package com.taldetix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class Loc extends Activity
{
	private Spinner spinner;
	private WebView webview;

	// 選擇公司：載入該公司網站的營業據點地圖，ACompanyImg 與 ACompany 同序
	AdapterView.OnItemSelectedListener spnLis = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			// position indexes the array directly, so an ACompany entry past the end of
			// ACompanyImg would throw ArrayIndexOutOfBoundsException.
			webview.loadUrl(getResources().getStringArray(R.array.ACompanyImg)[position]);
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loc);

		setupViewComponent();
	}

	// ======================== 初始配置設定 ==============================
	void setupViewComponent()
	{
		spinner = findViewById(R.id.spnLocCompany);
		webview = findViewById(R.id.webview);
		// 地圖頁需要 JavaScript，轉址後的頁面也留在本畫面
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ACompany, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		// Android then reports the spinner's initial selection, position 0, so the first company's
		// page loads without a tap.
		spinner.setOnItemSelectedListener(spnLis);
	}
}
