package com.cylavan.banma.net;

/**
 * Request settings that HttpUtils_2 reads again on every post.
 */
public class NetConst {

	/** The server every request goes to: a setting, this machine unless set otherwise. */
	public static String SERVER = System.getProperty("banma.server", "http://127.0.0.1:8080/");

	/** This device's id, sent as EquipmentID; BaseApplication fills it. */
	public static String IMEI = "";
}
