/*
 * Holds three public string constants used as payment configuration values.
 */
package com.cylavan.banma.wxapi;

public class WeiChatConfig {
	//API Key
	public static final String API_KEY = "YOUR_API_KEY";
	//商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	//appID
	public static final String App_ID = "YOUR_APP_ID";

}
