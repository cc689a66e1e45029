/*
 * Shows a paged grid of products fetched over HTTP, narrowed by three dropdown filter menus, with
 * a badge counting the items in a cart kept in preferences. onCreateView loads the stored cart,
 * drops zero-quantity entries, writes it back and builds the views. Each onResume posts the header
 * request (type 0); its response fills the filter models, preselects any filter matching entity_id
 * and then posts the list request (type 1). processData appends pages to the list the adapter
 * shows, while bottom scrolling, pull-to-refresh and menu choices ask for more or fresh pages.
 * page, onLoading and noData are shared by the scroll listener, processData and onFailed to stop
 * repeated next-page requests.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torverio.baabd.R;
import com.lz.beauty.compare.shop.support.adapter.order.OrderAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderHeaderModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.AbstractSpinerAdapter;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点餐
 */
public class OrderFragment extends BackHandledFragment implements DataCallBack,
		AbstractSpinerAdapter.IOnItemSelectListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * GridView适配器
	 */
	private OrderAdapter adapter;
	/**
	 * 品种、分类、类型
	 */
	private TextView tvSynthetism, tvType, tvPrice, tvShopAndTable, tvBuyNum;
	/**
	 * 品种、分类、类型
	 */
	private LinearLayout llData, llSynthetism, llType, llPrice;
	/**
	 * 品种、分类、类型下的划线
	 */
	private View vFirstLine;
	/**
	 * Root inflated view; init looks up every child through it, so init must run after inflation.
	 */
	private View orderView;
	/**
	 * 刷新自定义View
	 */
	private RefreshableView refreshableView;
	/**
	 * 浏览商品（GridView）
	 */
	private GridView lvOrder;
	/**
	 * 页数
	 */
	private int page = 1;// 可用于加载第几页数据时使用
	/**
	 * 当前选择的分类
	 */
	private int selMenu = 0;// 品种、分类、类型，如何选择，1，2，3

	/**
	 * 下拉刷新
	 */
	private boolean onRefresh = false;
	/**
	 * 加载loading
	 */
	private boolean onLoading = false;
	/**
	 * 没数据
	 */
	private boolean noData = false;

	/**
	 * Keys 1 to 3 match selMenu (category, other, price range); a missing key or null value means
	 * no filter is sent for that menu.
	 */
	private Map<Integer, OrderHeaderModel.Filter.FilterInFilter> inFilterMaps;
	private Map<Integer, TakeOutHeaderModel.Filter.FilterInFilter> takeOutFilterMaps;
	/**
	 * 外卖header数据实体类
	 */
	private TakeOutHeaderModel takeOutHeaderModel;
	/**
	 * 堂食header数据实体类
	 */
	private OrderHeaderModel headerModel;

	/**
	 * Created with the fragment, so posted requests run on the thread that constructed it.
	 */
	private Handler handler = new Handler();
	/**
	 * 弹出菜单
	 */
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * 订单列表
	 */
	private List<OrderListModel.Order> list;
	/**
	 * 订购列表
	 */
	private List<OrderListModel.Order> saveOrders;
	/**
	 * Sum of chooseNum over saveOrders, rebuilt on every onResume; orders with 2 and 3 give a
	 * badge of "5".
	 */
	private int numInCar = 0;
	/**
	 * Sent with header requests, cart and detail intents; stored in preferences only when isWaimai
	 * is set.
	 */
	private String shopId;
	/**
	 * 接口
	 */
	private String headerUrl, orderListUrl;

	private boolean isWaimai = true;
	/**
	 * Lets the first onResume reuse the cart already cleaned in onCreateView instead of reading
	 * preferences again.
	 */
	private boolean isFirst = true;// 首次显示时不重新读取订购列表

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		orderView = inflater.inflate(R.layout.activity_order, null);
		orderView.findViewById(R.id.actionBar).setVisibility(View.GONE);
		// 待替换商户ID
		shopId = "1";
		if (isWaimai) {
			// 外卖才写
			if (!StringUtils.isEmpty(shopId)) {
				PrefController.sharedPref("Waimai").edit()
						.putString("shop_id", shopId).commit();
			}
		}

		headerUrl = "http://www.shop.example/10013/api/1.4/takeaways/products/header";
		orderListUrl = "http://www.shop.example/10013/api/1.4/takeaways/products";
		inFilterMaps = new HashMap<Integer, OrderHeaderModel.Filter.FilterInFilter>();
		takeOutFilterMaps = new HashMap<Integer, TakeOutHeaderModel.Filter.FilterInFilter>();
		list = new ArrayList<OrderListModel.Order>();
		// 获取点餐车中的订购商品列表,外卖点餐车和堂食点餐车数据结构一致，此处集成在一起
		saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
		// Zero-quantity entries are gathered first and removed afterwards, since removing inside
		// the for-each would throw ConcurrentModificationException; a stored cart [A×2, B×0]
		// becomes [A×2].
		if (saveOrders != null) {
			//将购买数量为 0 的清掉
			List<OrderListModel.Order> delList=new ArrayList<OrderListModel.Order>();
			for (OrderListModel.Order order : saveOrders) {
				if(order.chooseNum==0){
					delList.add(order);
				}
			}
			if(delList.size()!=0){
				saveOrders.removeAll(delList);
			}
		} else {
			saveOrders = new ArrayList<OrderListModel.Order>();
		}
		// Writes the cleaned cart back so stored data matches what the badge counts.
		if (isWaimai) {
			// 保存购物车
			PrefController.storageShoppingCar(saveOrders);
		} else {
			// 保存点餐车
			PrefController.storageOrderCar(saveOrders);
		}
		// The adapter shares this list instance; processData clears and fills it in place and
		// notifies, so list must never be reassigned.
		adapter = new OrderAdapter(getContext(), list, isWaimai);

		init();

		return orderView;
	}

	/**
	 * 初始化
	 */
	private void init() {

		tvBuyNum = (TextView) orderView.findViewById(R.id.tvBuyNum);
		tvBuyNum.setVisibility(View.VISIBLE);
		// 商家及餐台信息
		tvShopAndTable = (TextView) orderView.findViewById(R.id.tvShopAndTable);
		// 品种
		tvType = (TextView) orderView.findViewById(R.id.tvType);
		// 分类
		tvSynthetism = (TextView) orderView.findViewById(R.id.tvSynthetism);
		// 类型
		tvPrice = (TextView) orderView.findViewById(R.id.tvPrice);

		llData = (LinearLayout) orderView.findViewById(R.id.llData);

		llType = (LinearLayout) orderView.findViewById(R.id.llType);

		llSynthetism = (LinearLayout) orderView.findViewById(R.id.llSynthetism);

		llPrice = (LinearLayout) orderView.findViewById(R.id.llPrice);

		vFirstLine = orderView.findViewById(R.id.vFirstLine);

		// 自定义刷新加载控件
		refreshableView = (RefreshableView) orderView
				.findViewById(R.id.rvRefresh);

		// Resetting page to 1 makes processData clear the list before adding, and the onRefresh
		// flag tells onFinish to close the pull indicator.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			// 刷新
			@Override
			public void onRefresh() {
				// 下拉刷新
				onRefresh = true;
				page = 1;
				handler.post(new Runnable() {

					@Override
					public void run() {
						getOrderListResponse();
					}
				});
			}
		});

		// GridView实现滑动监听，使得滑动到最下面之后继续添加数据
		lvOrder = (GridView) orderView.findViewById(R.id.lvOrder);

		// 加载商品（订单列表）是在一个Activity处调用，此处实现item单击事件，确定Activity中参数意思（商品详情）
		lvOrder.setOnItemClickListener(this);

		// 在加载商品列表处实现上啦加载更多处理
		lvOrder.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Fires when the last row is visible: first 6, visible 4, total 10 gives 6 + 4 = 10,
			// so the next page is requested.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断是否滚动到底部
				if (list.size() != 0 && !onLoading && !noData) {
					// onLoading blocks repeat requests while onScroll keeps firing at the bottom.
					// noData stops paging once a later page comes back empty. Both flags are
					// cleared in processData; onLoading also when the page fails (onFailed).
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						onLoading = true;
						// 最低部
						page++;
						getOrderListResponse();
					}
				}
			}
		});
		// 适配器，结合OrderAdapter.java文件来看更为方便
		lvOrder.setAdapter(adapter);

		// 设置监听事件 点击后打开menu
		llType.setOnClickListener(this);
		llSynthetism.setOnClickListener(this);
		llPrice.setOnClickListener(this);

		mSpinerPopWindow = new SpinerPopWindow(getContext());

		mSpinerPopWindow.setItemListener(this);// 设置弹出选择框，以显示刷新内容

	}

	/**
	 * Stores the entity_id that initFilter and initTakeOutFilter match against, so it must be
	 * called before the header response arrives. The host must be a BaseActivity, since its two
	 * action buttons are wired to onClick here.
	 */
	public void initEntityIdFrom(String entity_id, int from) {
		this.page = 1;
		this.entity_id = entity_id;
		this.from = from;
		((BaseActivity) getContext()).actionRight.setOnClickListener(this);
		((BaseActivity) getContext()).actionRight2.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onHttpStart() {
	}

	/**
	 * 点餐获取头部商品分类列表
	 */
	private void getHeaderResponse(boolean showLoading) {
		// shop_id is added only when non-empty.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (shopId != null && !shopId.isEmpty()) {
			params.put("shop_id", shopId);
		}
		// Type 0 marks the header request and type 1 the list request. processData branches on
		// this value.
		HttpRequestClient.doPost(getContext(), headerUrl, params, this, 0);
	}

	/**
	 * 获取商品列表
	 */
	private void getOrderListResponse() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// 筛选数据
		for (int i = 1; i < 4; i++) {
			try {
				params.put(
						isWaimai ? takeOutFilterMaps.get(i).filter_name
								: inFilterMaps.get(i).filter_name,
						isWaimai ? takeOutFilterMaps.get(i).filter_value
								: inFilterMaps.get(i).filter_value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// page 1 tells processData to clear the list before adding results.
		params.put("page", page);

		HttpRequestClient.doPost(getContext(), orderListUrl, params, this, 1);

	}

	@Override
	public void onResume() {
		super.onResume();
		// 堂食时从点餐车读取商户ID
		if (!isWaimai) {
			shopId = PrefController.sharedPref("order_car").getString(
					"shop_id", "");
		}
		// The header is reloaded on every resume, and its response chains the list request.
		getHeaderResponse(true);
		// 订购车商品数目
		numInCar = 0;

		// On later resumes the cart is re-read, since other screens may have changed it.
		if (isFirst) {
			isFirst = false;
		} else {
			// 获取订购列表中的订单列表
			saveOrders = isWaimai ? PrefController.getShoppingCar()
					: PrefController.getOrderCar();
			if (saveOrders == null) {
				saveOrders = new ArrayList<OrderListModel.Order>();
			}
		}
		if (saveOrders != null) {
			for (OrderListModel.Order order : saveOrders) {
				numInCar = numInCar + order.chooseNum;
			}
		}
		// The badge hides when the cart sums to zero.
		if (numInCar == 0) {
			tvBuyNum.setVisibility(View.GONE);
		} else {
			tvBuyNum.setVisibility(View.VISIBLE);
			tvBuyNum.setText(numInCar + "");
		}

		// The shop name comes from the "order_car" preferences, not from the header response.
		if (!isWaimai) {
			//表示到点餐页面了
			if (StringUtils.isEmpty(PrefController.sharedPref("order_car").getString("shop_name", ""))) {
				tvShopAndTable.setVisibility(View.GONE);
			}else{
				tvShopAndTable.setText(PrefController.sharedPref("order_car").getString("shop_name", ""));
			}
		}
	}

	private String entity_id;
	private int from;

	@Override
	public void onClick(View v) {
		// The three menu cases set selMenu before showing the popup, because onItemClick reads
		// selMenu to know which menu the choice belongs to.
		switch (v.getId()) {
		case R.id.actionRight2:
			Intent in = new Intent();
			if (isWaimai) {
				in.putExtra("isWaimai", isWaimai);
			}
			in.putExtra("from", from);
			in.setClass(getContext(), SearchActivity.class);
			startActivity(in);
			break;
		case R.id.actionRight:
			// 跳转到点餐车界面
			Intent orderCar = new Intent(getContext(), OrderCarActivity.class);
			orderCar.putExtra("isWaimai", isWaimai);
			orderCar.putExtra("from", from);
			// shopId is passed on so the cart screen gets the same shop this list was loaded for.
			orderCar.putExtra("shop_id", shopId);
			startActivity(orderCar);
			break;
		case R.id.llType: // 品种
			selMenu = 1;
			// The header models are set only when the type 0 response is handled. Until then these
			// menus have no model to read from.
			mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel
					.getCategoryNames() : headerModel.getCategoryNames(), 0);
			showSpinWindow();
			break;
		case R.id.llSynthetism: // 分类
			selMenu = 2;
			mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel
					.getOtherNames() : headerModel.getOtherNames(), 0);
			showSpinWindow();
			break;
		case R.id.llPrice: // 类型
			selMenu = 3;
			mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel
					.getPriceRangeNames() : headerModel.getPriceRangeNames(),
					0);
			showSpinWindow();
			break;

		default:
			break;
		}
	}

	/**
	 * PopupWindow，弹出菜单，显示选项内容
	 */
	private void showSpinWindow() {
		// The popup drops down under the line below the three menu labels.
		mSpinerPopWindow.showAsDropDown(vFirstLine);
	}

	/**
	 * Activity返回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result reloads the header, which in turn reloads the list.
		if (resultCode == Activity.RESULT_OK) {
			getHeaderResponse(false);
		}
	}

	/**
	 * 条件筛选结束,从头部选择条件
	 */
	@Override
	public void onItemClick(int pos) {
		// pos 0 is the reset entry: it clears both maps for this menu and restores the default
		// label. Any other pos indexes the matching header filter list directly. Picking the entry
		// whose text the label already shows returns early with no request; this is compared by
		// label text.
		switch (selMenu) {
		case 1:
			if (pos == 0) {
				if (!tvType.getText().toString()
						.equals(ResLoader.getString(R.string.type))) {
					takeOutFilterMaps.put(selMenu, null);
					inFilterMaps.put(selMenu, null);
					tvType.setText(ResLoader.getString(R.string.type));
				} else {
					return;
				}
			} else {
				if (isWaimai) {
					if (!tvType.getText().toString()
							.equals(takeOutHeaderModel.getFilters().category_filters.get(pos).filter_text)) {
						takeOutFilterMaps
						.put(selMenu, takeOutHeaderModel.getFilters().category_filters.get(pos));
						tvType.setText(takeOutFilterMaps.get(selMenu).filter_text);
					} else {
						return;
					}
				} else {
					if (!tvType.getText().toString()
							.equals(headerModel.getFilters().category_filters.get(pos).filter_text)) {
						inFilterMaps
								.put(selMenu, headerModel.getFilters().category_filters.get(pos));
						tvType.setText(inFilterMaps.get(selMenu).filter_text);
					} else {
						return;
					}
				}

			}
			break;
		case 2:
			if (pos == 0) {
				if (!tvSynthetism.getText().toString()
						.equals(ResLoader.getString(R.string.synthetism))) {
					takeOutFilterMaps.put(selMenu, null);
					inFilterMaps.put(selMenu, null);
					tvSynthetism.setText(ResLoader
							.getString(R.string.synthetism));
				} else {
					return;
				}
			} else {
				if (isWaimai) {
					if (!tvSynthetism.getText().toString()
							.equals(takeOutHeaderModel.getFilters().other_filters.get(pos).filter_text)) {
						takeOutFilterMaps
								.put(selMenu, takeOutHeaderModel.getFilters().other_filters.get(pos));
						tvSynthetism.setText(takeOutFilterMaps.get(selMenu).filter_text);
					} else {
						return;
					}
				} else {
					if (!tvSynthetism.getText().toString()
							.equals(headerModel.getFilters().other_filters.get(pos).filter_text)) {
						inFilterMaps
								.put(selMenu, headerModel.getFilters().other_filters.get(pos));
						tvSynthetism.setText(inFilterMaps.get(selMenu).filter_text);
					} else {
						return;
					}
				}

			}
			break;
		case 3:
			if (pos == 0) {
				if (!tvPrice.getText().toString()
						.equals(ResLoader.getString(R.string.price))) {
					takeOutFilterMaps.put(selMenu, null);
					inFilterMaps.put(selMenu, null);
					tvPrice.setText(ResLoader.getString(R.string.price));
				} else {
					return;
				}
			} else {
				if (isWaimai) {
					if (!tvPrice.getText().toString()
							.equals(takeOutHeaderModel.getFilters().price_range_filters.get(pos).filter_text)) {
						takeOutFilterMaps
								.put(selMenu, takeOutHeaderModel.getFilters().price_range_filters.get(pos));
						tvPrice.setText(takeOutFilterMaps.get(selMenu).filter_text);
					} else {
						return;
					}

				} else {
					if (!tvPrice.getText().toString()
							.equals(headerModel.getFilters().price_range_filters.get(pos).filter_text)) {
						inFilterMaps
								.put(selMenu, headerModel.getFilters().price_range_filters.get(pos));
						tvPrice.setText(inFilterMaps.get(selMenu).filter_text);
					} else {
						return;
					}
				}
			}
			break;
		}
		// A changed filter restarts at page 1 so the response replaces the list rather than
		// appending.
		page = 1;
		getOrderListResponse();

	}

	/**
	 * 点击订单（商品）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked Order is read from the tag on the item's ivPic view rather than looked up in
		// list by position.
		OrderListModel.Order tagOrder = (OrderListModel.Order) view.findViewById(R.id.ivPic).getTag();

		 /*
	     * 详情
	     */
		tagOrder.chooseNum = 1;
		tagOrder.isCheck = true;

		Intent orderDetail = new Intent(getContext(), OrderDetailActivity.class);
		// Putting the Order in an Intent requires it to be Serializable or Parcelable.
		orderDetail.putExtra("order", tagOrder);
		orderDetail.putExtra("from", from);
		orderDetail.putExtra("shop_id", shopId);
		if (isWaimai) {
			// 外卖的时候才传输此参数，判断状态
			orderDetail.putExtra("isWaimai", isWaimai);
		}
		startActivity(orderDetail);
	}

	@Override
	public <T> void processData(T object, boolean isSuccess, int type) {
		// A null body for either type changes nothing, so list state and the loading flags stay as
		// they were.
		JSONObject data = Utils.toJson(object);
		// type is the value passed to doPost: 0 for the header, 1 for a page of products.
		switch (type) {
		case 0:
			if (data != null) {

				if (isWaimai) {
					takeOutHeaderModel = new Gson().fromJson(data.toString(),
							TakeOutHeaderModel.class);
					// 商家及餐台信息
					if (StringUtils.isEmpty(takeOutHeaderModel.getShop().name)) {
						tvShopAndTable.setVisibility(View.GONE);
					} else {
						// The label reads "name : table" when a table name is present, else just
						// the shop name.
						tvShopAndTable.setText(takeOutHeaderModel.getShop().name
								+ (StringUtils.isEmpty(takeOutHeaderModel
										.getTable_name()) ? "" : " : "
										+ takeOutHeaderModel.getTable_name()));
					}
					// 设置菜单
					initTakeOutFilter(0,
							takeOutHeaderModel.getFilters().category_filters);
					initTakeOutFilter(1,
							takeOutHeaderModel.getFilters().other_filters);
					initTakeOutFilter(2,
							takeOutHeaderModel.getFilters().price_range_filters);
				} else {
					headerModel = new Gson().fromJson(data.toString(),
							OrderHeaderModel.class);
					// 设置菜单
					initFilter(0, headerModel.getFilters().category_filters);
					initFilter(1, headerModel.getFilters().other_filters);
					initFilter(2, headerModel.getFilters().price_range_filters);
				}
				// The list is requested only after the header is parsed, so filters preselected
				// from entity_id are already in the maps when getOrderListResponse builds its
				// params.
				llData.setVisibility(View.VISIBLE);
				// 页面头刷新结束，再刷新商品列表
				getOrderListResponse();
			}
			break;

		case 1:
			if (data != null) {
				// Clearing happens before parsing, so an empty first page leaves the grid empty.
				if (page == 1) {
					list.clear();
				}
				OrderListModel model = new Gson().fromJson(data.toString(),
						OrderListModel.class);
				// An empty first page hides the whole refreshable view; an empty later page sets
				// noData so scrolling stops paging.
				if (model.getAddObj() == null || model.getAddObj().size() == 0) {
					if (page == 1) {// 初始化，第一次就没有数据
						refreshableView.setVisibility(View.GONE);
					} else
					{// 滑动到底部，数据加载完毕
						noData = true;
						onLoading = false;
					}
					adapter.notifyDataSetChanged();
				} else {
					// Data arrived, so paging is allowed again and the loading lock is released.
					noData = false;
					onLoading = false;
					// 有数据，先显示下来
					refreshableView.setVisibility(View.VISIBLE);
					list.addAll(model.getAddObj());
					adapter.notifyDataSetChanged();
					/**
					 * 如果加载数据填充后和最后一条可视不符，说明没有填满整个屏幕，
					 * 此时需要再去加载 如果加载数据填充后，还是和最后一条可视相符
					 * 说明屏幕已经填满，等待滑动再次加载
					 */
					if (lvOrder.getLastVisiblePosition() != list.size()) {
						noData = false;
						// 针对于初始化时数据还是没填满屏幕,需要再继续加载下一页
						if (page == 1) {
							onLoading = true;
							page++;
							getOrderListResponse();
						}
					}
				}
			} else {
				// an empty body is handled as a failure
				onFailed(type);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs for both request types, but closes the pull indicator only for requests started by a
	 * refresh.
	 */
	@Override
	public void onFinish(int type) {

		try {
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int type) {
		// A next page that brought no list back is asked for again on the next scroll.
		if (type == 1 && onLoading && page > 1) {
			// If page 3 fails, page drops back to 2 and the lock is released, so the next bottom
			// scroll asks for page 3 again; a failed page 1 leaves page unchanged.
			onLoading = false;
			page--;
		}
	}

	/**
	 * 初始化外卖菜单数据
	 * 
	 * @param index
	 *            选择分类 0,1,2
	 * @param maps
	 *            数据
	 */
	private void initTakeOutFilter(int index,
			List<TakeOutHeaderModel.Filter.FilterInFilter> maps) {
		// A filter matches when entity_id equals its value alone or "filter_name:filter_value", so
		// entity_id "cat:5" selects the filter named cat with value 5. Only the first match sets
		// the label and map entry, and a null entity_id matches nothing, leaving the default
		// label.
		for (int i = 0; i < maps.size(); i++) {
			if (String.valueOf(maps.get(i).filter_value)
					.equals(entity_id)
					|| (maps.get(i).filter_name + ":" + maps.get(i).filter_value)
							.equals(entity_id)) {
				if (index == 0) {
					tvType.setText(maps.get(i).filter_text);
				} else if (index == 1) {
					tvSynthetism.setText(maps.get(i).filter_text);
				} else {
					tvPrice.setText(maps.get(i).filter_text);
				}
				takeOutFilterMaps.put(index + 1, maps.get(i));
				break;
			}
		}
	}

	/**
	 * Same matching as initTakeOutFilter, but for the header model's filters, stored in
	 * inFilterMaps.
	 */
	private void initFilter(int index,
			List<OrderHeaderModel.Filter.FilterInFilter> maps) {
		for (int i = 0; i < maps.size(); i++) {
			if (String.valueOf(maps.get(i).filter_value)
					.equals(entity_id)
					|| (maps.get(i).filter_name + ":" + maps.get(i).filter_value)
							.equals(entity_id)) {
				if (index == 0) {
					tvType.setText(maps.get(i).filter_text);
				} else if (index == 1) {
					tvSynthetism.setText(maps.get(i).filter_text);
				} else {
					tvPrice.setText(maps.get(i).filter_text);
				}
				inFilterMaps.put(index + 1, maps.get(i));
				break;
			}
		}
	}
}
