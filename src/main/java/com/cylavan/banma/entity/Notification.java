/*
 * A serializable record of one message centre entry, with text for the date, title, time and
 * content and two image urls. AdapterForNotificationList reads every field; the loader does
 * nothing for a null or empty url.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

/**
 * One entry of the message centre; the icon and avatar are image urls, empty for none.
 */
public class Notification implements Serializable {
	/**
	 * A fixed id keeps serialized entries readable after the class gains or loses members.
	 */
	private static final long serialVersionUID = 1L;

	private String notificationDate;
	private String notificationTitle;
	private String notificationTime;
	private String notificationContent;
	/**
	 * Passed to the row's icon view; null or empty leaves it without a picture.
	 */
	private String notificationIcon;
	/**
	 * Passed to the row's iv_touxiang view; null or empty leaves it without a picture.
	 */
	private String notificationTouX;

	public String getNotificationDate() {
		return notificationDate;
	}

	public void setNotificationDate(String notificationDate) {
		this.notificationDate = notificationDate;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(String notificationTime) {
		this.notificationTime = notificationTime;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}

	public String getNotificationIcon() {
		return notificationIcon;
	}

	public void setNotificationIcon(String notificationIcon) {
		this.notificationIcon = notificationIcon;
	}

	public String getNotificationTouX() {
		return notificationTouX;
	}

	public void setNotificationTouX(String notificationTouX) {
		this.notificationTouX = notificationTouX;
	}
}
