/*
 * Persists app state in SharedPreferences. Each stored object is Java-serialized, Base64-encoded
 * and saved as a string in a preferences file whose name and key are both the MD5 of a class
 * simple name. Static fields cache what was loaded so later getters skip the disk. Only the
 * shopping cart re-reads on every call, because its file name includes the current default shop.
 * The clear methods erase the whole file and reset the cache. Simple String or Boolean settings go
 * through storageParam and the load*Param readers.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.model.AreaModel;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefController {

	/**
	 * In-memory copies of the stored objects. A null here means "not loaded yet" or "nothing
	 * stored", and those getters retry the disk.
	 */
	static LoginUserModel account;
	static List<OrderListModel.Order> orders;
	static List<OrderListModel.Order> shoppings;
	static AreaModel area;

	/**
	 * Updates the cache before writing, so getAccount returns the new value even if serialization
	 * fails and only logs.
	 */
	public static void storageAccount(LoginUserModel account) {
		String key = Utils.MD5(LoginUserModel.class.getSimpleName());
		PrefController.account = account;
		storageObject(account, key, key);
	}

	/**
	 * A null result means no account was ever stored or it was cleared. ProfileFragment treats
	 * that as logged out.
	 */
	public static LoginUserModel getAccount() {
		if (account == null) {
			String key = Utils.MD5(LoginUserModel.class.getSimpleName());
			account = (LoginUserModel) loadObject(key, key);
		}
		return account;
	}
	
	public static void storageOrderCar(List<OrderListModel.Order> orders) {
		String key = Utils.MD5(OrderListModel.Order.class.getSimpleName());
		PrefController.orders = orders;
		storageObject((Serializable) orders, key, key);
	}

	/**
	 * Never returns null. When nothing is stored, an empty list is created, cached and saved.
	 */
	public static List<OrderListModel.Order> getOrderCar() {
		if (orders == null) {
			String key = Utils.MD5(OrderListModel.Order.class.getSimpleName());
			orders = (List<OrderListModel.Order>) loadObject(key, key);
			if (orders == null) {
				orders = new ArrayList<OrderListModel.Order>();
				storageOrderCar(orders);
			}
		}
		return orders;
	}
	
	public static void storageShoppingCar(List<OrderListModel.Order> shoppings) {
		// The file name includes the default shop, so each shop has its own cart. For shop_id 12
		// the name is the MD5 of "Ordershopping12". getArea() and its default area must be
		// non-null before this runs.
		String key = Utils.MD5(OrderListModel.Order.class.getSimpleName() + "shopping"
				+PrefController.getArea().getDefaultArea().shop_id);
		PrefController.shoppings = shoppings;
		storageObject((Serializable) shoppings, key, key);
	}

	/**
	 * Unlike the other getters, this one reloads on every call, so after the default area changes
	 * it returns the cart of the new shop. A missing cart is created empty and saved.
	 */
	public static List<OrderListModel.Order> getShoppingCar() {
		String key = Utils.MD5(OrderListModel.Order.class.getSimpleName() + "shopping"
				+PrefController.getArea().getDefaultArea().shop_id);
		shoppings = (List<OrderListModel.Order>) loadObject(key, key);
		if (shoppings == null) {
			shoppings = new ArrayList<OrderListModel.Order>();
			storageShoppingCar(shoppings);
		}
		return shoppings;
	}

	public static void storageArea(AreaModel area) {
		String key = Utils.MD5(AreaModel.class.getSimpleName());
		PrefController.area = area;
		storageObject(area, key, key);
	}

	public static AreaModel getArea() {
		if (area == null) {
			String key = Utils.MD5(AreaModel.class.getSimpleName());
			area = (AreaModel) loadObject(key, key);
		}
		return area;
	}
	/** 清除数据 **/
	public static boolean clearAccount() {
		// clear() removes every key in this preferences file. commit() writes it synchronously and
		// returns whether the write succeeded.
		SharedPreferences spf = PrefController.sharedPref(Utils
                .MD5(LoginUserModel.class.getSimpleName()));
		account = null;
		return spf.edit().clear().commit();
	}
	public static boolean clearOrderCar() {
		SharedPreferences spf = PrefController.sharedPref(Utils
				.MD5(OrderListModel.Order.class.getSimpleName()));
		orders = null;
		return spf.edit().clear().commit();
	}
	public static boolean clearShoppingCar() {
		SharedPreferences spf = PrefController.sharedPref(Utils
				.MD5(OrderListModel.Order.class.getSimpleName() + "shopping"
						+PrefController.getArea().getDefaultArea().shop_id));
		// The cached list is emptied in place instead of set to null, so callers holding it see an
		// empty cart.
		if (shoppings != null) {
			shoppings.clear();
		}
		return spf.edit().clear().commit();
	}

	public static boolean clearArea() {
		SharedPreferences spf = PrefController.sharedPref(Utils
				.MD5(AreaModel.class.getSimpleName()));
		area = null;
		return spf.edit().clear().commit();
	}

	/**
	 * The name is the preferences file name. MODE_PRIVATE limits it to this app.
	 */
	public static SharedPreferences sharedPref(String name) {
		SharedPreferences preferences = BeautyApplication.getBeautyContext()
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		return preferences;
	}

	/** 对象操作 **/
	private static <T extends Serializable> void storageObject(T model,
			String SharedName, String SharedKey) {
		// The model and everything it references must be Serializable; otherwise the IOException
		// is logged and nothing is written. commit() makes the write synchronous.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(model);
			String dataString = Base64.encodeToString(bos.toByteArray(),
					Base64.DEFAULT);
			sharedPref(SharedName).edit().putString(SharedKey, dataString)
					.commit();
		} catch (IOException e) {
			Log.e("Prefernce", e.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T loadObject(String SharedName,
			String SharedKey) {
		// Returns null when the key is missing or when decoding or deserialization throws, for
		// example if the stored class no longer matches. The caller's cast picks the type.
		try {
			SharedPreferences prefs = sharedPref(SharedName);
			if (prefs != null) {
				String content = prefs.getString(SharedKey, null);
				if (content != null) {
					byte[] objBytes = Base64.decode(
							prefs.getString(SharedKey, null), Base64.DEFAULT);
					ByteArrayInputStream bi = new ByteArrayInputStream(objBytes);
					ObjectInputStream si = new ObjectInputStream(bi);
					return (T) si.readObject();
				}
			}
		} catch (Exception e) {
			Log.e("Prefernce", e.toString());
		}
		return null;
	}

	/** 基本数据类型操作 **/
	public static void storageParam(String name, String key, Object param) {
		// Only String and Boolean values are written; any other type leaves the file unchanged.
		SharedPreferences sharedPreferences = sharedPref(name);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (param instanceof String)
			editor.putString(key, (String) param);
		else if (param instanceof Boolean)
			editor.putBoolean(key, (Boolean) param);
		editor.commit();
	}

	/**
	 * Returns "" for a missing key, which callers such as ProfileFragment treat as empty.
	 */
	public static String loadParam(String name, String key) {
		SharedPreferences sharedPreferences = sharedPref(name);
		return sharedPreferences != null ? sharedPreferences.getString(key, "")
				: "";
	}

	public static int loadIntParam(String name, String key) {
		SharedPreferences sharedPreferences = sharedPref(name);
		return sharedPreferences != null ? sharedPreferences.getInt(key, 0) : 0;
	}

	public static Boolean loadBooleanParam(String name, String key) {
		// storageParam writes a Boolean as a boolean entry, which getString cannot read.
		SharedPreferences sharedPreferences = sharedPref(name);
		if (sharedPreferences != null && sharedPreferences.getAll().get(key) instanceof Boolean)
			return sharedPreferences.getBoolean(key, false);
		// If the value was not stored as a boolean, it is read as a string: "true" in any letter
		// case gives true, and anything else, including "", gives false.
		String booleanString = loadParam(name, key);
		if (TextUtils.isEmpty(booleanString))
			return false;
		return Boolean.valueOf(booleanString);
	}

	/** 读取 JSON 参数 **/
	public static JSONObject loadParams(String name) {
		// Every JSON block lives in the fixed file "params", with name used as the key. A missing
		// key yields "", which JSONObject rejects, so the method returns null.
		SharedPreferences sharedPreferences = sharedPref("params");
		if (sharedPreferences != null) {
			String content = sharedPreferences.getString(name, "");
			try {
				return new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
