/*
 * Shows a notification list filled with five identical placeholder entries, each stamped with the
 * current date, weekday and time. onCreate finds the list view through init, works out the weekday
 * name with StringDate, formats the date and clock time, builds the entries and binds them to an
 * AdapterForNotificationList.
 */
package com.cylavan.banma.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForNotificationList;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.Notification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NotificationCentreActivity extends BaseActivity{
	private ListView lis_notification;
	private AdapterForNotificationList adapter;
	private List<Notification> notifications;
	private Notification notification;
	private String mWeekday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_notificationcentre, 1);
		
		setHeaderBar("消息中心");
		
		// 初始化数据
		init();
		
        // StringDate must run before the loop, because each entry's time text is mWeekday followed by
        // the clock time, for example "星期一14:05:09".
        StringDate();
        // The date comes out as year, month and day with Chinese unit characters, and the time as
        // 24-hour hours, minutes and seconds.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");   
        SimpleDateFormat formatterTime = new SimpleDateFormat ("HH:mm:ss");   
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);    
        String time = formatterTime.format(curDate);  
        
		notifications = new ArrayList<Notification>();
		// Each pass creates a new Notification, so the five items are separate objects with the
		// same content.
		for (int i = 0; i < 5; i++) {
			notification = new Notification();
			notification.setNotificationDate(date);
			notification.setNotificationTitle("消息通知");
			notification.setNotificationTime(mWeekday+time);
			notification.setNotificationContent("恭喜您成功注册电斑马，欢迎您骑行！");
			notification.setNotificationIcon("");
			notification.setNotificationTouX("");
			notifications.add(notification);
		}
		
		// lis_notification is set by init above; setting the adapter before that would throw.
		adapter = new AdapterForNotificationList(mContext, notifications);
		lis_notification.setAdapter(adapter);
	}
	
	/**
	 * 获取周各几中文
	 * */
	public void StringDate() {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; it is read in GMT+8,
        // turned into a string, then replaced by its Chinese name, so 4 becomes 星期三.
        final Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mWeekday = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if("1".equals(mWeekday)){
            mWeekday ="星期天";
        }else if("2".equals(mWeekday)){
            mWeekday ="星期一";
        }else if("3".equals(mWeekday)){
            mWeekday ="星期二";
        }else if("4".equals(mWeekday)){
            mWeekday ="星期三";
        }else if("5".equals(mWeekday)){
            mWeekday ="星期四";
        }else if("6".equals(mWeekday)){
            mWeekday ="星期五";
        }else if("7".equals(mWeekday)){
            mWeekday ="星期六";
        }
	}

	// 初始化数据
	public void init() {
		lis_notification = (ListView) findViewById(R.id.lis_notification);
	}
}
