/*
 * Shows either the information web page or one placemark's HTML in a WebView, chosen by the
 * EXTRAS_INFORMATION flag of the starting intent. For a placemark, the HtmlContents parcel under
 * PARCEL_CONTENTS supplies the toolbar title and the page body. A load error replaces the page
 * with a fixed failure message. The back key steps through WebView history before leaving, and the
 * Up button finishes the activity.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * KML詳細を表示するための画面
 */
public class DetailActivity extends AppCompatActivity {
	private static final String TAG = "AR-Detail";

	// Url for information
	private static final String INFORMATION_URL = "http://archive.example/";
	private static final String INFORMATION_TITLE = "Hiroshima Archive";

	private static final String footerDescripiton = "";
	private static final String headerDescription = "";

	/**
	 * Built once, when the class loads, from the header, the message and the footer.
	 */
	private static final String CONTENTS_FAIL =
			headerDescription + "<p>" + "コンテンツを読み込めませんでした。" + "</p>" + footerDescripiton;

	private WebView mWebView;

	private WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error swaps the content for CONTENTS_FAIL; the null check covers callbacks
			// that arrive after onDestroy has cleared the view.
			if(mWebView != null){
				mWebView.loadDataWithBaseURL(null, CONTENTS_FAIL, "text/html", "utf-8", null);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes links load inside this WebView instead of being handed to
			// another app.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(INFORMATION_TITLE);
		setSupportActionBar(toolbar);

		// アプリのアイコンをタップ可能あるいはUP表示に変更
		// それがタップされた時はActivity.onOptionsItemSelected()が呼ばれる
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// コンテンツを表示するためのWebViewをセット
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setWebViewClient(mWebViewClient);

		// WebViewのJavaScriptを有効化
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Intentからデータを展開
		Intent intent = getIntent();
		// With no intent or extras the WebView stays empty, and the information title set above
		// remains.
		if(intent == null){
			return;
		}
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			return;
		}
		// getBoolean returns false when the key is absent, so such intents take the detail branch,
		// which needs the parcel.
		boolean isInformation = bundle.getBoolean(MainActivity.EXTRAS_INFORMATION);
		if(isInformation){
			toolbar.setTitle(INFORMATION_TITLE);
			setUpWebViewForInfo();
		}else{
			HtmlContents htmlContents = bundle.getParcelable(MainActivity.PARCEL_CONTENTS);
			toolbar.setTitle(htmlContents.name);
			setUpWebViewForDetail(htmlContents);
		}
	}

	@Override
	public void onDestroy(){
		if(mWebView != null){
			mWebView.stopLoading();
			// The client is detached before destroy, so a late error callback cannot load into a
			// destroyed view.
			mWebView.setWebViewClient(null);
			mWebView.destroy();
			mWebView = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e){
		// Back first steps through pages visited inside the WebView and leaves the activity only
		// when there is no history.
		if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			mWebView.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, e);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// ActionBarのアイコンであるandroid.R.id.homeのタップ処理
		if(menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private ActionBar mActionBar;

	private void setCustomTitle(String title){
		View customTitleView = mActionBar.getCustomView();
		if(customTitleView != null){
			TextView textView = (TextView)customTitleView.findViewById(R.id.custom_title);
			textView.setText(title);
		}
	}

	private void setUpWebViewForInfo(){
		mWebView.loadUrl(INFORMATION_URL);
	}

	private void setUpWebViewForDetail(HtmlContents contents){
		String html = headerDescription;
		// The description is appended as raw HTML and loaded with a null base URL.
		html += contents.description;

		String mimeType = "text/html";
		String encoding = "utf-8";

		mWebView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
	}
}
