/*
 * Shows the latest news headlines for one stock, named by the launching intent's extras, by
 * fetching an RSS feed from Yahoo's Taiwan stock site and listing it in a ListView. onCreate reads
 * the code, display name and type, sets the title and starts the first download. The same download
 * runs again from the refresh menu item and from each retry button in the error dialogs. Each 200
 * response is parsed with NewsXmlParser into a new NewsAdapter, kept in a shared field that the
 * item click listener reads to open a story's link in a browser.
 */
package org.zendeza.stockpricemonitor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.zendeza.stockpricemonitor.ProgressDialogHandler;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.adapter.NewsAdapter;
import org.zendeza.stockpricemonitor.dbo.NewsXmlParser;
import org.zendeza.stockpricemonitor.entity.YahooNewsData;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 個股新聞頁
 *
 */
public class NewsDisplayActivity extends SherlockActivity {
	/**
	 * Null until the first 200 response, then replaced on each one, so clicks resolve positions
	 * against the most recent list.
	 */
	private NewsAdapter mNewsAdapter = null;
	private String InternalGoodsId, DisplayName, Stock_Type; // 選擇的股票的股票代碼、股票顯示名稱、股票類型

	private ProgressDialogHandler mProgressDialogHandler;
	private ListView lsvNews;
	private AsyncHttpClient client;

