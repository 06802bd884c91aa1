/*
 * Lists the user's messages for the module type given in the starting intent. Unread and read
 * messages come from two chained requests into one shared list that the adapter draws. Unread
 * entries are added first with isread false and read ones after with isread true. Swiping a row
 * reveals a delete action, and the entry is removed only after the server agrees. Tapping a row
 * marks an unread message as read on the server and opens MessageWapActivity with its title and
 * url; onResume redraws the list when such a mark succeeded.
 */
package com.cylavan.banma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.BaseListAdapter;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.entity.MessageInfo;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.view.ProgressDialog;
import com.cylavan.banma.view.SwipeLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

	private ListView lv_message;
	/**
	 * Endpoint names handed to AsyncHttpClient, one for each kind of request this screen sends.
	 */
	private String URL_UNREADMESSAGE = "GetNoReadMessages";
	private String URL_READEDMESSAGE = "GetReadedMessages";
	private String URL_SETMESSAGEREAD = "UserReadMessage";
	private String URL_DELETEMESSAGE = "UserRemoveMessage";
	/**
	 * Filled by both fetch callbacks and handed to the adapter, so list positions match adapter
	 * positions.
	 */
	private ArrayList<MessageInfo> messageList;
	private MessageAdapter messageAdapter;
	private String ModuleType;
	private ProgressDialog pro;
	private Gson gson = new Gson();
	private boolean clickItem = false;
	/**
	 * Raised by a successful read mark and consumed in onResume.
	 */
	protected boolean itemClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.message, 3);
		setHeaderBar("消息");
		initView();
		initData();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is redrawn only when a message was marked read while another screen was in
		// front; the flag is reset in either case.
		if (itemClick) {
			messageAdapter.notifyDataSetChanged();
		}
		itemClick = false;
	}

	/**
	 * 找到各个控件
	 */
	private void initView() {
		showRetryView(false);
		lv_message = (ListView) findViewById(R.id.lv_message);
		pro = new ProgressDialog(mContext);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Every list request sends this value as its ModuleType parameter.
		ModuleType = getIntent().getStringExtra("ModuleType");
		messageList = new ArrayList<MessageInfo>();
		messageAdapter = new MessageAdapter(this, messageList);
		lv_message.setAdapter(messageAdapter);
		lv_message.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 开始触摸滚动时关闭所有已展开的条目
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					messageAdapter.closeAll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Loading starts only after the adapter is attached, so the callbacks can notify it.
		getUnMessage();
	}

	@Override
	protected void onRefreshButtonClick() {
		getUnMessage();
	}

	/**
	 * 获取未读消息
	 */
	private void getUnMessage() {
		// The dialog is dismissed only in the first callback, so it covers just the unread
		// request.
		pro.setMessage("正在获取信息，请稍后...");
		pro.setCanceledOnTouchOutside(false);
		pro.show();
		// The list is cleared before the request so a retry or refresh rebuilds it from scratch
		// instead of appending duplicates; the adapter is told at once.
		messageList.clear();
		messageAdapter.notifyDataSetChanged();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ModuleType", ModuleType);
		new AsyncHttpClient(URL_UNREADMESSAGE, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				// It is dismissed before the result is checked, so a null response also hides it.
				pro.dismiss();
				if (result != null) {
					try {
						// A state other than success adds nothing but still moves on to the read
						// request; if parsing throws partway, the entries already added stay in
						// the list.
						if (result.getString("state").equals("success")) {
							showRetryView(false);
							JSONObject jo = result.getJSONObject("content");
							JSONArray list = jo.getJSONArray("messages");
							for (int i = 0; i < list.length(); i++) {
								// Each array element is turned back into JSON text and mapped by
								// Gson onto a MessageInfo.
								MessageInfo info = gson.fromJson(list.get(i).toString(), MessageInfo.class);
								// The read flag comes from which request returned the message, not
								// from the payload.
								info.isread = false;
								messageList.add(info);
							}
						}
					} catch (Exception e) {

					}
					// The read request is chained only after a non-null response, so read entries
					// always follow unread ones. With 2 unread and 3 read, positions 0–1 are
					// unread and 2–4 are read.
					getReadedMessage();
				} else {
					showRetryView(true);
				}
			}
		}).execute(new Map[] { params });
	}

	/**
	 * 获取已读消息
	 */
	private void getReadedMessage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ModuleType", ModuleType);
		new AsyncHttpClient(URL_READEDMESSAGE, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				if (result != null) {
					try {
						if (result.getString("state").equals("success")) {
							showRetryView(false);
							JSONObject jo = result.getJSONObject("content");
							JSONArray list = jo.getJSONArray("messages");
							for (int i = 0; i < list.length(); i++) {
								MessageInfo info = gson.fromJson(list.get(i).toString(), MessageInfo.class);
								info.isread = true;
								messageList.add(info);
							}
						}
					} catch (Exception e) {

					}
					// The adapter is refreshed here once both parts are in the list.
					messageAdapter.update(messageList);
				} else {
					// A null response here leaves the unread entries already added while the retry
					// view shows.
					showRetryView(true);
				}
			}
		}).execute(new Map[] { params });
	}

	/**
	 * 删除消息
	 */
	private void deleteMessage(final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The message is taken before the request, so position must be valid in the list at call
		// time.
		final MessageInfo message = messageList.get(position);
		params.put("MessageID", message.id);
		new AsyncHttpClient(URL_DELETEMESSAGE, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				if (result != null) {
					try {
						if (result.getString("state").equals("success")) {
							// On both success and failure the server's own message text is shown.
							toast(result.getString("message"));
							// The entry is removed only after the server reports success; it is
							// found by itself, as other deletes or a refresh may have moved it.
							messageList.remove(message);
							messageAdapter.update(messageList);
						} else {
							toast(result.getString("message"));
						}
					} catch (Exception e) {

					}
				} else {
					// A null response leaves the list unchanged and shows the retry view.
					showRetryView(true);
				}
			}
		}).execute(new Map[] { params });
	}

	/**
	 * 将消息标记为已读
	 * 
	 * @param position 消息在列表中的位置
	 */
	protected void setMessageRead(final int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		final MessageInfo message = messageList.get(position);
		map.put("MessageID", message.id);
		new AsyncHttpClient(URL_SETMESSAGEREAD, new AsyncHttpClient.PostRunnable() {

			@Override
			public void run(JSONObject result) {
				if (result == null) {
					return;
				}
				try {
					if (result.getString("state").equals("success")) {
						itemClick = true;
						// This changes the same MessageInfo object held in the list, so later
						// shifts in position do not matter.
						message.isread = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute(new Map[] { map });
	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {

	}

	/**
	 * 适配器
	 */
	class MessageAdapter extends BaseListAdapter<MessageInfo> {
		/**
		 * Rows that are fully open: added in onOpen and removed in onClose.
		 */
		private ArrayList<SwipeLayout> mOpenItems = new ArrayList<SwipeLayout>();

		public MessageAdapter(Context context, List<MessageInfo> values) {
			super(context, values);

		}

		/**
		 * Asks each recorded row to close; rows leave mOpenItems through the onClose callback, not
		 * here.
		 */
		public void closeAll() {
			for (SwipeLayout item : mOpenItems) {
				item.close(true);
			}
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder holder;
			// A new row is inflated and its child views are looked up once and cached in the tag;
			// recycled rows reuse the cached holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_message_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_message_time);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_message_state);
				holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The root of message_item is used as a SwipeLayout. The listener is set again on
			// every bind because rows are recycled across positions.
			final SwipeLayout layout = (SwipeLayout) convertView;
			layout.setOnDragStateChangeListener(new SwipeLayout.OnDragStateChangeListener() {

				@Override
				public void onStartOpen(SwipeLayout layout) {
					// Opening one row first closes every other open row.
					closeAll();
				}

				@Override
				public void onStartClose(SwipeLayout layout) {

				}

				@Override
				public void onOpen(SwipeLayout layout) {
					mOpenItems.add(layout);
				}

				@Override
				public void onDragging() {

				}

				@Override
				public void onClose(SwipeLayout layout) {
					mOpenItems.remove(layout);
				}
			});
			// mValues is the adapter's list from BaseListAdapter.
			holder.tv_title.setText(mValues.get(position).messagetitle);
			holder.tv_time.setText(mValues.get(position).releasetime);
			holder.tv_from.setText("From:" + mValues.get(position).messagetypemsg);
			holder.ll_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					messageAdapter.closeAll();
					// Only unread messages send a read request; the page opens whatever the
					// outcome.
					if (!messageList.get(position).isread) {
						setMessageRead(position);
					}
					Intent mIntent = new Intent();
					mIntent.putExtra("title", messageList.get(position).messagetitle);
					mIntent.putExtra("url", messageList.get(position).messageurl);
					mIntent.setClass(MessageActivity.this, MessageWapActivity.class);
					startActivityForAnima(mIntent);
				}
			});
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The row is closed at once, before the delete request; position is the one
					// captured when the row was bound.
					layout.close(true);
					Log.i("dev", "MessageID:" + messageList.get(position).id + "UID:" + SPF.getUserId());
					deleteMessage(position);
				}
			});
			// Both branches set visibility and all three colours because a recycled row would
			// otherwise keep the previous message's style.
			if (mValues.get(position).isread) {
				holder.tv_state.setVisibility(View.GONE);
				holder.tv_from.setTextColor(getResources().getColor(R.color.gray_ae));
				holder.tv_title.setTextColor(getResources().getColor(R.color.gray_ae));
				holder.tv_time.setTextColor(getResources().getColor(R.color.gray_ae));
			} else {
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_from.setTextColor(getResources().getColor(R.color.black));
				holder.tv_title.setTextColor(getResources().getColor(R.color.black));
				holder.tv_time.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;

		}

		/**
		 * Caches a row's child views so getItemView avoids repeated findViewById calls.
		 */
		class ViewHolder {
			TextView tv_title;
			TextView tv_time;
			TextView tv_state;
			TextView tv_from;
			TextView tv_delete;
			LinearLayout ll_content;
		}
	}
}
