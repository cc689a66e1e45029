/*
 * Runs a product search screen that looks products up by keyword or by barcode, pages through the
 * results, and lets the user pick a product's specs in a dialog and add the chosen SKU to a cart
 * kept in PrefController. A search request is sent through HttpRequestClient, and its reply comes
 * back in processData under a type number. Type 0 fills the result list. Types 2, 3 and 4 drive
 * the spec dialog: load specs, query the SKU, refresh which options are available. listType tells
 * whether the list is showing saved search history or results, and scroll and tap handling follow
 * it. cacheOrder, chooseSpecs and saveOrders carry the state shared between the dialog, the
 * network replies and the cart.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.SearchHistoryAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SearchOrderAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SpecsAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	
	private EditText etSearch;
	private Button btnSearch;
	private ListView lvSearch;
	/**
	 * Keywords searched before. They are copied into a new HashSet so that adding to them never
	 * changes the set held by SharedPreferences.
	 */
	private Set<String> history;
	private InputMethodManager imm;
	private List<OrderListModel.Order> orders;
	private SearchOrderAdapter orderAdapter;
	/**
	 * onLoading blocks a second page request while one is pending, and noData is set when a page
	 * comes back empty; together they gate the scroll-triggered load.
	 */
	private boolean onLoading = false;
	private boolean noData = false;
	private LinearLayout llLoading;
	private ProgressBar progress_bar;
	private TextView description;
	/**
	 * The page number starts at 1. It is reset to 1 for each new search, and a page-1 reply
	 * replaces the list instead of appending to it.
	 */
	private int page = 1;
	/**
	 * Nothing in this class reassigns it, so the takeaway search URL and the shopping car are the
	 * ones used throughout.
	 */
	private boolean isWaimai = true;
	private boolean codeSearch;//是否是条码搜索
	private String code;
	/**
	 * Chosen in onCreate. init replaces it with the barcode endpoint when codeSearch is set.
	 */
	private String searchUrl = "";
	/**
	 * The in-memory cart. It is written back to preferences after every change.
	 */
	private List<OrderListModel.Order> saveOrders;
	private ImageView ivToCar;
	/**
	 * Lets the first onResume skip reloading the cart, because init has just loaded and pruned it.
	 */
	private boolean isFirst = true;
	private Dialog selDialog;
	private ImageView ivPic;
	private TextView tvPlus;
	private TextView tvNum;
	private TextView tvAmount;
	private TextView tvMinus;
	private LinearLayout llChoose;
	private SpecificationModel specificationModel;
	private Button btnAddOrderCar;
	private ImageView ivClose;
	/**
	 * The product currently open in the spec dialog. Its chooseNum, app_price and product_sku_id
	 * are changed by the plus/minus buttons and by the type 3 reply.
	 */
	private OrderListModel.Order cacheOrder;
	/**
	 * Maps a spec group index to the option_id chosen in it. The add button requires an entry for
	 * every index from 0 to specsSize - 1.
	 */
	private Map<Integer, Integer> chooseSpecs;
	private String shopId;
	private int specsSize;//某一种规格有多少组
	private int listType = 0;//listview加载类型 0:历史记录  1：搜索结果
	private int from= 0;//请求来源，传给详情页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getIntExtra("from", 0);
		searchUrl = isWaimai ? "http://www.shop.example/10013/api/1.4/takeaways/products/search"
				: "http://www.shop.example/10013/api/1.4/meals/products/search";
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_search);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.search);
		// codeSearch and code must be read before init(), because init decides the URL, the input
		// type and the automatic search from them.
		codeSearch = getIntent().getBooleanExtra("codeSearch", false);
		code = getIntent().getStringExtra("code");
		init();
	}
	
	private void init() {
		// Cart entries with quantity 0 are pruned and the result stored back. For example, a cart
		// with A×2 and B×0 is saved as just A×2.
		saveOrders = PrefController.getShoppingCar();
		if(saveOrders != null) {
			// Removals are collected in a separate list because removing inside the for-each loop
			// would throw ConcurrentModificationException.
			List<OrderListModel.Order> delList = new ArrayList<OrderListModel.Order>();
			for(OrderListModel.Order order : saveOrders) {
				if(order.chooseNum == 0) {
					delList.add(order);
				}
			}
			if(delList.size() != 0) {
				saveOrders.removeAll(delList);
			}
		} else {
			saveOrders = new ArrayList<OrderListModel.Order>();
		}
		PrefController.storageShoppingCar(saveOrders);
		ivToCar = (ImageView) findViewById(R.id.ivToCar);
		history = new HashSet<>(PrefController.sharedPref("history").getStringSet(
				"history", new HashSet<String>()));
		orders = new ArrayList<>();
		orderAdapter = new SearchOrderAdapter(this, orders, isWaimai);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		etSearch.setOnKeyListener(onKeyListener);
		lvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The next page loads only in result mode, when the last row (the footer counts in
				// totalItemCount) is on screen and no load is pending or exhausted. For example,
				// with 10 orders plus the footer, 11 rows in total, first 5 and visible 6 give 11,
				// so page 2 is requested.
				if (orders.size() != 0 && !onLoading && !noData && (firstVisibleItem + visibleItemCount == totalItemCount) && listType != 0) {
					onLoading = true;
					page++;
					getResponse();
				}
			}
		});
		lvSearch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				// Returning false lets the list still scroll after the keyboard is hidden.
				return false;
			}
		});
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (listType != 0) {
					// the loading footer after the results takes no tap
					if (position >= orders.size()) {
						return;
					}
					// The tapped order is read from the tag on the row's tvMoney view. Its
					// quantity is zeroed, then it is replaced by the cart's object for the same
					// product_id, if there is one, so the detail page receives the cart's
					// quantity.
					OrderListModel.Order tagOrder = (OrderListModel.Order) view.findViewById(R.id.tvMoney).getTag();
					tagOrder.chooseNum = 0;
					for(OrderListModel.Order order : PrefController.getShoppingCar()) {
						if(tagOrder.product_id.equals(order.product_id)){
							tagOrder = order;
							break;
						}
					}
					tagOrder.isCheck = true;
					// The detail page always opens on the product's default SKU.
					tagOrder.product_sku_id = tagOrder.default_product_sku_id;
					Intent intent = new Intent(SearchActivity.this, OrderDetailActivity.class);
					intent.putExtra("order", tagOrder);
					intent.putExtra("from", from);
					if(isWaimai) {
						intent.putExtra("isWaimai", isWaimai);
					}
					startActivity(intent);
				} else {
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					// position < history.size() keeps a tap on the footer from acting. The tapped
					// keyword is put in the box and searched.
					if (position < history.size()) {
						String history = ((TextView) view.findViewById(R.id.tvTitle))
								.getText().toString();
						etSearch.setText(history);
						getResponse();
					}
				}

			}
		});
		// The footer holds the loading spinner and a status text. Once it is added, every
		// setAdapter call wraps the adapter in a HeaderViewListAdapter, which processData unwraps.
		View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view,
				null);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
		description = (TextView) footerView.findViewById(R.id.description);
		lvSearch.addFooterView(footerView);
		etSearch.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		// The dialog and its child views are looked up once and reused for every product that is
		// opened.
		selDialog = Utils.createChooseOrderDialog(this);
		ivPic = (ImageView) selDialog.findViewById(R.id.ivPic);
		ivClose = (ImageView) selDialog.findViewById(R.id.ivClose);
		tvAmount = (TextView) selDialog.findViewById(R.id.tvAmount);
		tvMinus = (TextView) selDialog.findViewById(R.id.tvMinus);
		tvNum = (TextView) selDialog.findViewById(R.id.tvNum);
		tvPlus = (TextView) selDialog.findViewById(R.id.tvPlus);
		llChoose = (LinearLayout) selDialog.findViewById(R.id.llChoose);
		btnAddOrderCar = (Button) selDialog.findViewById(R.id.btnAddOrderCar);
		
		chooseSpecs = new HashMap<Integer, Integer>();
		
		tvPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The amount is recomputed as quantity × app_price. For example, going from 2 to 3
				// at "12.5" shows 37.5.
				cacheOrder.chooseNum++;
				tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(cacheOrder.app_price)) + "");
				tvNum.setText(cacheOrder.chooseNum + "");
			}
		});
		
		tvMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Quantity never goes below 0.
				if(cacheOrder.chooseNum > 0) {
					cacheOrder.chooseNum--;
					tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(cacheOrder.app_price)) + "");
					tvNum.setText(cacheOrder.chooseNum + "");
				}
			}
		});
		
		btnAddOrderCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("SpecsSize ==>> "+specsSize);
				// Every spec group must have a choice. The first missing index shows a toast with
				// that group's name, and nothing is added.
				for(int i = 0; i < specsSize; i++) {
					System.out.println("Map ==>> "+chooseSpecs.get(i));
					if(chooseSpecs.get(i) == null) {
						Toast.makeText(SearchActivity.this, "请选择"+specificationModel.getSpecs().get(i).name, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// The picture's window position is taken before the dialog is dismissed, so the
				// flying image starts where the picture was.
				int[] start_location = new int[2];
				ivPic.getLocationInWindow(start_location);
				
				cacheOrder.isCheck = true;
				
				ImageView ii = new ImageView(SearchActivity.this);
				ii.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));
				
				boolean has = false;
				// An entry with the same product_sku_id only gets its quantity increased.
				// Otherwise cacheOrder itself is appended. Either way the cart is stored at once.
				for(OrderListModel.Order saveOrder : saveOrders) {
					if(cacheOrder.product_sku_id.equals(saveOrder.product_sku_id)){
						has = true;
						saveOrder.chooseNum += cacheOrder.chooseNum;
						PrefController.storageShoppingCar(saveOrders);
						break;
					}
				}
				if(!has) {
					saveOrders.add(cacheOrder);
					PrefController.storageShoppingCar(saveOrders);
				}
				startAnim(ii, start_location, cacheOrder.image_url);
				selDialog.dismiss();
			}
		});
		
		// Barcode mode takes digits only. When a code came with the intent, it is filled in and
		// the search button clicked in code, which goes through the normal btnSearch path.
		if(codeSearch) {
			searchUrl = "http://www.shop.example/10013/api/1.4/products/search-by-barcode";
			etSearch.setHint("请输入要搜索的条码");
			etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
			if(!StringUtils.isEmpty(code)) {
				etSearch.setText(code);
				lvSearch.setAdapter(orderAdapter);
				btnSearch.performClick();
			}
		}
	}
	
	/**
	 * obj is either an int[] {group index, option_id, or -1 to deselect} from the spec grids, or a
	 * product id String together with its order, which opens the dialog.
	 */
	@Override
	public void showDialog(Object obj, Object order) {
		if(obj instanceof int[]) {
			// Choosing the option that is already chosen does nothing.
			if(chooseSpecs.get(((int[]) obj)[0]) != null && chooseSpecs.get(((int[]) obj)[0]) == ((int[]) obj)[1]) {
				return;
			}
			// A -1 clears the group's choice; if the group had no choice, nothing happens.
			if(((int[]) obj)[1] == -1) {//取消某项规格
				if(chooseSpecs.get(((int[]) obj)[0]) == null) {
					return;
				}
				chooseSpecs.remove(((int[]) obj)[0]);
			} else {
				chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);
			}
			// The chosen option ids are joined in HashMap order and the trailing comma is cut. For
			// example, {0→5, 1→9} gives "5,9".
			String optionIds = "";
			for(Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()){
				optionIds += entry.getValue() + ",";
			}
			if(!StringUtils.isEmpty(optionIds)) {
				optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
			}
			// When the last choice is cleared, the full spec list is fetched again (type 2)
			// instead of asking which options are available.
			if(StringUtils.isEmpty(optionIds)) {
				//未选规格时重新加载规格
				chooseSpecs = new HashMap<Integer, Integer>();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", cacheOrder.product_id);
				HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/products/specs", params, this,2);
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("product_id", cacheOrder.product_id);
			params.put("option_ids", optionIds);
			// The reply (type 4) rebuilds the grids with each option's available and selected
			// flags.
			HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/products/specs/available", params, this, 4);
		} else if(obj instanceof String) {
			String productId = null;
			try {
				productId = (String) obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog opens with quantity 1, cleared choices and the product id standing as the
			// SKU id until the type 3 reply sets the real one; it is shown when the type 2 reply
			// arrives.
			if(productId != null) {
				cacheOrder = (OrderListModel.Order) order;
				cacheOrder.chooseNum = 1;
				cacheOrder.product_sku_id = cacheOrder.product_id;
				tvNum.setText("1");
				chooseSpecs = new HashMap<Integer, Integer>();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", productId);
				HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/products/specs", params, this,2);
			}
		}
	}

	/**
	 * Barcode mode sends the box text as given, with no empty check, while keyword mode refuses an
	 * empty box with a toast. The reply comes back as type 0.
	 */
	private void getResponse() {
		Map<String, Object> params = new HashMap<>();
		if(codeSearch) {
			params.put("barcode", etSearch.getText().toString());
		} else {
			String searchStr = etSearch.getText().toString();
			if(StringUtils.isEmpty(searchStr)) {
				Toast.makeText(this, "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("keyword", etSearch.getText().toString());
			params.put("shop_id", PrefController.getArea().getDefaultArea().shop_id);
		}
		// In barcode mode this is the only place shop_id is set, and a failure here is printed and
		// the request still goes out without it.
		try {
			params.put("shop_id",
					PrefController.getArea().getDefaultArea().shop_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("page", page);
		HttpRequestClient.doPost(this, searchUrl, params, this, 0);
	}
	
	/**
	 * ivToCar is moved to the start point by copying the margins set on iView's RelativeLayout
	 * params, shows the product image, and is then animated by startAnimForView.
	 */
	@Override
	public void startAnim(ImageView iView, int[] arr, String imgUrl) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iView.getLayoutParams();
		params.leftMargin = arr[0];
		params.topMargin = arr[1];
		ivToCar.setLayoutParams(iView.getLayoutParams());
		ImageLoader.getInstance().displayImage(imgUrl, ivToCar, Utils.getImageOptions(R.drawable.empty));
		ivToCar.setVisibility(View.VISIBLE);
		startAnimForView(ivToCar, arr);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirst) {
			isFirst = false;
		} else {
			// Later resumes reload the cart so that changes stored while this screen was hidden
			// are used for merging.
			saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
			if(saveOrders == null) {
				saveOrders = new ArrayList<OrderListModel.Order>();
			}
		}
	}

	@Override
	public void upDateNum() {
		// canClick is an inherited field that this callback sets to true.
		canClick = true;
	}

	/**
	 * A quick add matches the cart by product_id, unlike the dialog, which matches by
	 * product_sku_id. It adds 1 to an existing entry or appends the order with quantity 1.
	 */
	@Override
	public void upDateData(Object obj) {
		OrderListModel.Order order = (OrderListModel.Order) obj;
		boolean has = false;
		for(OrderListModel.Order saveOrder : saveOrders) {
			if(order.product_id.equals(saveOrder.product_id)) {
				has = true;
				saveOrder.chooseNum += 1;
				if(isWaimai) {
					PrefController.storageShoppingCar(saveOrders);
				} else {
					PrefController.storageOrderCar(saveOrders);
				}
				break;
			}
		}
		if(!has) {
			order.chooseNum = 1;
			saveOrders.add(order);
			if(isWaimai) {
				PrefController.storageShoppingCar(saveOrders);
			} else {
				PrefController.storageOrderCar(saveOrders);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping the box switches to history mode: it clears the text, hides the footer, rereads
		// the stored keywords (falling back to the current set) and shows them.
		case R.id.etSearch:
			page = 1;
			listType = 0;
			etSearch.setText("");
			llLoading.setVisibility(View.GONE);
			history = new HashSet<>(PrefController.sharedPref("history").getStringSet(
					"history", history));
			lvSearch.setAdapter(new SearchHistoryAdapter(SearchActivity.this,
					history));
			break;
		case R.id.btnSearch:
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			if (StringUtils.isEmpty(etSearch.getText().toString())) {
				Toast.makeText(this, "请输入产品名！", Toast.LENGTH_SHORT).show();
				return;
			}
			page = 1;
			// The keyword is added to history and committed before the request. An empty result
			// adapter is shown meanwhile, so processData sees a different adapter and installs
			// orderAdapter with listType 1.
			history.add(etSearch.getText().toString());
			PrefController.sharedPref("history").edit()
					.putStringSet("history", history).commit();
			lvSearch.setAdapter(new SearchOrderAdapter(SearchActivity.this,
					new ArrayList<OrderListModel.Order>(), true));
			getResponse();
			break;
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> void processData(T object, boolean success, int type) {
		// type is the number given to doPost: 0 for search, 2 for specs, 3 for the SKU query, 4
		// for available specs.
		JSONObject response = Utils.toJson(object);
		switch (type) {
		case 0:
			if(response != null) {
				// A page-1 reply replaces the old results, and later pages append.
				if(page == 1){
					orders.clear();
				}
				OrderListModel model = new Gson().fromJson(response.toString(), OrderListModel.class);
				llLoading.setVisibility(View.VISIBLE);
				// An empty page sets noData, which stops scroll loading, and the footer shows the
				// have_none text. The result adapter is still installed so the list leaves history
				// mode.
				if(model.getAddObj() == null || model.getAddObj().size() == 0) {
					noData = true;
					onLoading = false;
					progress_bar.setVisibility(View.GONE);
					description.setText(ResLoader.getString(R.string.have_none));
					// The cast holds because the footer makes ListView wrap whatever adapter was
					// set.
					if(((HeaderViewListAdapter) lvSearch.getAdapter()).getWrappedAdapter() != orderAdapter) {
						orderAdapter = new SearchOrderAdapter(SearchActivity.this, orders, true);
						listType = 1;
						lvSearch.setAdapter(orderAdapter);
					}
				} else {
					noData = false;
					onLoading = false;
					orders.addAll(model.getAddObj());
					if(((HeaderViewListAdapter) lvSearch.getAdapter()).getWrappedAdapter() == orderAdapter) {
						orderAdapter.notifyDataSetChanged();
					} else {
						orderAdapter = new SearchOrderAdapter(SearchActivity.this, orders, true);
						listType = 1;
						lvSearch.setAdapter(orderAdapter);
					}
					// The footer sits at index orders.size(). If it is the last row visible, the
					// footer shows have_none. Otherwise it shows the spinner, and after page 1 the
					// next page is fetched at once.
					if(lvSearch.getLastVisiblePosition() == orders.size()) {
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
					} else {
						noData = false;
						progress_bar.setVisibility(View.VISIBLE);
						description.setText(ResLoader.getString(R.string.refreshing));
						if (page == 1) {
							page++;
							getResponse();
						}
					}					
				}
			}
			break;
		// Shows the SKU image and quantity × SKU price, then builds one grid per spec group. The
		// group index i given to SpecsAdapter is what comes back as the first int in showDialog.
		case 2://规格
			if(response != null) {
				specificationModel = new Gson().fromJson(response.toString(), SpecificationModel.class);
				ImageLoader.getInstance().displayImage(specificationModel.getProduct_sku().image_url, ivPic, Utils.getImageOptions(R.drawable.empty));
				tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(specificationModel.getProduct_sku().price)) + "");
				llChoose.removeAllViews();
				for(int i = 0; i < specificationModel.getSpecs().size(); i++) {
					SpecificationModel.Specs specs = specificationModel.getSpecs().get(i);
					View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
					((TextView)view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
					GridView gv = (GridView) view.findViewById(R.id.gvChoose);
					gv.setAdapter(new SpecsAdapter(this, specs.options, i));
					llChoose.addView(view);
				}
				// specsSize sets how many groups the add button requires.
				specsSize = specificationModel.getSpecs().size();
				selDialog.show();
				// After the dialog is shown, the SKU for the current choices is queried (type 3).
				// The list is empty right after opening, because showDialog cleared chooseSpecs.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", cacheOrder.product_id);
				String optionIds = "";
				for(Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()){
					if(!StringUtils.isEmpty("" + entry.getValue())) {
						optionIds += entry.getValue() + ",";
					}
				}
				if(!StringUtils.isEmpty(optionIds)) {
					optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
				}
				
				params.put("option_ids", optionIds);
				HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/products/skus/query", params, this, 3);
			}
			break;
		// Updates the picture, the amount, and cacheOrder's price and SKU id, so plus/minus use
		// the new price and the add button merges by this SKU. On a parse error the old values
		// stay.
		case 3://规格选择后返回skus
			if(response != null) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					ImageLoader.getInstance().displayImage(obj.getString("image_url"), ivPic, Utils.getImageOptions(R.drawable.empty));
					tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(obj.getString("price"))) + "");
					cacheOrder.app_price = obj.getString("price");
					cacheOrder.product_sku_id = obj.getString("product_sku_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Rebuilds the spec groups from addObj, keeping each option's available and selected
		// flags, and redraws the grids with the same group indexes. It then queries the SKU again
		// for the current choices.
		case 4://更新规格
			if(response != null) {
				try {
					JSONArray array = response.getJSONArray("addObj");
					List<SpecificationModel.Specs> list = new ArrayList<SpecificationModel.Specs>();
					for (int i = 0; i < array.length(); i++) {
						// Specs and Option are inner classes, so a SpecificationModel instance
						// (and a Specs for Option) must be created as the enclosing instance.
						SpecificationModel.Specs specs = new SpecificationModel().new Specs();
						specs.name = array.getJSONObject(i).getString("name");
						List<SpecificationModel.Specs.Option> options = new ArrayList<SpecificationModel.Specs.Option>();
						JSONArray ar = array.getJSONObject(i).getJSONArray("options");
						for(int j = 0; j < ar.length(); j++) {
							SpecificationModel.Specs.Option opt  = new SpecificationModel().new Specs().new Option();
							JSONObject obj = ar.getJSONObject(j);
							opt.available = obj.getBoolean("available");
							opt.name = obj.getString("name");
							opt.option_id = obj.getInt("option_id");
							opt.selected = obj.getBoolean("selected");
							options.add(opt);
						}
						specs.options = options;
						list.add(specs);
					}
					llChoose.removeAllViews();
					for(int i = 0; i < list.size(); i++) {
						View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
						((TextView)view.findViewById(R.id.tvChooseTitle)).setText(list.get(i).name);
						GridView gv = (GridView) view.findViewById(R.id.gvChoose);
						gv.setAdapter(new SpecsAdapter(this, list.get(i).options, i));
						llChoose.addView(view);
					}
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("product_id", cacheOrder.product_id);
					String optionIds = "";
					for(Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()){
						optionIds += entry.getValue() + ",";
					}
					if(!StringUtils.isEmpty(optionIds)) {
						optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
					}
					params.put("option_ids", optionIds);
					HttpRequestClient.doPost(this, "http://www.shop.example/10013/api/1.4/products/skus/query", params, this, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;
		}
	}
}
