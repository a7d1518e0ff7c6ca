/*
 * Lets the user create a price-alert record for a stock or a market index, or edit an existing
 * one, and saves it through ReminderDbHelper. onCreate reads the "mode" and "dbid" extras. In
 * modify mode it loads the stored record into mapper_modified and hides the goods picker;
 * otherwise the user picks a stock through web autocomplete or an index from a spinner. The chosen
 * goods decide which list spinnerCondition1 shows (setConditionSpinnerRelativeData) and which unit
 * labels appear (setConditionSpinnerPointData), while background quote tasks prefill the cost
 * field. The add/modify button validates limits and numbers, then calls insertDb or modifyDb,
 * which refresh the background scheduler and finish with a result code.
 */
package org.zendeza.stockpricemonitor.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import org.zendeza.stockpricemonitor.BackgroundScheduler;
import org.zendeza.stockpricemonitor.R;
import org.zendeza.stockpricemonitor.Utils;
import org.zendeza.stockpricemonitor.autocomplete.SearchStockAutoCompleteAdapter;
import org.zendeza.stockpricemonitor.autocomplete.StockIdxConvertor;
import org.zendeza.stockpricemonitor.autocomplete.StockTwConvertor;
import org.zendeza.stockpricemonitor.dbo.ReminderDbHelper;
import org.zendeza.stockpricemonitor.entity.ReminderDbInsertResultSet;
import org.zendeza.stockpricemonitor.entity.StockIndexData;
import org.zendeza.stockpricemonitor.entity.StockInfoData;
import org.zendeza.stockpricemonitor.entity.StockNameData;
import org.zendeza.stockpricemonitor.entity.StockNameIdMapper;

public class AddReminderActivity extends SherlockActivity {

	private Spinner spinnerGoodsIndex;
	private AutoCompleteTextView etGoods;
	private SearchStockAutoCompleteAdapter adapterAutoComplete;
	private RadioGroup rdogrpGoods;
	private Button btnAddCondition;
	private Button btnGoodsReselect;
	private EditText etPrice;
	/**
	 * True once a concrete stock has been picked from the dropdown or the search dialog. It
	 * decides whether the add button inserts directly or searches first, and whether the stock
	 * radio shows the chosen label or the text box.
	 */
	private boolean mIsAlreadyChooseGoods = false;
	private EditText etConditionPrice;
	private Spinner spinnerCondition1;
	private Spinner spinnerCondition2;
	/**
	 * Resource id of the values array that matches the list now in spinnerCondition1. Only
	 * setConditionSpinnerRelativeData sets it, and it is used to turn a spinner position into the
	 * stored condition1 value.
	 */
	private int depCondition1DataValuesResArrId;
	/**
	 * Stock picked by the user; insertDb builds serverId, internalGoodsId and displayName from it.
	 */
	private StockNameData depIdxStockNameData;
	/**
	 * Set in onCreate from the "mode" extra and not changed afterwards; most branches in this
	 * class depend on it.
	 */
	private boolean isModeModify = false;

	/**
	 * Record being edited, loaded by database id in onCreate; null in add mode.
	 */
	private StockNameIdMapper mapper_modified;

	private TextView tvModifyGoodsItem;
	private TextView tvPriceBase;
	private TextView tvMoneyBase;
	private LinearLayout linearLayoutSpinnerContainer1;
	private RelativeLayout relativeLayoutAfterSelected;
	private TextView tvChoosedItem;

	private ImageButton imgbtnClearCostPrice;
	private ImageButton imgbtnClearCostPrice2;

	private LinearLayout layout_GoodsArea;
	private LinearLayout layout_ModifyGoodsArea;
	/**
	 * Copy of the "autofill_cost" setting, read once in onCreate; the quote tasks write the cost
	 * field only when it is true.
	 */
	private boolean boolAutoFillCost = true;
	/**
	 * Default state of the enable/disable radio in add mode, taken from
	 * "autoselect_enable_reminder". It also gates the one-time tip shown when the user turns the
	 * reminder off.
	 */
	private boolean boolReminderDefaultValue = true;

