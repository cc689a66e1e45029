/*
 * Shows a product's picture-and-text description and lets the user pick specs and a quantity, then
 * either add the item to the locally stored cart or order it at once. Server calls go through
 * HttpRequestClient.doPost with an integer type, and processData handles the reply by that type: 0
 * fills the description list, 2 and 4 rebuild the spec rows, 3 resolves the chosen sku's price and
 * id, 5 handles the order result and 6 the scanned table check. The spec dialog's state lives in
 * tagOrder and chooseSpecs, which showDialog updates and the add button reads. Ordering runs
 * through check, then a shop choice, a table scan or a confirm dialog, then sendRequest, and login
 * and shop results come back through onActivityResult.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.OrderPicTextDetailAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SpecsAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP replies arrive in processData; showDialog, startAnim and upDateNum are overrides of
 * BaseActivity hooks.
 */
public class OrderPicTextDetailActivity extends BaseActivity {

	private ImageView ivToCar;
	/**
	 * Rows shown by lvOrderPicText. The adapter holds this same list, so processData refills it in
	 * place with clear and addAll rather than replacing it.
	 */
	private List<OrderPicTextDetailModel.Description> list;
	private ListView lvOrderPicText;
	private OrderPicTextDetailAdapter adapter;
	private LinearLayout llPhone;
	private LinearLayout llQQ;
	private TextView tvCollect;
	private TextView tvConsult;
	private TextView tvBuyNum;
	private boolean isWaimai=true;//true为外卖false为堂食
	/**
	 * Chosen once in onCreate from isWaimai and used only by getResponse.
	 */
	private String picUrl="";
	/**
	 * Badge count: the sum of chooseNum over every stored cart entry, e.g. entries of 2 and 3 give
	 * 5.
	 */
	private int numInCar = 0;
	/**
	 * Lets the first onResume, which follows onCreate directly, reuse the cart that init just
	 * loaded instead of reading preferences again.
	 */
	private boolean isFirst = true;
	private Dialog selDialog;
	private Dialog dialog;
	private View vBackground;
	private ImageView ivPic;
	private ImageView ivClose;
	private TextView tvAmount;
	private TextView tvMinus;
	private TextView tvPlus;
	private Button btnAddOrderCar;
	private TextView tvNum;
	private LinearLayout llChoose;
	/**
	 * Empty means no table yet; dine-in ordering then scans a code unless a meal id is stored.
	 */
	private String tableId = "";
	private String shopId = "";
	private SpecificationModel specificationModel;
	/**
	 * The product passed in by the caller. The spec dialog edits its chooseNum, app_price and
	 * product_sku_id in place, and both cart entries and orders are built from it.
	 */
	private OrderListModel.Order tagOrder;
	/**
	 * Maps spec row index to chosen option id; the values are joined into the option_ids request
	 * field.
	 */
	private Map<Integer,Integer> chooseSpecs;
	private int specsSize;
	/**
	 * In-memory copy of the stored cart (takeaway) or order car (dine-in), written back through
	 * PrefController after each change.
	 */
	private List<OrderListModel.Order> saveOrders;
	/**
	 * Decides what the dialog's confirm button does: false adds to the cart, true orders through
	 * check. Set by tvCollect and tvConsult.
	 */
	private boolean isBuy=false;
	/**
	 * Caller mode from the intent; 1 makes each order wait for the at-the-shop confirm dialog.
	 */
	private int from;
	private OrderPicTextDetailModel model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pic_text_detail);
		from=getIntent().getIntExtra("from",0);
		// The table id comes from the order_car preferences, so a table scanned earlier carries
		// over.
		tableId=PrefController.loadParam("order_car", "table_id");
		shopId=getIntent().getStringExtra("shop_id");
		// getResponse and the click handlers read tagOrder without a null check, so the launching
		// intent must carry an order.
		tagOrder=(OrderListModel.Order) getIntent().getSerializableExtra("order");
		picUrl=isWaimai?"http://api.shop.example/10013/api/1.4/takeaways/products/descriptions":"http://api.shop.example/10013/api/1.4/meals/products/descriptions";
		initActionBar(R.drawable.xt_ico44, true, isWaimai?R.drawable.xt_ico21:R.drawable.xt_ico20, true, 0, false, R.string.pic_text_detail);
		actionRight.setOnClickListener(this);
		// init must run before getResponse because the type 0 reply fills the adapter that init
		// creates.
		init();
		getResponse();
	}
	
	private void init() {
		ivToCar=(ImageView)findViewById(R.id.ivToCar);
		list = new ArrayList<OrderPicTextDetailModel.Description>();
		lvOrderPicText = (ListView) findViewById(R.id.lvOrderPicText);
		tvBuyNum = (TextView) findViewById(R.id.tvBuyNum);
		tvBuyNum.setVisibility(View.VISIBLE);
		// The confirm dialog exists only when from is 1, and every dialog.show call is guarded by
		// the same test; confirming sends the order.
		if (from==1) {
			dialog=Utils.createTwoBtnDiolog(this, "如你已到店，请点击确定，未到店，请取消，到店再下单。");
			dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					sendRequest();
					dialog.dismiss();
				}
			});
		}
		
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llQQ = (LinearLayout) findViewById(R.id.llQQ);
		tvCollect = (TextView) findViewById(R.id.tvCollect);
		tvConsult = (TextView) findViewById(R.id.tvConsult);
		llPhone.setOnClickListener(this);
		llQQ.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
		tvConsult.setOnClickListener(this);
		
		// Counts items in the stored cart for the badge. A missing cart is replaced by an empty
		// list so the later loops and adds work.
		numInCar = 0;
		saveOrders = isWaimai ? PrefController.getShoppingCar()
				: PrefController.getOrderCar();
		if (saveOrders == null) {
			saveOrders =new ArrayList<OrderListModel.Order>();
		}
		
		if (saveOrders != null) {
			for (OrderListModel.Order order : saveOrders) {
				numInCar+=order.chooseNum;
			}
		}
		if (numInCar==0) {
			tvBuyNum.setVisibility(View.GONE);
		}else {
			tvBuyNum.setVisibility(View.VISIBLE);
			tvBuyNum.setText(numInCar+"");
		}
		adapter=new OrderPicTextDetailAdapter(this, list);
		lvOrderPicText.setAdapter(adapter);
		
		// The spec dialog is created once and reused; its views are looked up here so the handlers
		// and processData can update it.
		selDialog=Utils.createChooseOrderDialog(this);
		vBackground = selDialog.findViewById(R.id.vBackground);
		ivPic = (ImageView)selDialog.findViewById(R.id.ivPic);
		ivClose = (ImageView)selDialog.findViewById(R.id.ivClose);
		tvAmount = (TextView)selDialog.findViewById(R.id.tvAmount);
		tvMinus = (TextView)selDialog.findViewById(R.id.tvMinus);
		tvNum = (TextView)selDialog.findViewById(R.id.tvNum);
		tvPlus = (TextView)selDialog.findViewById(R.id.tvPlus);
		llChoose = (LinearLayout)selDialog.findViewById(R.id.llChoose);
		btnAddOrderCar = (Button)selDialog.findViewById(R.id.btnAddOrderCar);
		chooseSpecs=new HashMap<Integer, Integer>();
		
		// Tapping the dimmed background or the close icon dismisses the dialog without changing
		// tagOrder or the cart.
		vBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selDialog.dismiss();
			}
		});
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selDialog.dismiss();
			}
		});
		
		// The displayed amount is chooseNum times app_price. For example, 3 × "12.5" shows 37.5.
		// app_price is replaced by the sku query reply (type 3) once a spec combination
		// resolves.
		tvPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tagOrder.chooseNum++;
				tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(tagOrder.app_price))+"");
				tvNum.setText(tagOrder.chooseNum+"");
			}
		});
		
		tvMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The count stops at 1, so no entry or order of 0 is made.
				if (tagOrder.chooseNum>1) {
					tagOrder.chooseNum--;
					tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(tagOrder.app_price))+"");
					tvNum.setText(tagOrder.chooseNum+"");
				}
			}
		});
		
		btnAddOrderCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Every spec row, keyed 0 to specsSize-1 as passed to SpecsAdapter, must have a
				// choice. specsSize comes from the last full spec load (type 2).
				for (int i = 0; i < specsSize; i++) {
					if (chooseSpecs.get(i)==null) {
						Toast.makeText(OrderPicTextDetailActivity.this, "请选择"+specificationModel.getSpecs().get(i).name, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// A cart add (isBuy false) stores the item and animates it; a purchase goes
				// through check to order directly.
				if (!isBuy) {
					int[] start_location = new int[2];
					ivPic.getLocationInWindow(start_location);// 获取商品图片在屏幕的X、Y坐标（这也是动画开始的坐标）
					tagOrder.isCheck=true;
					// This ImageView only carries ivPic's layout params to startAnim and is not
					// added to any layout.
					ImageView ii=new ImageView(OrderPicTextDetailActivity.this);
					ii.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));
					boolean has=false;
					// Entries match on product_sku_id, so the same product with another spec
					// combination becomes a separate entry. A match gets its count increased, e.g.
					// 2 in the cart plus 3 chosen gives 5.
					for (OrderListModel.Order order : saveOrders) {
						if (tagOrder.product_sku_id.equals(order.product_sku_id)) {
							has=true;
							order.chooseNum+=tagOrder.chooseNum;
							if (isWaimai) {
								PrefController.storageShoppingCar(saveOrders);
							}else {
								PrefController.storageOrderCar(saveOrders);
							}
							break;
						}
					}
					if (!has) {
						saveOrders.add(tagOrder);
						if (isWaimai) {
							PrefController.storageShoppingCar(saveOrders);
						}else {
							PrefController.storageOrderCar(saveOrders);
						}
						// the car keeps stored copies, so reopening the dialog (which resets
						// tagOrder) leaves the entry alone
						saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
					}
					startAnim(ii, start_location, tagOrder.image_url);
					selDialog.dismiss();
				}else {
					check();
				}
			}
		});
	}
	
	/**
	 * Places ivToCar at the product picture's window position, loads the same image into it and
	 * starts the fly-to-cart animation from those coordinates.
	 */
	@Override
	public void startAnim(ImageView iView, int[] arr, String imgUrl) {
		// These params belong to iView and are then handed to ivToCar, so the margins set here
		// position ivToCar.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) iView.getLayoutParams();
		params.leftMargin=arr[0];
		params.topMargin=arr[1];
		ivToCar.setLayoutParams(iView.getLayoutParams());
		ImageLoader.getInstance().displayImage(imgUrl, ivToCar, Utils.getImageOptions(R.drawable.empty));
		ivToCar.setVisibility(View.VISIBLE);
		startAnimForView(ivToCar, arr);
	}
	
	/**
	 * Takes an int[] of {spec row, option id} from a spec tap, where option id -1 clears that row,
	 * or any String, which resets the dialog to quantity 1 and loads the product's specs. A tap
	 * that repeats the current choice, or clears a row that has none, does nothing.
	 */
	@Override
	public void showDialog(Object obj,Object order) {
		if (obj instanceof int[]) {
			if (chooseSpecs.get(((int[])obj)[0])==null||chooseSpecs.get(((int[])obj)[0])!=((int[])obj)[1]) {
				if (((int[])obj)[1]==-1) {
					if (chooseSpecs.get(((int[])obj)[0])==null) {
						return;
					}else {
						chooseSpecs.remove(((int[])obj)[0]);
					}
				}else {
					chooseSpecs.put(((int[])obj)[0], ((int[])obj)[1]);
				}
				// Joins the chosen ids with commas in the map's iteration order and drops the
				// trailing comma, e.g. {0:11, 1:25} gives 11,25.
				String optionIds="";
				Iterator<Map.Entry<Integer, Integer>> iterator = chooseSpecs.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, Integer> entry = iterator.next();
					optionIds+=((entry.getValue())+",");
				}
				if (!StringUtils.isEmpty(optionIds)) {
					optionIds=optionIds.substring(0, optionIds.lastIndexOf(","));
				}
				// With no option left selected, the selection is reset and the full spec list is
				// reloaded (type 2) instead of asking for availability.
				if (StringUtils.isEmpty(optionIds)) {
					chooseSpecs=new HashMap<Integer, Integer>();
					Map<String, Object> params=new HashMap<String, Object>();
					params.put("product_id", tagOrder.product_id);
					HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/specs", params, this, 2);
					return;
				}
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("product_id", tagOrder.product_id);
				params.put("option_ids", optionIds);
				// The type 4 reply redraws the rows with availability flags and then asks for the
				// matching sku.
				HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/specs/available", params, this, 4);
			}
		}else if (obj instanceof String) {
			String productId=tagOrder.product_id;
			if (productId!=null) {
				// product_sku_id starts as the product id, so a product without specs still has an
				// id to order or store; a type 3 reply replaces it.
				tagOrder.chooseNum=1;
				tagOrder.product_sku_id=tagOrder.product_id;
				tvNum.setText("1");
				// Clearing chooseSpecs here makes the sku query sent from the type 2 reply carry
				// an empty option_ids.
				chooseSpecs=new HashMap<Integer, Integer>();
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("product_id", productId);
				HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/specs", params, this, 2);
			}
		}
	}

	/**
	 * Request codes: the scanner, 10001 for the shop list, the login screen, and 123 for the
	 * takeaway order page opened from processData type 5.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK) {
			// This branch handles the text returned under "result". "000" leads to choosing a
			// shop. Only the tables path of the API starts the table check (type 6), and
			// anything else is rejected with a toast.
			if (requestCode==ActivityIntegrator.REQUEST_CODE) {
				String urlData=data.getStringExtra("result");
				if (urlData.equals("000")) {
					startActivityForResult(new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai),10001);
				}else if (urlData.startsWith("http://api.shop.example/10013/api/1.4/")) {
					if (urlData.startsWith("http://api.shop.example/10013/api/1.4/shops/tables")) {
						HttpRequestClient.doPost(this, urlData, null, this, 6);
					}else {
						Toast.makeText(this, "您扫描的二维码有误 :(", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this, "不知道您扫描的是神马呀 :(", Toast.LENGTH_SHORT).show();
				}
			}else if (requestCode==10001) {//选完店铺id
				// The shop list returns a shop id and a table id, after which the order is sent at
				// once.
				shopId=data.getStringExtra("shop_id");
				tableId=data.getStringExtra("table_id");
				sendRequest();
			}else if (requestCode==LoginActivity.LOGIN_REQUESTCODE) {
				if (from==1) {
					dialog.show();
				}
			}else if (requestCode==123) {//下单成功
				// Passes the success on to the caller and closes this screen.
				setResult(RESULT_OK);
				finish();
			}
		}else if (requestCode==LoginActivity.LOGIN_REQUESTCODE) {
			finish();
		}
	}

	/**
	 * 点击购买/咨询
	 */
	private void check() {
		// Unlike sendRequest, this opens LoginActivity without a request code, so its result never
		// reaches onActivityResult.
		if (PrefController.getAccount()==null) {//请先登录
			Toast.makeText(OrderPicTextDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
		}else {
			// Takeaway needs a shop id. Dine-in needs a table id or an already stored meal id,
			// otherwise a table code is scanned and handled in onActivityResult.
			selDialog.dismiss();
			if (isWaimai) {
				if (StringUtils.isEmpty(shopId)) {
					startActivityForResult(new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai),10001);
				}else {
					if (from==1) {
						dialog.show();
					}else {
						sendRequest();
					}
				}
			}else {
				if (StringUtils.isEmpty(tableId)&&StringUtils.isEmpty(PrefController.loadParam("order_car", "meal_id"))) {
					ActivityIntegrator integrator=new ActivityIntegrator(this);
					integrator.initiateScan();//扫描桌面上的二维码
				}else {
					if (from==1) {
						dialog.show();
					}else {
						sendRequest();
					}
				}
			}
		}
	}
	
	/**
	 * Reached after the table check (type 6). It records the table id and goes on as check does,
	 * through the confirm dialog when from is 1.
	 */
	private void sendOrder(String table_id,String table_name){
		tableId=table_id;
		if (from==1) {
			dialog.show();
		}else {
			sendRequest();
		}
	}
	
	/**
	 * 请求下单接口
	 */
	private void sendRequest(){
		if (PrefController.getAccount()==null) {//请先登录
			// Login here uses a request code, so a successful login resumes in onActivityResult
			// and a cancelled one closes the screen.
			startActivityForResult(new Intent(this, LoginActivity.class),LoginActivity.LOGIN_REQUESTCODE);
		}else {
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			// A dine-in order joins the stored meal with people_count fixed at 1. A takeaway order
			// sends the order_id kept from the last successful checkout (type 5).
			if (!isWaimai) {
				params.put("table_id", tableId);
				params.put("meal_id", PrefController.loadParam("order_car", "meal_id"));
				params.put("people_count", 1);
				params.put("comment", "");
			}else {
				params.put("order_id", PrefController.loadParam("Waimai", "order_id"));
				params.put("shop_id", shopId);
			}
			// Only tagOrder is ordered, one sku id with its chosen count, not the contents of the
			// stored cart.
			String productArr = tagOrder.product_sku_id;
			String quantityArr =tagOrder.chooseNum+"";
			params.put("product_sku_ids", productArr);
			params.put("quantity", quantityArr);
			
			// The reply comes back as type 5.
			HttpRequestClient.doPost(this, isWaimai?"http://api.shop.example/10013/api/1.4/customers/takeaway-orders/checkout":"http://api.shop.example/10013/api/1.4/meals/orders", params, this, 5);
		}
	}
	
	/**
	 * Loads the description for tagOrder.product_id from picUrl; the reply arrives as type 0.
	 */
	private void getResponse() {
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("product_id", tagOrder.product_id);
		HttpRequestClient.doPost(this, picUrl, params, this, 0);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts the badge on every resume, so items changed in the cart screen show up here.
		numInCar = 0;
		if (isFirst) {
			isFirst = false;
		} else {
			saveOrders = isWaimai ? PrefController.getShoppingCar()
					: PrefController.getOrderCar();
			if (saveOrders == null) {
				saveOrders = new ArrayList<OrderListModel.Order>();
			}
		}
		if (saveOrders != null) {
			for (OrderListModel.Order order : saveOrders) {
				numInCar+=order.chooseNum;
			}
		}
		if (numInCar==0) {
			tvBuyNum.setVisibility(View.GONE);
		}else {
			tvBuyNum.setVisibility(View.VISIBLE);
			tvBuyNum.setText(numInCar+"");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// actionRight opens the cart; phone and QQ read their targets from the launching intent.
		switch (v.getId()) {
		case R.id.actionRight://购物车
			startActivity(new Intent(this, OrderCarActivity.class).putExtra("isWaimai", isWaimai).putExtra("from", from));
			break;
		case R.id.llPhone:
			Intent phone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+getIntent().getStringExtra("phone")));
			phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(phone);
			break;
		case R.id.llQQ:
			// startActivity throws ActivityNotFoundException when nothing handles the QQ link; the
			// catch keeps the screen open.
			try {
				String urlQQ = "mqqwpa://im/chat?chat_type=wpa&uin="+getIntent().getStringExtra("qq")+"&version=1";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlQQ)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tvCollect:
			// sold_out is a string compared with the text true; a sold-out product never opens the
			// spec dialog.
			if (tagOrder.sold_out.equals("true")) {
				Toast.makeText(OrderPicTextDetailActivity.this, "当前商品已售完！", Toast.LENGTH_SHORT).show();
				break;
			}
			isBuy=false;
			// Any String argument resets the dialog and loads specs; the value itself is not read.
			showDialog("1",null);
			break;
		case R.id.tvConsult://弹出框
			if (tagOrder.sold_out.equals("true")) {
				Toast.makeText(OrderPicTextDetailActivity.this, "当前商品已售完！", Toast.LENGTH_SHORT).show();
				break;
			}
			isBuy=true;
			showDialog("1",null);
			break;
		}
	}
	
	/**
	 * Adds the just-added quantity to the badge without rereading the cart; onResume recounts from
	 * storage later.
	 */
	@Override
	public void upDateNum() {
		numInCar+=tagOrder.chooseNum;
		tvBuyNum.setText(numInCar+"");
		tvBuyNum.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	
	/**
	 * The type matches the last argument given to doPost. Each case does nothing when response is
	 * null, success is not read, and types 3 to 7 catch JSON errors and print them.
	 */
	@Override
	public <T> void processData(T result, boolean success, int type) {
		JSONObject response = Utils.toJson(result);
		switch (type) {
		case 0://图文详情
			if (response != null  ) {
				// Each reply replaces the whole description list.
				model=(new Gson()).fromJson(response.toString(),OrderPicTextDetailModel.class);
				list.clear();
				list.addAll(model.getDescriptions());
				adapter.notifyDataSetChanged();
			}
			break;
		case 2://重新请求选择规格
			if (response != null) {
				// The base sku's image and price fill the dialog before any spec is chosen, e.g.
				// quantity 2 at price 8.5 gives 17.
				specificationModel=(new Gson()).fromJson(response.toString(),SpecificationModel.class);
				ImageLoader.getInstance().displayImage(specificationModel.getProduct_sku().image_url, ivPic, Utils.getImageOptions(R.drawable.empty));
				tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(specificationModel.getProduct_sku().price))+"");
				// Rows are rebuilt from scratch, and each SpecsAdapter gets its row index i, the
				// key its choice is stored under in chooseSpecs.
				llChoose.removeAllViews();
				for (int i = 0; i < specificationModel.getSpecs().size(); i++) {
					SpecificationModel.Specs specs=specificationModel.getSpecs().get(i);
					View view=LayoutInflater.from(this).inflate(R.layout.specification_item, null);
					((TextView)view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
					((GridView)view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this,specs.options,i));
					llChoose.addView(view);
				}
				// specsSize is set only here, so the add button's check uses the row count of the
				// full spec list.
				specsSize=specificationModel.getSpecs().size();
				selDialog.show();
				// Then queries the sku for the current choice, which is empty after a reset, so
				// the price and sku id come from the type 3 reply.
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("product_id", tagOrder.product_id);
				String optionIds="";
				Iterator<Map.Entry<Integer, Integer>> iterator = chooseSpecs.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, Integer> entry = iterator.next();
					if (!StringUtils.isEmpty((entry.getValue())+"")) {
						optionIds+=((entry.getValue())+",");
					}
				}
				if (!StringUtils.isEmpty(optionIds)) {
					optionIds=optionIds.substring(0, optionIds.lastIndexOf(","));
				}
				params.put("option_ids", optionIds);
				HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/skus/query", params, this, 3);
			}
			break;
		case 3:
			if (response != null) {
				try {
					// app_price and product_sku_id are overwritten so the plus and minus amounts,
					// the cart entry and the order all use the resolved sku, e.g. price 15 with
					// chooseNum 2 shows 30.
					JSONObject obj=new JSONObject(response.toString());
					ImageLoader.getInstance().displayImage(obj.getString("image_url"), ivPic, Utils.getImageOptions(R.drawable.empty));
					tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(obj.getString("price")))+"");
					tagOrder.app_price=obj.getString("price");
					tagOrder.product_sku_id=obj.getString("product_sku_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 4://规格详情
			if (response != null) {
				try {
					// The reply lists each spec's options under addObj with available and selected
					// flags. Rows are rebuilt from it without changing specsSize or chooseSpecs.
					JSONArray array=response.getJSONArray("addObj");
					List<SpecificationModel.Specs> list=new ArrayList<SpecificationModel.Specs>();
					for (int i = 0; i < array.length(); i++) {
						SpecificationModel.Specs specs=new SpecificationModel().new Specs();
						specs.name=array.getJSONObject(i).getString("name");
						List<SpecificationModel.Specs.Option> options=new ArrayList<SpecificationModel.Specs.Option>();
						JSONArray ar=array.getJSONObject(i).getJSONArray("options");
						for (int j = 0; j < ar.length(); j++) {
							SpecificationModel.Specs.Option opt=new SpecificationModel().new Specs().new Option();
							JSONObject obj=ar.getJSONObject(j);
							opt.available=obj.getBoolean("available");
							opt.name=obj.getString("name");
							opt.option_id=obj.getInt("option_id");
							opt.selected=obj.getBoolean("selected");
							options.add(opt);
						}
						specs.options=options;
						list.add(specs);
					}
					llChoose.removeAllViews();
					for (int i = 0; i < list.size(); i++) {
						View view=LayoutInflater.from(this).inflate(R.layout.specification_item, null);
						((TextView)view.findViewById(R.id.tvChooseTitle)).setText(list.get(i).name);
						((GridView)view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this,list.get(i).options,i));
						llChoose.addView(view);
					}
					// As in type 2, the sku for the current choices is queried next.
					Map<String, Object> params=new HashMap<String, Object>();
					params.put("product_id", tagOrder.product_id);
					String optionIds="";
					Iterator<Map.Entry<Integer, Integer>> iterator = chooseSpecs.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<Integer, Integer> entry = iterator.next();
						optionIds+=((entry.getValue())+",");
					}
					if (!StringUtils.isEmpty(optionIds)) {
						optionIds=optionIds.substring(0, optionIds.lastIndexOf(","));
					}
					params.put("option_ids", optionIds);
					HttpRequestClient.doPost(this, "http://api.shop.example/10013/api/1.4/products/skus/query", params, this, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 5://下单结果
			if (response != null) {
				try {
					if (response.getBoolean("success")) {
						Intent intent = new Intent();
						intent.putExtra("from", from);
						intent.putExtra("isBuy", isBuy);
						if (isWaimai) {
							// The takeaway order id is kept in the Waimai preferences so the next
							// checkout in sendRequest sends it, and the order page opens with
							// request code 123.
							PrefController.sharedPref("Waimai").edit()
							.putString("order_id", response.getString("order_id")).commit();
							intent.putExtra("order_id", response.getString("order_id"));
							Jump2Page.startActivity("7-6-2", this, intent, true,123);
						}else {
							// Dine-in stores the meal, shop name, table and a people count of 1
							// under order_car, which check and sendRequest read later, then opens
							// the meal page and finishes.
							Editor editor=PrefController.sharedPref("order_car").edit();
							editor.putString("meal_id", response.getString("meal_id")).putString("shop_name", response.getString("shop_name"))
							.putString("table_name", response.getString("table_name")).putString("table_id", tableId).putString("pcount", "1").commit();
							intent.putExtra("order_id", response.getString("meal_id"));
							Jump2Page.startActivity("7-6-3", this, intent, false, 0);
							finish();
						}
					}else {
						// Only MEAL_ALREADY_PAID is handled. The table id and all order_car
						// preferences are cleared, so the next order scans again and starts a new
						// meal; other errors change nothing.
						if (response.getString("error_code").equals("MEAL_ALREADY_PAID")) {
							Toast.makeText(OrderPicTextDetailActivity.this, response.getString("error_message")+"\n再次点击下单将生成新的订单！", Toast.LENGTH_SHORT).show();
							tableId="";
							PrefController.sharedPref("order_car").edit().clear().commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 6://是否有人点单
			if (response != null) {
				try {
					// When the scanned table has an unpaid meal, the user may join it. Joining
					// stores its meal_id so sendRequest adds to that meal, and declining clears
					// tableId.
					if (response.getBoolean("has_unpaid_meals")) {
						final Dialog dialog=Utils.createTwoBtnDiolog(this, response.getString("table_name")+"有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
						dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								try {
									PrefController.sharedPref("order_car").edit()
									.putString("meal_id", response.getString("meal_id")).commit();
									sendOrder(response.getString("table_id"),response.getString("table_name"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});
						dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								tableId="";
								dialog.dismiss();
							}
						});
						dialog.show();
					}else {
						// With no unpaid meal, the scanned table's id is used directly.
						sendOrder(response.getString("table_id"), response.getString("table_name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 7://is_open return
			// An open shop goes on to check; a closed one shows the closed screen and finishes
			// this one.
			if (response != null) {
				try {
					if (response.getBoolean("is_open")) {
						check();
					}else {
						startActivity(new Intent(this, ShopClosedActivity.class));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
}