	/**
	 * ListView 的單筆點選監聽函式，會啟動網頁瀏覽器至新聞連結
	 */
	private AdapterView.OnItemClickListener listener_lsvNews_OnItemShortClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			// Any exception here, such as an ActivityNotFoundException when no app handles the
			// link, is caught so a tap does not end the activity.
			try {
				if (mNewsAdapter != null) {
					YahooNewsData yahooNewsData = mNewsAdapter.getYahooNewsDataItem(position);
					// Items without a link are skipped and the tap does nothing.
					if (yahooNewsData != null && yahooNewsData.getLink() != null) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(yahooNewsData.getLink()));
						startActivity(i);
					}
				}
			} catch (Exception e) {
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);
		// The keep-screen-on preference defaults to false when unset, and the flag is only added
		// here.
		if (Utils.getPrefSettingsBoolean(this, "settings_foreground_screen_always_on", false)) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Without extras the fields stay null, and the goods are not found as with an empty key.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			this.InternalGoodsId = this.getIntent().getExtras().getString("InternalGoodsId", "");
			this.DisplayName = this.getIntent().getExtras().getString("DisplayName", "");
			this.Stock_Type = this.getIntent().getExtras().getString("Stock_type", "");
		}

		// All three values must be non-empty; the type is read under the key "Stock_type".
		if (Utils.isEmpty(this.InternalGoodsId) || Utils.isEmpty(this.DisplayName) || Utils.isEmpty(this.Stock_Type)) {
			// Can not find the goods, this Activity should be finish directly.
			Utils.showToastShort(NewsDisplayActivity.this, getResources().getString(R.string.toast_news_goods_not_found));
			// finish() does not return from onCreate, so the setup below still runs; the
			// isFinishing() check at the end is what stops the download.
			this.finish();
		} else {
			// Set Activity Title
			getSupportActionBar().setTitle(getResources().getString(R.string.activity_news_latest_news, DisplayName + "(" + InternalGoodsId + ")"));
			getSupportActionBar().setSubtitle(getResources().getString(R.string.activity_news_latest_news_subtitle));
		}

		// Created before any download, because each request's onStart shows this dialog and the
		// callbacks dismiss it.
		this.mProgressDialogHandler = new ProgressDialogHandler(NewsDisplayActivity.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.progress_dialog_news_message));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.lsvNews = (ListView) findViewById(R.id.lsvNews);
		this.lsvNews.setOnItemClickListener(listener_lsvNews_OnItemShortClick);
		// One client serves every request of this activity, so onDestroy can cancel them all by
		// this context.
		this.client = new AsyncHttpClient();
		// A screen that finishes for want of its goods downloads nothing.
		if (!isFinishing()) {
			doAsyncDownload();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending news requests are dropped with the screen, so no callback reaches its window.
		client.cancelRequests(this, true);
		super.onDestroy();
	}

	private void doAsyncDownload() {
		/**
		 * 上市: RSS 以股票代碼查詢 (/rss/s/{代碼})
		 * 其他: RSS 以 URL 編碼後的股票顯示名稱查詢 (/rss/q/{名稱})
		 */

		RequestParams params = new RequestParams();
		// Sent as a query parameter on both URL forms, e.g. .../rss/s/2330?ei=UTF-8.
		params.put("ei", "UTF-8");

		// 上市 tse、上櫃 otc
		String stockUrl = "";
		// Only "tse" (any case) queries by code, e.g. InternalGoodsId "2330" gives /rss/s/2330.
		// Every other type queries by display name.
		if ("tse".equalsIgnoreCase(Stock_Type)) {
			stockUrl = "https://tw.stock.yahoo.com/rss/s/" + InternalGoodsId;
		} else {
			try {
				// The name is form-encoded from UTF-8 bytes, so non-ASCII characters become
				// percent escapes and a space becomes '+'; the raw-name fallback below runs only
				// if the charset is unsupported.
				stockUrl = "https://tw.stock.yahoo.com/rss/q/" + URLEncoder.encode(this.DisplayName, "utf-8");
			} catch (UnsupportedEncodingException ex) {
				Utils.makeLogInfo("UnsupportedEncodingException");
				stockUrl = "https://tw.stock.yahoo.com/rss/q/" + this.DisplayName;
			}
		}

		// Passing the activity as context files the request under it, which is what cancelRequests
		// in onDestroy matches.
		client.get(NewsDisplayActivity.this, stockUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mProgressDialogHandler.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgressDialogHandler.dismissIfExist();
				// Failures split on connectivity: with a working network a retry is offered,
				// without one the only button closes the screen.
				if (Utils.isNetworkConnectionSuccess(NewsDisplayActivity.this)) {
					// Network return error
					Utils.showTwoOptionAlertDialog(NewsDisplayActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.alertdialog_news_network_error), getResources().getString(R.string.alertdialog_news_retry), getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry sends a fresh request to the same URL, and its onStart shows
							// the progress dialog again.
							doAsyncDownload();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NewsDisplayActivity.this.finish();
						}
					});
				} else {
					// Network connection error
					Utils.showMsgInfoBoxWithPositiveButtonListener(NewsDisplayActivity.this, getResources().getString(R.string.tip), getResources().getString(R.string.msg_please_open_network),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									NewsDisplayActivity.this.finish();
								}
							});
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Only HTTP 200 responses are parsed
				if (statusCode == 200) {
					// Starts true and turns false only after parse returns, so any parse exception
					// leaves it set.
					boolean boolParseError = true;
					List<YahooNewsData> dataStoreNewsItems = null;
					NewsXmlParser parser = new NewsXmlParser();
					try {
						InputStream in = new ByteArrayInputStream(response);
						dataStoreNewsItems = parser.parse(in);
						boolParseError = false;
					} catch (IOException | XmlPullParserException e) {
						dataStoreNewsItems = null;
					}

					// Rebuilt on every 200 response, even after a parse error when it receives
					// null, so earlier results are replaced, not merged.
					mNewsAdapter = new NewsAdapter(NewsDisplayActivity.this);
					mNewsAdapter.setData(dataStoreNewsItems);
					lsvNews.setAdapter(mNewsAdapter);

					mProgressDialogHandler.dismissIfExist();
					// A parse error offers retry, a valid but empty feed offers retry with a
					// no-news message, and a non-empty list just shows; a null list from a
					// successful parse shows no dialog.
					if (boolParseError) {
						Utils.showTwoOptionAlertDialog(NewsDisplayActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.alertdialog_news_rss_parse_error),
								getResources().getString(R.string.alertdialog_news_retry), getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										doAsyncDownload();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										NewsDisplayActivity.this.finish();
									}
								});
					} else if (dataStoreNewsItems != null && dataStoreNewsItems.size() == 0) {
						Utils.showTwoOptionAlertDialog(NewsDisplayActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.alertdialog_news_no_news),
								getResources().getString(R.string.alertdialog_news_retry), getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										doAsyncDownload();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										NewsDisplayActivity.this.finish();
									}
								});
					}
				}
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the dialog is also dismissed when onSuccess
				// skips its own dismissal for a status other than 200.
				mProgressDialogHandler.dismissIfExist();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_news, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean boolOK = true;
		int item_id = item.getItemId();
		// Home, the up arrow enabled in onCreate, closes the screen; refresh reruns the download
		// and replaces the list; other items return the superclass result.
		if (item_id == android.R.id.home) {
			finish();
		} else if (item_id == R.id.menu_refresh) {
			doAsyncDownload();
		} else {
			boolOK = super.onOptionsItemSelected(item);
		}
		return boolOK;
	}

}
