/*
 * Keeps user, location and app settings in one static SharedPreferences, with a getter and setter
 * per key plus a few flag checks. Every method uses sp directly, so sp must be assigned before any
 * call. Each setter calls commit, so the write happens synchronously on the calling thread. All
 * values are strings, and missing keys fall back to "0", "" or null depending on the getter.
 * setUserInfo writes a LoginResult in bulk keyed by its field names, so a field is read back by a
 * getter here only when its name equals that getter's key string.
 */
package com.cylavan.banma.utils;

import android.content.SharedPreferences;

import com.cylavan.banma.entity.LoginResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class SPF {

	/**
	 * Public and assigned outside this class; it must be set before any getter or setter runs.
	 */
	public static SharedPreferences sp;

	public static final String KEY_USERID= "userid";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_HEADPORTRAIT = "headportrait";
	public static final String KEY_REALNAME = "realname";
	public static final String KEY_BINDPHONE = "bindphone";
	public static final String KEY_IDCARD = "idcard";
	public static final String KEY_DRIVERLISCENSE = "driverlicense";
	public static final String KEY_REALNAMECERTIFICATION = "realnamecertification";
	public static final String KEY_BALANCE = "balance";
	
	public static final String KEY_RAISEBALANCE= "raisebalance";
	public static final String KEY_CARDBALANCE = "cardbalance";
	public static final String KEY_REGISTRIONTIME = "registriontime";
	public static final String KEY_LASTLOGINTIME = "lastlogintime";
	public static final String KEY_BALANCE2 = "balance2";
	public static final String KEY_USERSTATE = "userstate";
	
	public static final String KEY_VERSION = "version";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	
	private static final String KEY_ISRAISEUSER = "israiseuser";
	
	private static final String KEY_PORTRAITPATH = "headportraitpath";
	
	private static final String KEY_CURRENT_ADDRESS = "currentaddress";
	
	private static final String KEY_CURRENT_CITY = "city";
	
	/**
	 * Returns "0" when no user id is stored, the same default isLogin checks against.
	 */
	public static String getUserId() {
		return sp.getString(KEY_USERID, "0");
	}

	public static void setUserId(String userid) {
		sp.edit().putString(KEY_USERID, userid).commit();
	}

	// 用户是否登录成功
	public static boolean isLogin() {
		// Logged in means the stored id is longer than one character, so the default "0" and any
		// one-character id count as logged out: "7" gives false, "17" true.
		if (sp.getString(KEY_USERID, "0").length() > 1) {
			return true;
		}
		return false;
	}
	
	//判断用户是否为营运车主
	public static boolean isJoin() {
		// Only the exact string "1" counts; any other stored value or none gives false.
		if (sp.getString(KEY_ISRAISEUSER, "0").equals("1")) {
			return true;
		}
		return false;
	}
	
	// 用户是否完成实名验证
	public static boolean isAuthentication() {
		// Any non-empty stored id card counts as verified; its content is not checked.
		if (sp.getString(KEY_IDCARD, "").length()>0) {
			return true;
		}
		return false;
	}
	
	//判断用户是否为VIP
	public static boolean isVIP() {
		// As in isJoin, only the exact string "1" in the user state counts.
		if (sp.getString(KEY_USERSTATE, "0").equals("1")) {
			return true;
		}
		return false;
	}
	
	public static void setLongitude(String longitude) {
		sp.edit().putString(KEY_LONGITUDE, longitude).commit();
	}
	
	public static void setLatitude(String latitude) {
		sp.edit().putString(KEY_LATITUDE, latitude).commit();
	}
	
	public static String getHeadPortraitPath() {
		return sp.getString(KEY_PORTRAITPATH, "");
	}
	
	public static void setHeadPortraitPath(String path) {
		sp.edit().putString(KEY_PORTRAITPATH, path).commit();
	}
	
	/**
	 * Coordinates are stored and returned as strings, with "0" when none was saved.
	 */
	public static String getLatitude() {
		return sp.getString(KEY_LATITUDE, "0");
	}
	
	public static String getLongitude() {
		return sp.getString(KEY_LONGITUDE, "0");
	}
	
	public static String getNickname() {
		return sp.getString(KEY_NICKNAME, "");
	}
	
	public static void setNickname(String nickname) {
		sp.edit().putString(KEY_NICKNAME, nickname).commit();
	}
	
	public static String getHeadportrait() {
		return sp.getString(KEY_HEADPORTRAIT, "");
	}
	
	public static void setHeadportrait(String headportrait) {
		sp.edit().putString(KEY_HEADPORTRAIT, headportrait).commit();
	}
	
	public static String getRealname() {
		return sp.getString(KEY_REALNAME, "");
	}
	
	public static void setRealname(String realname) {
		sp.edit().putString(KEY_REALNAME, realname).commit();
	}
	
	public static String getBindphone() {
		return sp.getString(KEY_BINDPHONE, "");
	}
	
	public static void setBindphone(String bindphone) {
		sp.edit().putString(KEY_BINDPHONE, bindphone).commit();
	}
	
	public static String getIdcard() {
		return sp.getString(KEY_IDCARD, "");
	}
	
	public static void setIdcard(String idcard) {
		sp.edit().putString(KEY_IDCARD, idcard).commit();
	}
	
	public static String getDriverlicense() {
		return sp.getString(KEY_DRIVERLISCENSE, "");
	}
	
	public static void setDriverlicense(String driverlicense) {
		sp.edit().putString(KEY_DRIVERLISCENSE, driverlicense).commit();
	}
	
	public static String getRealnamecertification() {
		return sp.getString(KEY_REALNAMECERTIFICATION, "");
	}
	
	public static void setRealnamecertification(String realnamecertification) {
		sp.edit().putString(KEY_REALNAMECERTIFICATION, realnamecertification).commit();
	}
	
	public static String getBalance() {
		return sp.getString(KEY_BALANCE, "");
	}
	
	public static void setBalance(String balance) {
		sp.edit().putString(KEY_BALANCE, balance).commit();
	}
	
	public static String getBalance2() {
		return sp.getString(KEY_BALANCE2, "");
	}
	
	public static void setBalance2(String balance) {
		sp.edit().putString(KEY_BALANCE2, balance).commit();
	}
	
	/**
	 * Unlike getBalance and getBalance2, this and getCardBalance default to "0" instead of an
	 * empty string.
	 */
	public static String getRaisebalance() {
		return sp.getString(KEY_RAISEBALANCE, "0");
	}
	
	public static void setRaisebalance(String raisebalance) {
		sp.edit().putString(KEY_RAISEBALANCE, raisebalance).commit();
	}
	
	public static String getCardBalance() {
		return sp.getString(KEY_CARDBALANCE, "0");
	}
	
	public static void setCardBalance(String cardbalance) {
		sp.edit().putString(KEY_CARDBALANCE, cardbalance).commit();
	}
	
	public static String getRegistriontime() {
		return sp.getString(KEY_REGISTRIONTIME, "");
	}
	
	public static void setRegistriontime(String registriontime) {
		sp.edit().putString(KEY_REGISTRIONTIME, registriontime).commit();
	}
	
	public static String getLastlogintime() {
		return sp.getString(KEY_LASTLOGINTIME, "");
	}
	
	public static void setLastlogintime(String lastlogintime) {
		sp.edit().putString(KEY_LASTLOGINTIME, lastlogintime).commit();
	}
	
	public static void setUserstate(String userstate) {
		sp.edit().putString(KEY_USERSTATE, userstate).commit();
	}
	
	public static void setIsraiseuser(String israiseuser) {
		sp.edit().putString(KEY_ISRAISEUSER, israiseuser).commit();
	}
	
	public static String getCurrentVersion(){
		return sp.getString(KEY_VERSION, "");
	}
	
	public static void setCurrentVersion(String version) {
		sp.edit().putString(KEY_VERSION, version).commit();
	}
	
	// stores every private field of the login result via its getter, keyed by field name
	public static void setUserInfo(LoginResult userinfo) {
		Class cl = userinfo.getClass();
		Field[] fields = cl.getDeclaredFields();  
		    for(Field f : fields){
		    	// The modifier string must be exactly "private", so private static or private
		    	// final fields are skipped, as are fields that are not private.
		    	if(Modifier.toString(f.getModifiers()).equals("private")){
		    		try {
						// Each getter is found as "get" plus capitalize of the field name. A field
						// without such a public getter throws, is logged, and skipped, while the
						// other fields are still stored.
						Method method = cl.getMethod("get"+JsonParserUtils.capitalize(f.getName()));
						// The getter's result is cast to String, so a getter returning another
						// type throws ClassCastException, which the catch below also logs before
						// moving on; each field gets its own commit.
						sp.edit().putString(f.getName(), (String)method.invoke(userinfo)).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
		    }  
			
	}
	
	public static void setCurrentAddress(String address) {
		sp.edit().putString(KEY_CURRENT_ADDRESS, address).commit();
	}
	
	public static String getCurrentAddress() {
		// Returns null, not an empty string, when no address was stored, so callers have to handle
		// null.
		return sp.getString(KEY_CURRENT_ADDRESS, null);
	}
	
	public static void setCurrentCity(String city) {
		sp.edit().putString(KEY_CURRENT_CITY, city).commit();
	}
	
	public static String getCurrentCity() {
		// Like getCurrentAddress, returns null when no city was stored.
		return sp.getString(KEY_CURRENT_CITY, null);
	}
	
}