	private RadioGroup rgpReminderStatus;
	private RadioButton rdoReminderEnable;
	private RadioButton rdoReminderDisable;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Stock-search result dialog, kept so that the list's item listener can dismiss it.
	 */
	private AlertDialog alertdialog;
	/**
	 * Single progress dialog shared by showProgressDialog and dismissProgressDialogIfExist.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Database id from the "dbid" extra, or -1 when the extra is absent.
	 */
	private long modified_stock_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_reminder);

		// The screen is kept on only when the user has turned on that setting.
		boolean boolScreenAlwaysOn = Utils.getPrefSettingsBoolean(
				AddReminderActivity.this, "settings_foreground_screen_always_on", false);
		if (boolScreenAlwaysOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		layout_GoodsArea = (LinearLayout) findViewById(R.id.layout_GoodsArea);
		layout_ModifyGoodsArea = (LinearLayout) findViewById(R.id.layout_ModifyGoodsArea);

		tvPriceBase = (TextView) findViewById(R.id.tvPriceBase);
		tvMoneyBase = (TextView) findViewById(R.id.tvMoneyBase);

		spinnerCondition1 = (Spinner) findViewById(R.id.spinnerCondition1);
		spinnerCondition2 = (Spinner) findViewById(R.id.spinnerCondition2);
		spinnerGoodsIndex = (Spinner) findViewById(R.id.spinnerGoodsIndex);
		rdogrpGoods = (RadioGroup) findViewById(R.id.rdogrpGoods);
		etGoods = (AutoCompleteTextView) findViewById(R.id.etGoods);
		etConditionPrice = (EditText) findViewById(R.id.etConditionPrice);

		relativeLayoutAfterSelected = (RelativeLayout) findViewById(R.id.relativeLayoutAfterSelected);
		tvChoosedItem = (TextView) findViewById(R.id.tvChoosedItem);
		btnGoodsReselect = (Button) findViewById(R.id.btnGoodsReselect);

		etPrice = (EditText) findViewById(R.id.etPrice);
		btnAddCondition = (Button) findViewById(R.id.btnAddCondition);

		imgbtnClearCostPrice = (ImageButton) findViewById(R.id.imgbtnClearCostPrice);
		imgbtnClearCostPrice2 = (ImageButton) findViewById(R.id.imgbtnClearCostPrice2);

		linearLayoutSpinnerContainer1 = (LinearLayout) findViewById(R.id.linearLayoutSpinnerContainer1);
		rgpReminderStatus = (RadioGroup) findViewById(R.id.rgpReminderStatus);
		rdoReminderEnable = (RadioButton) findViewById(R.id.rdoReminderEnable);
		rdoReminderDisable = (RadioButton) findViewById(R.id.rdoReminderDisable);

		tvModifyGoodsItem = (TextView) findViewById(R.id.tvModifyGoodsItem);

		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// In-app defaults from the XML resource, so that getLong("max_product") in the add button
		// returns the XML value when no fetched value is active.
		mFirebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config);

		boolAutoFillCost = Utils.getPrefSettingsBoolean(AddReminderActivity.this, "autofill_cost", true);

		// Without extras the screen runs in add mode ("normal").
		String action_mode = "normal";
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			action_mode = bundle.getString("mode", "normal");
			modified_stock_id = bundle.getLong("dbid", -1);
		}

		// Modify mode loads the stored record now, because setSpinnerCondition2Data and the
		// condition helpers below read mapper_modified. A missing record or a missing id closes
		// the screen before any view is wired.
		if ("modify".equals(action_mode)) {
			Utils.makeLogInfo("mapper_modified=" + mapper_modified);
			isModeModify = true;
			ReminderDbHelper db = new ReminderDbHelper(this);
			mapper_modified = db.getReminderByDbId(modified_stock_id);
			db.close();
			if (mapper_modified == null || modified_stock_id == -1) {
				finish();
				return;
			}
		} else {
			isModeModify = false;
			mapper_modified = null;

			// In add mode only, the default reminder state comes from settings.
			boolReminderDefaultValue = Utils.getPrefSettingsBoolean(this, "autoselect_enable_reminder", true);
		}

		// Order matters here. setConditionSpinnerRelativeData fills spinnerCondition1 and sets
		// depCondition1DataValuesResArrId, and the preselection loop below needs that id to map
		// the stored condition1 back to a position.
		setSpinnerCondition2Data();
		setSpinnerGoodsIndexData();
		setGoodsGroupCheckChangedAdapter();

		Utils.makeLogInfo("Calling setConditionSpinnerRelativeData @ onCreate");
		setConditionSpinnerRelativeData();

		// For an enabled record, the stored condition1 is looked up in the values array, the
		// matching position is selected without animation, and the unit labels are refreshed for
		// it. Example: a stored value equal to the third values entry selects position 2. A
		// disabled record leaves the spinner on its first item.
		if (isModeModify && mapper_modified.getEnable()) {
			String[] spinner1Selection =
					getCondition1SpinnerStringArrayValuesByResArrayId(depCondition1DataValuesResArrId);
			int idxSpinner1Selection = 0;

			for (String selected_item : spinner1Selection) {
				if (selected_item != null && selected_item.equals(mapper_modified.getCondition1())) {
					spinnerCondition1.setSelection(idxSpinner1Selection, false);
					setConditionSpinnerPointData();
					break;
				}
				idxSpinner1Selection++;
			}
		}
		setSpinnerCondition1CheckChangedListener();
		setAutoCompleteAdapter_etGoods();
		setGoodsReselectButton();
		setAddConditionButtonListener();
		setImageButtonForClearingEdittext();
		setReminderStatusRadioGroup();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On narrow screens the condition row is stacked. Example: a width of 480 from
		// Utils.getScreenSize gives a vertical layout, while 720 keeps the layout's own
		// orientation.
		Point ptScreenSize = Utils.getScreenSize(this);
		if (ptScreenSize != null && ptScreenSize.x <= 490) {
			linearLayoutSpinnerContainer1.setOrientation(LinearLayout.VERTICAL);
		}
		// The network check runs in the background and only warns; the form stays usable without a
		// network.
		CheckInternetConnectionAsyncTask mCheckInternetConnectionAsyncTask = new CheckInternetConnectionAsyncTask();
		mCheckInternetConnectionAsyncTask.execute();

		// Modify mode replaces the picker area with a fixed "displayName(internalGoodsId)" label
		// and shows a stored cost of 0 as an empty field. It fills the condition value only for an
		// enabled record.
		if (isModeModify) {
			layout_GoodsArea.setVisibility(View.GONE);
			layout_ModifyGoodsArea.setVisibility(View.VISIBLE);
			setTitle(getResources().getString(R.string.title_activity_modify_reminder));

			tvModifyGoodsItem.setText(mapper_modified.getDisplayName() + "("
					+ mapper_modified.getInternalGoodsId() + ")");
			if (mapper_modified.getCost().doubleValue() == 0) {
				etPrice.setText("");
			} else {
				etPrice.setText(Utils.formatThisMoney(mapper_modified.getCost().toString(), 0));
			}
			if (mapper_modified.getEnable()) {
				rdoReminderEnable.setChecked(true);
				rdoReminderDisable.setChecked(false);
				etConditionPrice.setText(Utils.formatThisMoney(mapper_modified.getConditionValue().toString(), 0));
			} else {
				rdoReminderEnable.setChecked(false);
				rdoReminderDisable.setChecked(true);
			}
			btnAddCondition.setText(getResources().getString(R.string.btnModifyCondition));
		} else {
			layout_GoodsArea.setVisibility(View.VISIBLE);
			layout_ModifyGoodsArea.setVisibility(View.GONE);
			setTitle(getResources().getString(R.string.title_activity_add_reminder));
			btnAddCondition.setText(getResources().getString(R.string.btnAddCondition));

			// In add mode the radios are changed here only when the setting turns the default off.
			if (!boolReminderDefaultValue) {
				rdoReminderEnable.setChecked(false);
				rdoReminderDisable.setChecked(true);
			}
		}
	}

	/**
	 * Shows a spinner-style wait dialog while the stock search runs. It always goes through
	 * mProgressDialog, so the search task's onPostExecute and onCancelled can close it.
	 */
	private void showProgressDialog(Context context) {
		// 預先再次確保 ProgressDialog 是關閉的
		dismissProgressDialogIfExist();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setTitle(getResources().getString(R.string.please_wait));
		mProgressDialog.setMessage(getResources().getString(R.string.confirm_goods_now));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
	}

	private void dismissProgressDialogIfExist() {
		// 確認目前有 ProgressDialog ref 可以關閉才幫它關閉掉
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void setReminderStatusRadioGroup() {
		rgpReminderStatus.setOnCheckedChangeListener(listener_RadioGroupReminderStatus);
	}

	private void setImageButtonForClearingEdittext() {
		imgbtnClearCostPrice.setOnClickListener(listener_ImageButton);
		imgbtnClearCostPrice2.setOnClickListener(listener_ImageButton);
	}

	/**
	 * Reselect clears the chosen stock and the cost, shows the search box again and focuses it
	 * with the keyboard. The next add then goes through the dropdown or the search path again.
	 */
	private void setGoodsReselectButton() {
		btnGoodsReselect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsAlreadyChooseGoods = false;
				etPrice.setText("");

				etGoods.setText("");

				etGoods.setVisibility(View.VISIBLE);
				relativeLayoutAfterSelected.setVisibility(View.GONE);
				tvChoosedItem.setText("");

				etGoods.setFocusableInTouchMode(true);
				etGoods.requestFocus();

				showEditTextInputSystem(etGoods);
			}
		});
	}

	/**
	 * Autocomplete starts after one typed character. Focusing the field reopens the dropdown only
	 * when it holds text and no stock has been chosen yet.
	 */
	private void setAutoCompleteAdapter_etGoods() {
		etGoods.setThreshold(1);
		adapterAutoComplete = new SearchStockAutoCompleteAdapter(this,
				android.R.layout.simple_list_item_1);
		etGoods.setAdapter(adapterAutoComplete);

		etGoods.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus
						&& !etGoods.getText().toString().trim().isEmpty()
						&& !mIsAlreadyChooseGoods) {
					etGoods.showDropDown();
				}
			}
		});

		etGoods.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A picked suggestion must have non-empty C, key and N, or only a toast is shown.
				StockNameData stockNameData = adapterAutoComplete.getStockNameData(position);

				if (stockNameData == null || "".equals(stockNameData.getC())
						|| "".equals(stockNameData.getKey()) || "".equals(stockNameData.getN()))	{
					// 其中一個欄位為空值, 拋出警告
					Toast.makeText(AddReminderActivity.this, getResources().getString(R.string.goodsItemIncomplete), Toast.LENGTH_SHORT).show();
					return;
				}

				// The pick is stored for insertDb, the chosen label replaces the text box, and a
				// quote is requested with key and C to prefill the cost.
				depIdxStockNameData = stockNameData;
				updateEtGoodItemChoosed(stockNameData.getC(), stockNameData.getN());

				// Auto call GetStockInfAsyncTask 自動更新成本價資訊
				GetStockInfAsyncTask asyncTask = new GetStockInfAsyncTask();
				asyncTask.execute(stockNameData.getKey(), stockNameData.getC());
			}
		});
	}

	/**
	 * Hides the text box, shows "C N" in the chosen label and sets mIsAlreadyChooseGoods, which
	 * later decides between insert and search.
	 */
	private void updateEtGoodItemChoosed(String stockCode, String stockName) {
		etGoods.setVisibility(View.GONE);
		tvChoosedItem.setText(stockCode + " " + stockName);

		// 動態調整不同長度的股票名稱字型
		// 只有 8 個字以上的名稱被套用小字型, 其餘的更短的名稱都是採用原字型大小
		if (!Utils.isEmpty(stockName)) {
			// Names of 8 or more characters get the small style; shorter or empty names get the
			// medium style. Example: a 5-character name stays medium.
			if (stockName.length() >= 8) {
				tvChoosedItem.setTextAppearance(this, android.R.style.TextAppearance_Small);
			} else {
				tvChoosedItem.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			}
		} else {
			tvChoosedItem.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		}

		tvChoosedItem.setTextColor(getResources().getColor(R.color.blueLighter));

		relativeLayoutAfterSelected.setVisibility(View.VISIBLE);
		mIsAlreadyChooseGoods = true;
	}

	/**
	 * 隱藏輸入法系統 (for all EditText)
	 */
	private void hideKeyboard() {
		// Nothing happens when no view has focus, and any failure while hiding the keyboard is
		// ignored.
		try {
			if (getCurrentFocus() != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
						0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 顯示輸入法系統 (for specified EditText)
	 *
	 * @param et
	 */
	private void showEditTextInputSystem(EditText et) {
		// SHOW_FORCED opens the keyboard for the given field even without a touch on it;
		// exceptions are ignored.
		try {
			InputMethodManager inputMgr;
			inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
		}
	}

	/**
	 * Fills spinnerCondition1 from the given display array. Callers must set
	 * depCondition1DataValuesResArrId to the matching values array at the same time.
	 */
	private void setSpinnerCondition1Data(int resArrId) {
		ArrayAdapter<CharSequence> adapter_spinnerCondition1 =
				ArrayAdapter.createFromResource(this, resArrId, android.R.layout.simple_spinner_item);
		adapter_spinnerCondition1.setDropDownViewResource(android.R.layout.select_dialog_item);
		spinnerCondition1.setAdapter(adapter_spinnerCondition1);
	}

	/**
	 * The four operator strings are both shown and stored as condition2. In modify mode the stored
	 * operator is preselected; an unknown value (position -1) leaves the spinner on ">=".
	 */
	private void setSpinnerCondition2Data() {
		ArrayAdapter<String> adapter_spinnerCondition2 =
				new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{">=", "<=", ">", "<"});
		adapter_spinnerCondition2.setDropDownViewResource(android.R.layout.select_dialog_item);
		spinnerCondition2.setAdapter(adapter_spinnerCondition2);

		if (isModeModify) {
			int position = adapter_spinnerCondition2.getPosition(mapper_modified.getCondition2());
			if (position != -1) {
				spinnerCondition2.setSelection(position);
			}
		}
	}

	// 當使用者選擇下拉指數時, 自動將此時的目前成交價填入成本價
	private void fillCostForIndexAuto() {
		// The index spinner position indexes into indexes_mapping, so that array must follow the
		// order of all_indexes.
		String[] indexes_mapping = getResources().getStringArray(R.array.indexes_mapping);
		int spinnerNowSelectedIndex = spinnerGoodsIndex.getSelectedItemPosition();

		if (spinnerNowSelectedIndex != -1 && indexes_mapping[spinnerNowSelectedIndex] != null) {
			// Positions 0 to 4 are quoted by GetStockInf_ForTwseAndOtcIndexAsyncTask with
			// "[refer_idx]" as the second argument; any other position uses
			// GetIdxAutoCompleteAsyncTask. Example: position 2 takes the first task and position 7
			// the second.
			if (isTwseStockIndexBySpinnerIndex(spinnerNowSelectedIndex)) {
				GetStockInf_ForTwseAndOtcIndexAsyncTask asyncTask = new GetStockInf_ForTwseAndOtcIndexAsyncTask();
				asyncTask.execute(indexes_mapping[spinnerNowSelectedIndex], "[refer_idx]");
			} else {
				// 非台股指數改用指數報價來源
				GetIdxAutoCompleteAsyncTask idxCompleteAsyncTask = new GetIdxAutoCompleteAsyncTask();
				idxCompleteAsyncTask.execute(indexes_mapping[spinnerNowSelectedIndex]);
			}
		}
	}

	private void setSpinnerGoodsIndexData() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.all_indexes, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		spinnerGoodsIndex.setAdapter(adapter);

		spinnerGoodsIndex.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Each new index selection rebuilds the condition list, because positions 0-1 and
				// the other positions use different lists.
				setConditionSpinnerRelativeData();

				// 每次使用者選擇下拉指數時, 自動將此時的目前成交價填入成本價
				fillCostForIndexAuto();
			}

			@Override
			public void onNothingSelected(AdapterView<?> v) {
			}
		});

	}

	// 這裡只設定 etCondition 升降點數 label textView
	private void setConditionSpinnerPointData() {
		// Only the unit labels change here. In add mode this method also empties etConditionPrice,
		// so changing condition1 discards a typed value.
		boolean goods_idx_selected = false;
		int intSpinnerGoodsPosition;
		String modified_stock_type = null;
		boolean boolModifyTwseOrOtc = false;

		// In modify mode the goods type comes from the stored stock_type, and the two
		// volume-capable indexes are recognised by serverId "tse_t00" or "otc_o00" rather than by
		// spinner position.
		if (isModeModify) {
			if (mapper_modified != null && mapper_modified.getStock_type() != null) {
				modified_stock_type = mapper_modified.getStock_type().trim();

				if ("tse_t00".equalsIgnoreCase(mapper_modified.getServerId())
						|| "otc_o00".equalsIgnoreCase(mapper_modified.getServerId())) {
					boolModifyTwseOrOtc = true;
				}
			}
		} else {
			etConditionPrice.setText("");
		}
		int intSpinnerCondition1position = spinnerCondition1.getSelectedItemPosition();

		int intCheckedStockId = rdogrpGoods.getCheckedRadioButtonId();
		// For stocks, tvPriceBase shows strBaseMoney, and tvMoneyBase follows the condition1
		// position: 1 gives strBaseCount, 5 or 6 gives strBasePercent, and anything else gives
		// strBaseMoney. These positions assume the stock condition list.
		if ((isModeModify && "tse".equals(modified_stock_type))
				|| !isModeModify && intCheckedStockId == R.id.rdoGoodsStock) {
			tvPriceBase.setText(getResources().getString(R.string.strBaseMoney));
			if (intSpinnerCondition1position == 1) {
				tvMoneyBase.setText(getResources().getString(R.string.strBaseCount));
			} else if (intSpinnerCondition1position == 5 || intSpinnerCondition1position == 6) {
				tvMoneyBase.setText(getResources().getString(R.string.strBasePercent));
			} else {
				tvMoneyBase.setText(getResources().getString(R.string.strBaseMoney));
			}
		} else if ((isModeModify && "idx".equals(modified_stock_type))
				|| !isModeModify && intCheckedStockId == R.id.rdoGoodsIndex) {
			goods_idx_selected = true;
		}

		// For indexes, spinner positions 0-1 (or the two serverIds in modify mode) use
		// strBaseAmount for condition position 1, strBasePercent for 5 or 6, and strBasePoint
		// otherwise. Other indexes use strBasePercent for positions 3 or 4 and strBasePoint
		// otherwise. Example: index position 3 with condition position 4 shows the percent label.
		if (goods_idx_selected) {
			intSpinnerGoodsPosition = spinnerGoodsIndex.getSelectedItemPosition();
			if (intSpinnerGoodsPosition != -1) {
				if ((isModeModify && boolModifyTwseOrOtc)
						|| (!isModeModify && isTwseStockIndexAndSupportVolumeBySpinnerIndex(
						intSpinnerGoodsPosition))) {
					tvPriceBase.setText(getResources().getString(R.string.strBasePoint));
					if (intSpinnerCondition1position == 1) {
						tvMoneyBase.setText(getResources().getString(R.string.strBaseAmount));
					} else if (intSpinnerCondition1position == 5 || intSpinnerCondition1position == 6) {
						tvMoneyBase.setText(getResources().getString(R.string.strBasePercent));
					} else {
						tvMoneyBase.setText(getResources().getString(R.string.strBasePoint));
					}
				} else {
					tvPriceBase.setText(getResources().getString(R.string.strBasePoint));
					if (intSpinnerCondition1position == 3 || intSpinnerCondition1position == 4) {
						tvMoneyBase.setText(getResources().getString(R.string.strBasePercent));
					} else {
						tvMoneyBase.setText(getResources().getString(R.string.strBasePoint));
					}
				}
			}
		}
	}

	// 依所選商品類型設定條件下拉選單的內容
	private void setConditionSpinnerRelativeData() {
		// Chooses one of three display/values array pairs for spinnerCondition1 and records the
		// values array id. Stock gives profolio_condition_stock, an index at spinner position 0-1
		// gives profolio_condition_stock_index, and any other index gives
		// profolio_condition_other_index. If no branch matches, the previous list and id stay.
		int intSpinnerGoodsPosition;
		String modified_stock_type = null;
		if (isModeModify) {
			if (mapper_modified != null && mapper_modified.getStock_type() != null) {
				modified_stock_type = mapper_modified.getStock_type().trim();
			}
		} else {
			// In add mode the condition value is emptied whenever the list may change.
			etConditionPrice.setText("");
		}

		Utils.makeLogInfo("Calling setConditionSpinnerRelativeData");
		int intCheckedStockId = rdogrpGoods.getCheckedRadioButtonId();
		if ((isModeModify && "tse".equals(modified_stock_type))
				|| !isModeModify && intCheckedStockId == R.id.rdoGoodsStock) {
			setSpinnerCondition1Data(R.array.profolio_condition_stock);
			depCondition1DataValuesResArrId =
					R.array.profolio_condition_stock_values;
		} else if ((isModeModify && "idx".equals(modified_stock_type))
				|| !isModeModify && intCheckedStockId == R.id.rdoGoodsIndex) {
			intSpinnerGoodsPosition = spinnerGoodsIndex.getSelectedItemPosition();

			Utils.makeLogInfo("intSpinnerGoodsPosition=" + String.valueOf(intSpinnerGoodsPosition));

			if (intSpinnerGoodsPosition != -1) {
				// In modify mode the choice goes by internalGoodsId ("TWSE" or "OTC"); in add mode
				// it goes by position. Example: position 1 gets the stock_index list, while
				// position 4 gets the other_index list even though it counts as a Taiwan index
				// elsewhere.
				if ((isModeModify && isTwseStockIndexAndSupportVolumeByInternalGoodsId(mapper_modified.getInternalGoodsId()))
						|| (!isModeModify && isTwseStockIndexAndSupportVolumeBySpinnerIndex(intSpinnerGoodsPosition))) {
					setSpinnerCondition1Data(R.array.profolio_condition_stock_index);
					depCondition1DataValuesResArrId =
							R.array.profolio_condition_stock_index_values;
				} else {
					// 假如不支援計算成交量就採用另外的提醒方式
					setSpinnerCondition1Data(R.array.profolio_condition_other_index);
					depCondition1DataValuesResArrId =
							R.array.profolio_condition_other_index_values;
				}
			}
		}
	}

	/**
	 * Every change of condition1 refreshes the unit labels, and in add mode it also clears the
	 * condition value.
	 */
	private void setSpinnerCondition1CheckChangedListener() {
		spinnerCondition1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				setConditionSpinnerPointData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> v) {
			}
		});
	}

	/**
	 * Switching to stock hides the index spinner and shows either the chosen label or the search
	 * box, depending on mIsAlreadyChooseGoods. Either branch rebuilds the condition list and
	 * empties the cost.
	 */
	private void setGoodsGroupCheckChangedAdapter() {
		rdogrpGoods.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdoGoodsStock) {
					spinnerGoodsIndex.setVisibility(View.GONE);

					if (mIsAlreadyChooseGoods) {
						etGoods.setVisibility(View.GONE);
						relativeLayoutAfterSelected.setVisibility(View.VISIBLE);
					} else {
						etGoods.setVisibility(View.VISIBLE);
						etGoods.setFocusableInTouchMode(true);
						etGoods.requestFocus();
					}
					setConditionSpinnerRelativeData();
					etPrice.setText("");
				} else if (checkedId == R.id.rdoGoodsIndex) {
					// The index branch hides the chosen label but keeps mIsAlreadyChooseGoods and
					// depIdxStockNameData, so switching back to stock shows the earlier pick
					// again. It then refetches a price for the selected index.
					relativeLayoutAfterSelected.setVisibility(View.GONE);
					etGoods.setVisibility(View.GONE);
					spinnerGoodsIndex.setVisibility(View.VISIBLE);

					spinnerGoodsIndex.requestFocus();

					setConditionSpinnerRelativeData();

					etPrice.setText("");

					// 每次使用者選擇下拉指數時, 自動將此時的目前成交價填入成本價
					fillCostForIndexAuto();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();

		boolean ret = true;
		// Up navigation closes the screen without calling setResult.
		if (item_id == android.R.id.home) {
			finish();
		} else if (item_id == R.id.menu_help) {
			// 要求開啟說明
			Utils.showMsgInfoBoxInHtml(this, getResources().getString(R.string.explain), getResources().getString(R.string.add_reminder_help_explain), true);
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * Runs its checks in a fixed order and stops at the first failure: typed stock text (add
	 * mode), record-count limit, cost format, condition value (only when the reminder is enabled),
	 * and paid-index access. Only then does it write or search.
	 */
	private void setAddConditionButtonListener() {
		btnAddCondition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int intCheckedStockId = rdogrpGoods.getCheckedRadioButtonId();
				if (!isModeModify && intCheckedStockId == R.id.rdoGoodsStock) {
					// 在 股票 且 正要新增 的情況下
					if (Utils.isEmpty(etGoods.getText().toString())) {
						// 如果沒輸入股票資訊, 則跳出提醒並 return
						etGoods.setFocusableInTouchMode(true);
						etGoods.requestFocus();

						Utils.showMsgInfoBox(AddReminderActivity.this, getResources().getString(R.string.tip),
								getResources().getString(R.string.please_input_stock_keyword));
						return;
					}
				}

				// Number of stored records, taken before the limit checks below.
				ReminderDbHelper dbHelper_tmp = new ReminderDbHelper(AddReminderActivity.this);
				int currentProductNumber =  dbHelper_tmp.getAllProductCount();

				if (currentProductNumber >= mFirebaseRemoteConfig.getLong("max_product")) {
				}
				dbHelper_tmp.close();

				// Premium (is_enable_all_products) refuses a new add once 500 records exist, but
				// refuses an edit only above 500. Example: with 500 records an add is refused and
				// an edit goes on. Free users follow the same rule against Remote Config
				// max_product, in a two-button dialog whose second button only shows a toast.
				if (Utils.getPrefSettingsBoolean(AddReminderActivity.this, "is_enable_all_products", false)) {
					// 付費會員: 最多 500 筆記錄
					if (isModeModify) {
						if (currentProductNumber > 500) {
							// 目前已有的商品超過付費上限, 如果要修改, 不是砍商品就是退回免費
							Utils.showMsgInfoBox(AddReminderActivity.this,
											     getResources().getString(R.string.error),
											     getResources().getString(R.string.exceed_premium_max_product_limit));
							return;
						}
					} else {
						if (currentProductNumber >= 500) {
							Utils.showMsgInfoBox(AddReminderActivity.this,
											     getResources().getString(R.string.error),
											     getResources().getString(R.string.exceed_premium_max_product_limit));
							return;
						}
					}
				} else {
					// 一般免費會員: 上限由 RemoteConfig 的 max_product 決定
					if (isModeModify) {
						if (currentProductNumber > mFirebaseRemoteConfig.getLong("max_product")) {
							// 目前已有的商品超過免費上限, 如果要修改, 不是砍商品就是升級
							Utils.showTwoOptionAlertDialog(AddReminderActivity.this, getResources().getString(R.string.error),
									getResources().getString(R.string.exceed_max_product_limit_type_modify, String.valueOf(mFirebaseRemoteConfig.getLong("max_product"))),
									getString(R.string.close),
									getString(R.string.upgrade_msgbox_more_info),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Utils.showToastShort(AddReminderActivity.this, getResources().getString(R.string.exceed_premium_max_stop_supporting));
										}
									}
							);

							return;
						}
					} else {
						if (currentProductNumber >= mFirebaseRemoteConfig.getLong("max_product")) {
							Utils.showTwoOptionAlertDialog(AddReminderActivity.this, getResources().getString(R.string.error),
									getResources().getString(R.string.exceed_max_product_limit, String.valueOf(mFirebaseRemoteConfig.getLong("max_product"))),
									getString(R.string.close),
									getString(R.string.upgrade_msgbox_more_info),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Utils.showToastShort(AddReminderActivity.this, getResources().getString(R.string.exceed_premium_max_stop_supporting));
										}
									}
							);
							return;
						}
					}
				}

				// An empty cost is allowed and is stored as 0. A non-empty cost must pass
				// Utils.isValidNumber and is then rewritten through formatThisMoney before
				// insertDb or modifyDb reads it.
				if (!Utils.isEmpty(etPrice.getText().toString()) && !Utils.isValidNumber(etPrice.getText().toString())) {
					Utils.showMsgInfoBox(AddReminderActivity.this, getResources().getString(R.string.tip), getResources().getString(R.string.number_format_wrong_msg, getResources().getString(R.string.txtPricePlain)));
				} else {
					// make sure etPrice is valid format
					if (!Utils.isEmpty(etPrice.getText().toString())) {
						etPrice.setText(Utils.formatThisMoney(etPrice.getText().toString(), 0));
					}

					// With the reminder enabled, the condition value must be present, numeric and
					// non-zero. A zero value focuses and selects the field so the user can retype
					// it.
					if (rgpReminderStatus.getCheckedRadioButtonId() == R.id.rdoReminderEnable) {
						if (Utils.isEmpty(etConditionPrice.getText().toString())) {
							Utils.showMsgInfoBox(AddReminderActivity.this,
									getResources().getString(R.string.tip),
									getResources().getString(R.string.condition_not_set)
							);
							return;
						} else if (!Utils.isValidNumber(etConditionPrice.getText().toString())) {
							Utils.showMsgInfoBox(AddReminderActivity.this, getResources().getString(R.string.tip), getResources().getString(R.string.number_format_wrong_msg, getResources().getString(R.string.txtConditionPlain)));
							return;
						} else {
							// make sure etConditionPrice is valid format
							if (!Utils.isEmpty(etConditionPrice.getText().toString())) {
								// The value is normalised through formatThisMoney before the zero
								// test and before the save methods parse it.
								etConditionPrice.setText(Utils.formatThisMoney(etConditionPrice.getText().toString(), 0));
							}

							try {
								if (Double.parseDouble(etConditionPrice.getText().toString()) == 0) {
									etConditionPrice.setFocusableInTouchMode(true);
									etConditionPrice.requestFocus();
									etConditionPrice.selectAll();
									Utils.showMsgInfoBox(
											AddReminderActivity.this, getResources().getString(R.string.tip),
											getResources().getString(R.string.etconditionvalue_should_not_set_zero));
									return;
								}
							} catch (NumberFormatException e) {
								Utils.showMsgInfoBox(AddReminderActivity.this, getResources().getString(R.string.tip), getResources().getString(R.string.number_format_wrong_msg, getResources().getString(R.string.txtConditionPlain)));
							}
						}
					}

					// Editing a record whose serverId appears in paid_indexes_mapping needs
					// is_enable_all_products. The loop stops at the first match.
					if (isModeModify) {
						if (mapper_modified != null && mapper_modified.getServerId() != null) {
							String[] paid_indexes_mapping = getResources().getStringArray(R.array.paid_indexes_mapping);
							for (String paid_product : paid_indexes_mapping) {
								if (paid_product.equalsIgnoreCase(mapper_modified.getServerId())) {
									if (!Utils.getPrefSettingsBoolean(AddReminderActivity.this, "is_enable_all_products", false)) {
										// 所選標的為付費, 但並不是付費會員, 卻要求修改 -> 提示升級
										Utils.showTwoOptionAlertDialog(AddReminderActivity.this,
												getString(R.string.error),
												getString(R.string.err_unable_to_modify_paid_spinner_index),
												getString(R.string.close),
												getString(R.string.upgrade_msgbox_more_info),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												}, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Utils.showToastShort(AddReminderActivity.this, getResources().getString(R.string.exceed_premium_max_stop_supporting));
													}
												}
										);
										return;
									}
									break;
								}
							}
						}
						modifyDb();
					} else {
						// If the user typed text but never picked a suggestion, the text goes to
						// GetAddButtonStockAsyncTask after a network check. The insert then
						// happens only after a choice in its result dialog.
						if (intCheckedStockId == R.id.rdoGoodsStock) {
							if (!mIsAlreadyChooseGoods) {
								// 如果在台股且還沒有選取指定一個股票, 則先用輸入的文字取得一組股票清單, 由使用者挑選後再 insert into db
								if (!Utils.isNetworkConnectionSuccess(AddReminderActivity.this)) {
									// no network
									Utils.showMsgInfoBox(AddReminderActivity.this, getResources().getString(R.string.network_not_available), getResources().getString(R.string.network_need_confirm));
									return;
								}

								GetAddButtonStockAsyncTask t = new GetAddButtonStockAsyncTask();
								t.execute(etGoods.getText().toString().trim());
							} else {
								insertDb();
							}
						} else if (intCheckedStockId == R.id.rdoGoodsIndex) {
							// For an index, the spinner position maps into indexes_mapping. A paid
							// entry without premium is refused; otherwise insertDb runs. Position
							// -1 or a null mapping shows an error instead.
							String[] indexes_mapping = getResources().getStringArray(R.array.indexes_mapping);
							String[] paid_indexes_mapping = getResources().getStringArray(R.array.paid_indexes_mapping);
							if (spinnerGoodsIndex.getSelectedItemPosition() != -1
									&& indexes_mapping[spinnerGoodsIndex.getSelectedItemPosition()] != null) {
								for (String paid_product : paid_indexes_mapping) {
									if (paid_product.equalsIgnoreCase(indexes_mapping[spinnerGoodsIndex.getSelectedItemPosition()])) {
										if (!Utils.getPrefSettingsBoolean(AddReminderActivity.this, "is_enable_all_products", false)) {
											// 所選標的為付費, 但並不是付費會員, 卻要求新增 -> 提示升級
											Utils.showTwoOptionAlertDialog(AddReminderActivity.this,
													getString(R.string.error),
													getString(R.string.err_unable_to_add_paid_spinner_index),
													getString(R.string.close),
													getString(R.string.upgrade_msgbox_more_info),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													}, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Utils.showToastShort(AddReminderActivity.this,
																	getResources().getString(R.string.exceed_premium_max_stop_supporting));
														}
													}
											);
											return;
										}
										break;
									}
								}
								insertDb();
							} else {
								Utils.showMsgInfoBox(AddReminderActivity.this,
										getResources().getString(R.string.error),
										getResources().getString(R.string.err_unable_to_get_spinner_index));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Maps a values-array id to its string array. Any id other than the two stock ids falls back
	 * to the other-index values, including 0 when no list has been set yet.
	 */
	private String[] getCondition1SpinnerStringArrayValuesByResArrayId(int resId) {
		String[] condition1SpinnerValues;

		if (resId ==
				R.array.profolio_condition_stock_values) {
			condition1SpinnerValues = getResources().getStringArray(R.array.profolio_condition_stock_values);
		} else if (resId ==
				R.array.profolio_condition_stock_index_values) {
			condition1SpinnerValues = getResources().getStringArray(R.array.profolio_condition_stock_index_values);
		} else {
			condition1SpinnerValues = getResources().getStringArray(R.array.profolio_condition_other_index_values);
		}

		return condition1SpinnerValues;
	}

	/**
	 * Cancels any shown notification whose id is the record's database id, then updates the cost,
	 * enable and condition columns and stamps the modify times. An unparsable cost becomes 0.
	 */
	private void modifyDb() {
		// 清除掉之前的 noti
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(mapper_modified.getDbId().intValue());
		String displayName = mapper_modified.getDisplayName();

		int intCheckedReminderStatus = rgpReminderStatus.getCheckedRadioButtonId();
		boolean boolEnableReminder = false;
		if (intCheckedReminderStatus == R.id.rdoReminderEnable) {
			boolEnableReminder = true;
		}

		// transform input String to double data type.
		String costInString = etPrice.getText().toString().trim();
		Double cost = 0.0;

		if (!costInString.equals("")) {
			try {
				cost = Double.valueOf(costInString);
			} catch (NumberFormatException e) {
				cost = 0.0;
			}
		}

		ContentValues cv = new ContentValues();
		cv.put("cost", cost);
		cv.put("remind_type", 1);
		if (boolEnableReminder) {
			Double conditionValue = Double.valueOf(etConditionPrice.getText().toString());
			String spinnerCondition2str = spinnerCondition2.getSelectedItem().toString();
			// depends on User choosed goods to decide which items array should be used.
			String[] condition1SpinnerValues =
					getCondition1SpinnerStringArrayValuesByResArrayId(depCondition1DataValuesResArrId);

			// condition1 is read from the values array at the display spinner's position, so the
			// display and values arrays must list their entries in the same order.
			String condition1 = condition1SpinnerValues[spinnerCondition1.getSelectedItemPosition()];
			cv.put("enable", 1);

			cv.put("condition1", condition1);
			cv.put("condition2", spinnerCondition2str);
			cv.put("conditionValue", conditionValue);
		} else {
			cv.put("enable", 0);

			cv.put("condition1", "");
			cv.put("condition2", "");
			cv.put("conditionValue", 0.0);
		}
		// hasNotify is reset to 0 on every save, whether the reminder is on or off.
		cv.put("hasNotify", 0);

		cv.put("modifyTimeDt", Utils.getCurrentAndroidSystemTimestampInMillis());
		cv.put("modifyTimeInt", Utils.getCurrentAndroidSystemTimestampInSecs());

		ReminderDbHelper db = new ReminderDbHelper(this);
		// updateReminder targets the row by mapper_modified's database id; the scheduler is
		// rechecked below whether or not the update succeeded.
		boolean boolInsertSuccess = db.updateReminder(cv, mapper_modified.getDbId());
		db.close();

		// 根據目前資料狀態, 嘗試去開啟或關閉背景排程
		BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(this, false);

		if (boolInsertSuccess) {
			if (boolEnableReminder) {
				Utils.showToastShort(this, getResources().getString(
						R.string.modify_reminder_success_and_enable_automatically, displayName));
			} else {
				Utils.showToastShort(this, getResources().getString(
						R.string.modify_reminder_success, displayName));
			}
		} else {
			Utils.showToastLong(this, getResources().getString(
					R.string.modify_reminder_fail, displayName));
		}

		hideKeyboard();

		// When the reminder is enabled, BackgroundScheduler.isEnableReminder is false and the tip
		// preference is still on, a warning dialog appears and the screen closes only from one of
		// its buttons; the second button also turns the tip off. Every other path sets result 168
		// and finishes at once.
		if (boolEnableReminder) {
			// 如果是開啟提醒, 要警告服務沒啟動的事情
			if (!BackgroundScheduler.isEnableReminder(this) && Utils.getPrefSettingsBoolean(this,
					"tips_insert_of_modify_goods_under_remind_not_opened", true)) {
				Utils.showTwoOptionAlertDialog(this, getString(R.string.attention),
				getString(R.string.do_not_open_reminder_service_tips),
				getString(R.string.confirm), getString(R.string.do_not_remind_me_again),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(168); // Return succeed to main

						// Finish current activity
						AddReminderActivity.this.finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 不再提醒
						Utils.setPrefSettingsBoolean(AddReminderActivity.this,
								"tips_insert_of_modify_goods_under_remind_not_opened", false);

						setResult(168); // Return succeed to main

						// Finish current activity
						AddReminderActivity.this.finish();
					}
				});
			} else {
				setResult(168); // Return succeed to main

				// Finish current activity
				AddReminderActivity.this.finish();
			}
		} else {
			setResult(168); // Return succeed to main

			// Finish current activity
			AddReminderActivity.this.finish();
		}
	}

	/**
	 * Stock inserts require depIdxStockNameData with non-empty C and N; otherwise only a toast is
	 * shown and the screen stays open. In any other case a full row is built, with the quote
	 * columns zeroed and the name columns empty, and then inserted.
	 */
	private void insertDb() {
		// 台股 v.s. 指數
		int intCheckedStockId = rdogrpGoods.getCheckedRadioButtonId();

		if (intCheckedStockId == R.id.rdoGoodsStock
				&& (depIdxStockNameData == null
				|| Utils.isEmpty(depIdxStockNameData.getC())
				|| Utils.isEmpty(depIdxStockNameData.getN()))) {
			Toast.makeText(this, getResources().getString(R.string.goodsItemIncomplete), Toast.LENGTH_SHORT).show();
		} else {
			String stock_type = "tse"; // default is tw
			int tse_type = 0;
			String serverId = "";
			String internalGoodsId = "";
			String displayName = "";

			String costInString = etPrice.getText().toString().trim();
			Double cost = 0.0;

			// Unlike modifyDb, a cost or condition that fails to parse here aborts with an error
			// box instead of falling back to 0.
			if (!costInString.equals("")) {
				try {
					cost = Double.valueOf(costInString);
				} catch (NumberFormatException e) {
					Utils.showMsgInfoBox(AddReminderActivity.this,
							getString(R.string.error),
							getString(R.string.input_is_not_valid_number));
					return;
				}
			}

			Double conditionValue = 0.0;
			String condition1 = "";
			String spinnerCondition2str = "";

			int intCheckedReminderStatus = rgpReminderStatus.getCheckedRadioButtonId();
			boolean boolEnableReminder = false;
			if (intCheckedReminderStatus == R.id.rdoReminderEnable) {
				boolEnableReminder = true;
			}
			if (boolEnableReminder) {
				try {
					conditionValue = Double.valueOf(etConditionPrice.getText().toString());
				} catch (NumberFormatException e) {
					Utils.showMsgInfoBox(AddReminderActivity.this,
							getString(R.string.error),
							getString(R.string.input_is_not_valid_number));
					return;
				}

				spinnerCondition2str = spinnerCondition2.getSelectedItem().toString();

				// 寫回去時就應該是值 ex. profolio_condition_stock_values 而不是顯示用的中文版
				String[] condition1SpinnerValues =
						getCondition1SpinnerStringArrayValuesByResArrayId(depCondition1DataValuesResArrId);

				condition1 = condition1SpinnerValues[spinnerCondition1.getSelectedItemPosition()];
			}

			// Stocks get stock_type "tse". A key starting with "otc" gives tse_type 2 and the
			// "otc" prefix; any other key gives 1 and "tse". Example: such an "otc" key with C "
			// 6000 " gives serverId "otc_6000" and internalGoodsId "6000".
			if (intCheckedStockId == R.id.rdoGoodsStock) {
				stock_type = "tse";
				// Here we store the real type to tse_type, ex. 2(otc)
				if (depIdxStockNameData.getKey().startsWith("otc")) {
					tse_type = 2;
					serverId = "otc" + "_" + depIdxStockNameData.getC().trim();
				} else {
					tse_type = 1;
					serverId = "tse" + "_" + depIdxStockNameData.getC().trim();
				}
				internalGoodsId = depIdxStockNameData.getC().trim();
				displayName = depIdxStockNameData.getN().trim();
			} else if (intCheckedStockId == R.id.rdoGoodsIndex) {
				// For indexes, serverId and internalGoodsId come from indexes_mapping and
				// views_id_mapping at the spinner position, so these arrays and all_indexes must
				// share one order. tse_type is 1 for positions 0-4 and 0 otherwise.
				String[] server_indexes_mapping = getResources().getStringArray(R.array.indexes_mapping);
				String[] views_id_mapping = getResources().getStringArray(R.array.views_id_mapping);

				int spinnerIndexNowSelectedIndex = spinnerGoodsIndex.getSelectedItemPosition();
				stock_type = "idx";

				if (isTwseStockIndexBySpinnerIndex(spinnerIndexNowSelectedIndex)) {
					tse_type = 1;
				} else {
					tse_type = 0;
				}

				serverId = server_indexes_mapping[spinnerIndexNowSelectedIndex];

				internalGoodsId = views_id_mapping[spinnerIndexNowSelectedIndex];

				displayName = spinnerGoodsIndex.getSelectedItem().toString();
				// The paid-marker text appended to spinner labels is stripped, so it is not saved
				// in displayName.
				if (displayName.endsWith(getResources().getString(R.string.paid_spinner_index_appended_text))) {
					displayName = displayName.replace(getResources().getString(R.string.paid_spinner_index_appended_text), "").trim();
				}
			}

			ContentValues cv = new ContentValues();
			cv.put("stock_type", stock_type);
			cv.put("tse_type", tse_type);
			cv.put("serverId", serverId);
			cv.put("internalGoodsId", internalGoodsId);
			cv.put("displayName", displayName);
			cv.put("serverRealName", "");
			cv.put("realNameFull", "");
			cv.put("cost", cost);
			cv.put("buyOrSell", 1);
			if (boolEnableReminder) {
				cv.put("enable", 1);

				cv.put("condition1", condition1);
				cv.put("condition2", spinnerCondition2str);
				cv.put("conditionValue", conditionValue);
			} else {
				cv.put("enable", 0);

				cv.put("condition1", "");
				cv.put("condition2", "");
				cv.put("conditionValue", 0.0);
			}
			cv.put("lastCurrentPrice", 0.0);
			cv.put("lastCurrentLastDayPrice", 0.0);
			cv.put("lastIsTodayFrozen", 0);
			cv.put("lastQuoteStatus", 0);
			cv.put("nowPreOpen", 0);
			cv.put("hasNotify", 0);

			cv.put("remind_type", 1);
			cv.put("server_last_quote_datetime", "");
			cv.put("createTimeDt", Utils.getCurrentAndroidSystemTimestampInMillis());
			cv.put("createTimeInt", Utils.getCurrentAndroidSystemTimestampInSecs());

			// sort_by continues from the last id saved in preferences; -999 means nothing has been
			// saved yet, and then the database's last inserted id plus 1 is used. Example: a saved
			// 41 gives sort_by 42.
			long last_inserted_id = Utils.getPrefSettingsLong(AddReminderActivity.this,
					"goods_sort_by_int", -999);

			// 開始新增商品記錄
			ReminderDbHelper db = new ReminderDbHelper(this);

			if (last_inserted_id == -999) {
				// pref 中沒有記錄時, 從 db 取最後一筆 id
				cv.put("sort_by", db.getLastInsertedIdInDb() + 1L);
			} else {
				cv.put("sort_by", last_inserted_id + 1);
			}
			ReminderDbInsertResultSet result = db.insertReminder(cv);
			db.close();

			// 將最後新增 id 記錄到 pref
			Utils.setPrefSettingsLong(AddReminderActivity.this,
					"goods_sort_by_int", result.getLast_inserted_id());

			// 根據目前資料狀態, 嘗試去開啟或關閉背景排程
			boolean boolInsertSuccess = result.isStatus();
			BackgroundScheduler.checkRequireStartOrStopBackgroundScheduler(this, false);

			if (boolInsertSuccess) {
				Utils.showToastShort(this, getResources().getString(
						R.string.add_reminder_success, displayName));
			} else {
				Utils.showToastLong(this, getResources().getString(
						R.string.add_reminder_fail, displayName));
			}

			hideKeyboard();

			// Closes by the same rule as modifyDb, but with result code 88.
			if (boolEnableReminder) {
				// 如果是開啟提醒, 要警告服務沒啟動的事情
				if (!BackgroundScheduler.isEnableReminder(this) && Utils.getPrefSettingsBoolean(this, "tips_insert_of_modify_goods_under_remind_not_opened", true)) {
					Utils.showTwoOptionAlertDialog(this, getString(R.string.attention),
						getString(R.string.do_not_open_reminder_service_tips),
							getString(R.string.confirm), getString(R.string.do_not_remind_me_again),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(88); // Return succeed to main

									// Finish current activity
									AddReminderActivity.this.finish();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 不再提醒
									Utils.setPrefSettingsBoolean(AddReminderActivity.this,
											"tips_insert_of_modify_goods_under_remind_not_opened", false);

									setResult(88); // Return succeed to main

									// Finish current activity
									AddReminderActivity.this.finish();
								}
							});
				} else {
					setResult(88); // Return succeed to main

					// Finish current activity
					AddReminderActivity.this.finish();
				}
			} else {
				setResult(88); // Return succeed to main

				// Finish current activity
				AddReminderActivity.this.finish();
			}
		}
	}

	// 下拉選單的前 5 項為台股指數
	private boolean isTwseStockIndexBySpinnerIndex(int index) {
		// Example: 4 gives true, while 5 and -1 give false.
		boolean is_tw_ret = false;
		if ((index >= 0 && index <= 4)) {
			is_tw_ret = true;
		}
		return is_tw_ret;
	}

	private boolean isTwseStockIndexAndSupportVolumeBySpinnerIndex(int index) {
		boolean is_tw_and_vol_ret = false;
		// Only positions 0 and 1 pass, a subset of the range that isTwseStockIndexBySpinnerIndex
		// accepts.
		if (index >= 0 && index <= 1) {
			is_tw_and_vol_ret = true;
		}
		return is_tw_and_vol_ret;
	}

	private boolean isTwseStockIndexAndSupportVolumeByInternalGoodsId(String internalGoodsId) {
		// Modify-mode counterpart that matches "TWSE" or "OTC" case-sensitively; null and any
		// other id give false.
		boolean is_tw_and_vol_ret = true;
		if ("TWSE".equals(internalGoodsId)) {
		} else if ("OTC".equals(internalGoodsId)) {
		} else {
			is_tw_and_vol_ret = false;
		}
		return is_tw_and_vol_ret;
	}

	/**
	 * Searches stocks for the typed text when the user presses add without choosing a suggestion.
	 * A progress dialog covers the request and is closed on completion or on cancel.
	 */
	private class GetAddButtonStockAsyncTask extends AsyncTask<String, Void, ArrayList<StockNameData>> {
		@Override
		protected void onCancelled() {
			dismissProgressDialogIfExist();
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(AddReminderActivity.this);
		}

		@Override
		protected ArrayList<StockNameData> doInBackground(String... params) {
			// Null text returns null, which onPostExecute treats as no match.
			if (params[0] == null) {
				return null;
			}
			return StockTwConvertor.getAutoCompleteFromWeb(AddReminderActivity.this,
					params[0],
					15000);
		}

		@Override
		protected void onPostExecute(ArrayList<StockNameData> result) {
			dismissProgressDialogIfExist();

			// With no match, a not-found tip quotes the typed text, which is then selected for
			// retyping.
			if (result == null || result.isEmpty()) {
				Utils.showMsgInfoBox(AddReminderActivity.this, getResources().getString(R.string.tip),
						getResources().getString(R.string.stock_goods_not_found,
								etGoods.getText().toString().trim()));

				etGoods.setFocusableInTouchMode(true);
				etGoods.requestFocus();
				etGoods.selectAll();
				return ;
			}


			// One or more results are listed in a dialog backed by the same adapter class as the
			// autocomplete.
			AlertDialog.Builder builder = new AlertDialog.Builder(AddReminderActivity.this);

			View viewInDialog = LayoutInflater.from(AddReminderActivity.this).
					inflate(R.layout.autocomplete_helper, null);

			// 在有搜尋結果時, 就採用 List 方式供使用者挑選
			final SearchStockAutoCompleteAdapter adapterStock = new SearchStockAutoCompleteAdapter(AddReminderActivity.this,
					android.R.layout.simple_list_item_1);
			adapterStock.update(result);

			ListView lsvStockResult = (ListView) viewInDialog.findViewById(R.id.lsvStockResult);
			lsvStockResult.setAdapter(adapterStock);

			lsvStockResult.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Choosing an entry validates it as the dropdown does, marks it chosen and
					// closes the dialog. insertDb sits in finally, so it runs even if dismissing
					// throws. Cancel only closes the dialog and leaves the typed text unchosen.
					StockNameData stockNameData = adapterStock.getStockNameData(position);

					if (stockNameData == null || "".equals(stockNameData.getC())
							|| "".equals(stockNameData.getKey()) || "".equals(stockNameData.getN()))	{
						// 其中一個欄位為空值, 拋出警告
						Toast.makeText(AddReminderActivity.this, getResources().getString(R.string.goodsItemIncomplete), Toast.LENGTH_SHORT).show();
						return;
					}

					depIdxStockNameData = stockNameData;
					updateEtGoodItemChoosed(stockNameData.getC(), stockNameData.getN());

					try {
						if (alertdialog != null) {
							alertdialog.dismiss();
						}
					} catch (Exception ex) {
						return;
					} finally {
						insertDb();
					}
				}
			});

			builder.setTitle(getResources().getString(R.string.please_choose_goods));
			builder.setView(viewInDialog);
			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			alertdialog = builder.create();
			alertdialog.show();
		}
	}

	private class GetIdxAutoCompleteAsyncTask extends AsyncTask<String, Void, StockIndexData> {
		@Override
		protected StockIndexData doInBackground(String... params) {
			// Fetches one non-Taiwan index quote for the cost field.
			if (params[0] == null) {
				return null;
			}
			return StockIdxConvertor.getSingleIdx(AddReminderActivity.this, params[0], 3000);
		}

		@Override
		protected void onPostExecute(StockIndexData result) {
			// A null result, or a null or zero deal, leaves the cost field untouched and
			// unselected.
			if (result == null || result.getDeal() == null || result.getDeal() == 0)   {
				// 假如沒取到目前成交價, 就直接略過
				return;
			}

			if (boolAutoFillCost) {
				// 自動幫使用者填入成本價
				etPrice.setText(Utils.formatThisMoney(result.getDeal().toString(), 0));
			}
			// The field is selected after the fill, and also when autofill is off.
			etPrice.selectAll();
		}
	}

	private class GetStockInfAsyncTask extends AsyncTask<String, Void, StockInfoData> {
		@Override
		protected StockInfoData doInBackground(String... params) {
			// Arguments are the picked stock's key and C, in the order the dropdown passes them.
			return StockTwConvertor.getStockInfoFromWeb(AddReminderActivity.this, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(StockInfoData result) {
			// The fill is skipped when neither Z nor Y has a value.
			if (result == null || (Utils.isEmpty(result.getZ()) && Utils.isEmpty(result.getY()))) {
				// 假如沒取到目前成交價, 就直接略過
				return;
			}

			try {
				// The fill happens only while etGoods still holds this result's C, so a reply for
				// a stock the user has since reselected is dropped.
				if (etGoods.getText().toString().equals(result.getC())) {
					if (boolAutoFillCost) {
						if (!Utils.isEmpty(result.getZ())) {
							// Z is used when it holds a value. If Z is "-", the first of A then B
							// that is not "-" is split on "_", and its second part is used when
							// the first part parses as 0. Example: A "0_25.3" gives 25.3 and A
							// "25.1_25.3" gives 25.1. With neither usable, a thrown
							// NumberFormatException ends the method silently, skipping the select
							// and the toast.
							if ("-".equals(result.getZ()) && (!Utils.isEmpty(result.getA()) || !Utils.isEmpty(result.getB()))) {
								// Z 成交價欄位為 '-' 時改用委賣價或委買價
								boolean isPriceSetYet = false;
								if (!Utils.isEmpty(result.getA()) && !"-".equals(result.getA())) {
									String[] askedPrices = result.getA().split("_");
									if (askedPrices.length > 1 && Double.valueOf(askedPrices[0]) == 0) {
										etPrice.setText(Utils.formatThisMoney(askedPrices[1], 0));
									} else {
										etPrice.setText(Utils.formatThisMoney(askedPrices[0], 0));
									}
									isPriceSetYet = true;
								}

								if (!isPriceSetYet && !Utils.isEmpty(result.getB()) && !"-".equals(result.getB())) {
									String[] buyPrices = result.getB().split("_");
									if (buyPrices.length > 1 && Double.valueOf(buyPrices[0]) == 0) {
										etPrice.setText(Utils.formatThisMoney(buyPrices[1], 0));
									} else {
										etPrice.setText(Utils.formatThisMoney(buyPrices[0], 0));
									}
									isPriceSetYet = true;
								}

								if (!isPriceSetYet) {
									// 沒有可用的價格, 拋出例外略過後續處理
									throw new NumberFormatException();
								}
							} else {
								etPrice.setText(Utils.formatThisMoney(result.getZ(), 0));
							}
						} else if (!Utils.isEmpty(result.getY())) {
							etPrice.setText(Utils.formatThisMoney(result.getY(), 0));
						}
					}
					etPrice.selectAll();

					Toast.makeText(AddReminderActivity.this,
							getResources().getString(
									R.string.hasSelectedShowingText,
									result.getC(), result.getNf()),
							Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
			} catch (Exception ex) {
			}
		}
	}

	private class GetStockInf_ForTwseAndOtcIndexAsyncTask extends AsyncTask<String, Void, StockInfoData> {
		@Override
		protected StockInfoData doInBackground(String... params) {
			// The index mapping value gets ".tw" appended and is passed with "[refer_idx]".
			return StockTwConvertor.getStockInfoFromWeb(AddReminderActivity.this, params[0] + ".tw", params[1]);
		}

		@Override
		protected void onPostExecute(StockInfoData result) {
			if (result == null || (Utils.isEmpty(result.getZ()) && Utils.isEmpty(result.getY())))   {
				// 假如沒取到目前成交價, 就直接略過
				return;
			}

			try {
				// Uses the same price choice as GetStockInfAsyncTask, but without the check
				// against etGoods and without a toast.
				if (boolAutoFillCost) {
					if (!Utils.isEmpty(result.getZ())) {
						if ("-".equals(result.getZ()) && (!Utils.isEmpty(result.getA()) || !Utils.isEmpty(result.getB()))) {
							// Z 成交價欄位為 '-' 時改用委賣價或委買價
							boolean isPriceSetYet = false;
							if (!Utils.isEmpty(result.getA()) && !"-".equals(result.getA())) {
								String[] askedPrices = result.getA().split("_");
								if (askedPrices.length > 1 && Double.valueOf(askedPrices[0]) == 0) {
									etPrice.setText(Utils.formatThisMoney(askedPrices[1], 0));
								} else {
									etPrice.setText(Utils.formatThisMoney(askedPrices[0], 0));
								}
								isPriceSetYet = true;
							}

							if (!isPriceSetYet && !Utils.isEmpty(result.getB()) && !"-".equals(result.getB())) {
								String[] buyPrices = result.getB().split("_");
								if (buyPrices.length > 1 && Double.valueOf(buyPrices[0]) == 0) {
									etPrice.setText(Utils.formatThisMoney(buyPrices[1], 0));
								} else {
									etPrice.setText(Utils.formatThisMoney(buyPrices[0], 0));
								}
								isPriceSetYet = true;
							}

							if (!isPriceSetYet) {
								// 沒有可用的價格, 拋出例外略過後續處理
								throw new NumberFormatException();
							}
						} else {
							etPrice.setText(Utils.formatThisMoney(result.getZ(), 0));
						}
					} else if (!Utils.isEmpty(result.getY())) {
						etPrice.setText(Utils.formatThisMoney(result.getY(), 0));
					}
				}
				etPrice.selectAll();
			} catch (NumberFormatException e) {
			} catch (Exception ex) {
			}
		}
	}

	private OnCheckedChangeListener listener_RadioGroupReminderStatus = new
														OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Enabled shows the condition controls and the unit label; disabled hides them.
			if (checkedId == R.id.rdoReminderEnable) {
				spinnerCondition1.setVisibility(View.VISIBLE);
				spinnerCondition2.setVisibility(View.VISIBLE);
				etConditionPrice.setVisibility(View.VISIBLE);

				imgbtnClearCostPrice2.setVisibility(View.VISIBLE);
				tvMoneyBase.setVisibility(View.VISIBLE);
			} else {
				spinnerCondition1.setVisibility(View.GONE);
				spinnerCondition2.setVisibility(View.GONE);
				etConditionPrice.setVisibility(View.GONE);

				imgbtnClearCostPrice2.setVisibility(View.GONE);
				tvMoneyBase.setVisibility(View.GONE);

				// The first time an add-mode user turns off a reminder that defaulted to on, a tip
				// appears. The flag is saved before the dialog shows, and "remind me next time"
				// clears it again, so the tip returns on a later toggle.
				if (!isModeModify && boolReminderDefaultValue && !Utils.getPrefSettingsBoolean(AddReminderActivity.this, "tips_autoselect_enable_reminder_noti", false)) {
					// 新增時首次關閉提醒, 顯示一次說明
					Utils.setPrefSettingsBoolean(AddReminderActivity.this, "tips_autoselect_enable_reminder_noti", true);
					Utils.showTwoOptionAlertDialog(
							AddReminderActivity.this,
							getString(R.string.settings_tips_autoselect_enable_reminder_noti_title),
							getString(R.string.settings_tips_autoselect_enable_reminder_noti_msg),
							getString(R.string.i_know_it),
							getString(R.string.remind_me_next_time),
							null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 下次再提醒
									Utils.setPrefSettingsBoolean(AddReminderActivity.this, "tips_autoselect_enable_reminder_noti", false);
								}
							});
				}
			}
		}
	};

	private OnClickListener listener_ImageButton = new OnClickListener() {
		public void onClick(View v) {
			// Clearing the cost focuses the field. In add mode with autofill on, a one-time tip
			// follows, using the same save-then-clear flag pattern.
			if (v.getId() == R.id.imgbtnClearCostPrice) {
				etPrice.setText("");
				etPrice.setFocusableInTouchMode(true);
				etPrice.requestFocus();

				Utils.showToastShort(AddReminderActivity.this, getResources().getString(R.string.etprice_cost_has_cleared));

				if (!isModeModify && Utils.getPrefSettingsBoolean(AddReminderActivity.this, "autofill_cost", true) && !Utils.getPrefSettingsBoolean(AddReminderActivity.this, "tips_tips_autofill_cost_noti", false)) {
					Utils.setPrefSettingsBoolean(AddReminderActivity.this, "tips_tips_autofill_cost_noti", true);
					Utils.showTwoOptionAlertDialog(
							AddReminderActivity.this,
							getString(R.string.settings_tips_autofill_cost_noti_title),
							getString(R.string.settings_tips_autofill_cost_noti_msg),
							getString(R.string.i_know_it),
							getString(R.string.remind_me_next_time),
							null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 下次再提醒
									Utils.setPrefSettingsBoolean(AddReminderActivity.this, "tips_tips_autofill_cost_noti", false);
								}
							});
				}
			} else if (v.getId() == R.id.imgbtnClearCostPrice2) {
				// The second clear button only empties and focuses the condition value.
				etConditionPrice.setText("");
				Utils.makeLogInfo("Clear etConditionPrice text (listener_ImageButton)");
				etConditionPrice.setFocusableInTouchMode(true);
				etConditionPrice.requestFocus();

				Utils.showToastShort(AddReminderActivity.this, getResources().getString(R.string.price_has_cleared));
			}
		}
	};

	/**
	 * Runs the connectivity check off the UI thread and shows a tip when it reports no network;
	 * nothing else uses the result.
	 */
	class CheckInternetConnectionAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return Utils.isNetworkConnectionSuccess(AddReminderActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean hasNetwork) {
			if (!hasNetwork) {
				Utils.showMsgInfoBox(
						AddReminderActivity.this,
						getResources().getString(R.string.tip),
						getResources().getString(R.string.msg_please_open_network));
			}
		}
	}
}
