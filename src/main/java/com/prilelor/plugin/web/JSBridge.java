/*
 * Exposes SDK actions to script in a web view: page JavaScript can call each method marked as a
 * JavaScript interface by its name, and most of them pass straight through to the JyslSDK
 * singleton. The role and payment methods take a JSON string and read known keys, with defaults
 * for absent ones. They fill a DcRoleParam or DcPayParam and hand it to the SDK, while malformed
 * JSON is only logged and nothing is sent. The getters return SDK identifiers to the calling
 * script as strings, and the class keeps no state of its own.
 */
package com.prilelor.plugin.web;

import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.DcRoleParam;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {

	@android.webkit.JavascriptInterface
	public void login() {
		JyslSDK.getInstance().login();
	}

	/**
	 * Unlike login, this skips the SDK call when the configured game id is "256", so script for
	 * that game can call it without starting a login.
	 */
	@android.webkit.JavascriptInterface
	public void lgoin() {

		if (PrileLorConfig.JYSL_GAMEID.equals("256")) {
			// 游戏 256 不经此处登录
		} else {
			JyslSDK.getInstance().login();
		}
	}

	@android.webkit.JavascriptInterface
	public void logout() {
		JyslSDK.getInstance().logout();
	}

	@android.webkit.JavascriptInterface
	public void createrole(String jsObj) {
		try {
			// Missing keys fall back to defaults: roleid "1", rolelevel 1 and every other field
			// empty. For example, '{"roleid":"7","rolelevel":"3"}' gives role 7 at level 3, since
			// optInt also accepts numeric text, while a non-numeric level becomes 0.
			JSONObject JS = new JSONObject(jsObj);
			String serverid = JS.has("serverid") ? JS.optString("serverid") : "";
			String servername = JS.has("servername") ? JS.optString("servername") : "";
			String roleid = JS.has("roleid") ? JS.optString("roleid") : "1";
			String rolename = JS.has("rolename") ? JS.optString("rolename") : "";
			String rolecreatetime = JS.has("rolecreatetime") ? JS.optString("rolecreatetime") : "";
			int rolelevel = JS.has("rolelevel") ? JS.optInt("rolelevel") : 1;


			DcRoleParam dcRoleParam = new DcRoleParam();
			dcRoleParam.setRoleId(roleid);// 角色ID
			dcRoleParam.setRoleName(rolename);// 角色名称
			dcRoleParam.setRoleLevel(rolelevel);// 角色等级
			dcRoleParam.setServerId(serverid);// 服务器ID
			dcRoleParam.setRoleCreateTime(rolecreatetime);// 角色创建时间
			dcRoleParam.setServerName(servername);// 服务器名称


			JyslSDK.getInstance().createRole(dcRoleParam);
		} catch (JSONException e) {
			// Only the JSONObject constructor can throw here, so malformed JSON ends with a debug
			// log and no role is reported to the SDK.
			DcLogUtil.d("createRole出错!");
		}
	}

	@android.webkit.JavascriptInterface
	public void entergame(String jsObj) {
		try {
			// Reads the same keys with the same defaults as createrole; only the SDK call differs.
			JSONObject JS = new JSONObject(jsObj);

			String serverid = JS.has("serverid") ? JS.optString("serverid") : "";
			String servername = JS.has("servername") ? JS.optString("servername") : "";
			String roleid = JS.has("roleid") ? JS.optString("roleid") : "1";
			String rolename = JS.has("rolename") ? JS.optString("rolename") : "";
			String rolecreatetime = JS.has("rolecreatetime") ? JS.optString("rolecreatetime") : "";
			int rolelevel = JS.has("rolelevel") ? JS.optInt("rolelevel") : 1;


			DcRoleParam dcRoleParam = new DcRoleParam();
			dcRoleParam.setRoleId(roleid);// 角色ID
			dcRoleParam.setRoleName(rolename);// 角色名称
			dcRoleParam.setRoleLevel(rolelevel);// 角色等级
			dcRoleParam.setServerId(serverid);// 服务器ID
			dcRoleParam.setRoleCreateTime(rolecreatetime);// 角色创建时间
			dcRoleParam.setServerName(servername);// 服务器名称

			JyslSDK.getInstance().enterGame(dcRoleParam);
		} catch (JSONException e) {
			DcLogUtil.d("enterGame出错!");
		}
	}

	@android.webkit.JavascriptInterface
	public void roleuplevel(String jsObj) {
		try {
			JSONObject JS = new JSONObject(jsObj);
			String serverid = JS.has("serverid") ? JS.optString("serverid") : "";
			String servername = JS.has("servername") ? JS.optString("servername") : "";
			String roleid = JS.has("roleid") ? JS.optString("roleid") : "1";
			String rolename = JS.has("rolename") ? JS.optString("rolename") : "";
			String rolecreatetime = JS.has("rolecreatetime") ? JS.optString("rolecreatetime") : "";
			int rolelevel = JS.has("rolelevel") ? JS.optInt("rolelevel") : 1;
			// fightvalue defaults to 0 and is sent to the SDK as text: 1500 becomes "1500".
			int fightvalue = JS.has("fightvalue") ? JS.optInt("fightvalue") : 0;

			// 示例化角色信息
			DcRoleParam dcRoleParam = new DcRoleParam();
			dcRoleParam.setRoleId(roleid);// 角色ID
			dcRoleParam.setRoleName(rolename);// 角色名称
			dcRoleParam.setRoleLevel(rolelevel);// 角色等级
			dcRoleParam.setServerId(serverid);// 服务器ID
			dcRoleParam.setRoleCreateTime(rolecreatetime);// 角色创建时间
			dcRoleParam.setServerName(servername);// 服务器名称
			dcRoleParam.setRolePower("" + fightvalue);// 角色战力值

			JyslSDK.getInstance().roleUpLevel(dcRoleParam);
		} catch (JSONException e) {
			DcLogUtil.d("roleUpLevel出错!");
		}
	}

	@android.webkit.JavascriptInterface
	public void pay(String jsObj) {
		try {
			JSONObject JS = new JSONObject(jsObj);
			String cpbill = JS.has("cpbill") ? JS.optString("cpbill") : "";
			String productid = JS.has("productid") ? JS.optString("productid") : "";
			String productname = JS.has("productname") ? JS.optString("productname") : "";
			String productdesc = JS.has("productdesc") ? JS.optString("productdesc") : "";
			String serverid = JS.has("serverid") ? JS.optString("serverid") : "";
			String servername = JS.has("servername") ? JS.optString("servername") : "";
			String roleid = JS.has("roleid") ? JS.optString("roleid") : "1";
			String rolename = JS.has("rolename") ? JS.optString("rolename") : "";
			int rolelevel = JS.has("rolelevel") ? JS.optInt("rolelevel") : 1;
			// Unlike the other fields, price uses getDouble, so a price that is present but not
			// numeric throws JSONException and the whole payment is dropped. A missing price
			// defaults to 1.0, and the double is narrowed to float, so 6.0 becomes 6.0f.
			float price = (float) (JS.has("price") ? JS.getDouble("price") : 1.0);
			// The script sends this value under the key "extension", and it is stored as the
			// payment's extension.
			String payextension = JS.has("extension") ? JS.optString("extension") : "";

			// 商品基础信息
			DcPayParam dcPayParam = new DcPayParam();
			dcPayParam.setCpBill(cpbill);// CP订单号
			dcPayParam.setProductId(productid);// 商品ID
			dcPayParam.setProductName(productname);// 商品名称
			dcPayParam.setProductDesc(productdesc);// 商品描述
			// 角色基础信息
			dcPayParam.setServerId(serverid);// 服务器ID
			dcPayParam.setServerName(servername);// 服务器名称
			dcPayParam.setRoleId(roleid);// 角色ID
			dcPayParam.setRoleName(rolename);// 角色名称
			dcPayParam.setRoleLevel(rolelevel);// 角色等级
			dcPayParam.setPrice(price);// 商品价格
			dcPayParam.setExtension(payextension);// 扩展参数

			JyslSDK.getInstance().pay(dcPayParam);
		} catch (JSONException e) {
			DcLogUtil.d("支付订单出错!");
		}

	}

	@android.webkit.JavascriptInterface
	public void showlogo(String Splashname) {

	}

	@android.webkit.JavascriptInterface
	public void opencustomerservicecenter() {

	}

	@android.webkit.JavascriptInterface
	public String getgamekey() {
		// Each getter returns whatever the SDK reports, handed to the calling script as a string.
		return JyslSDK.getInstance().getGameKey();

	}

	@android.webkit.JavascriptInterface
	public String getchannelid() {
		return JyslSDK.getInstance().getChannelId();
	}

	@android.webkit.JavascriptInterface
	public String getgameid() {
		return JyslSDK.getInstance().getGameId();
	}

	@android.webkit.JavascriptInterface
	public String getpkg() {
		return JyslSDK.getInstance().getGamePkg();
	}

	@android.webkit.JavascriptInterface
	public String getsdkpartnerid() {
		return JyslSDK.getInstance().getSdkPartnerid();
	}

	@android.webkit.JavascriptInterface
	public void beQuit() {
		DcLogUtil.d("账号被顶!");
		// Logs the event, then makes the same SDK logout call as logout.
		JyslSDK.getInstance().logout();

	}

	@android.webkit.JavascriptInterface
	public void loadingFinish() {
		DcLogUtil.d("上报到达创角页面!");
		JyslSDK.getInstance().arriveRole();

	}

	/**
	 * Has no JavascriptInterface annotation, so page script cannot reach it; only Java code can
	 * call it.
	 */
	public void onJsFunctionCalled(String tag) {
	}

	@android.webkit.JavascriptInterface
	public void clickentergamebutton() {

	}

	@android.webkit.JavascriptInterface
	public void checkupdatestart() {
	}

	@android.webkit.JavascriptInterface
	public void checkupdatefinish() {
	}

	@android.webkit.JavascriptInterface
	public void logAction(String jsObj) {
		DcLogUtil.d(": " + jsObj);
		// The raw JSON text goes to the SDK without being parsed, after it is written to the debug
		// log.
		JyslSDK.getInstance().logAction(jsObj);
	}

	@android.webkit.JavascriptInterface
	public void openIdCheck() {
		DcLogUtil.d("system  openIdCheck");
		JyslSDK.getInstance().openIdCheck();
	}

	@android.webkit.JavascriptInterface
	public void getCertificationInfo() {
		JyslSDK.getInstance().getCertificationInfo();
	}

	@android.webkit.JavascriptInterface
	public void openThirdChannel(String jsObj) {


		DcLogUtil.d("system openThirdChannel=" + jsObj);

		JSONObject JS;
		try {
			JS = new JSONObject(jsObj);
			// method and params are read as plain strings, and a missing key becomes an empty
			// string. If params is a JSON object, optString passes its JSON text.
			String method = JS.has("method") ? JS.optString("method") : "";
			String params = JS.has("params") ? JS.optString("params") : "";
			JyslSDK.getInstance().operatChannelPluginMethod(method, params);
		} catch (JSONException e) {
			DcLogUtil.d("调起第三方出错!");
		}

	}


}
