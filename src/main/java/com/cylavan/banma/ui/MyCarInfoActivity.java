/*
 * Shows the user's raised vehicle: its name, a picture pager with dot indicators, and a paged list
 * of comments. getData checks the network and requests a page from "RaiseMyVehicle". parseResult
 * fills in the name and pictures and passes the comments to setCommentsData, which appends them to
 * list. onScroll asks for further pages while isLoading is false, and refresh starts again from
 * page 1. changePosition keeps exactly one dot marked as selected, using currentImg.
 */
package com.cylavan.banma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.R;
import com.cylavan.banma.adapter.AdapterForCommentList;
import com.cylavan.banma.adapter.PicPagerAdapter;
import com.cylavan.banma.base.BaseActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.StringUtils;
import com.cylavan.banma.view.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的爱车
 * 查询
 * 
 */
public class MyCarInfoActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private ViewPager vp_car_picture;// 展示车辆图片

	/**
	 * The dot currently drawn as selected. changePosition resets it before it marks the new one.
	 */
	private ImageView currentImg;// 当前图片下表示
	private ViewGroup ll_pd_imgswitch;// 显示图片下标的容器

	private LinearLayout rootview;// 页面内容布局
	private ListView comment_listview;// 评价列表
	private TextView tv_nocomment;// 没有评论时提示

	private PicPagerAdapter picAdapter;
	private Gson gson = new Gson();
	/**
	 * Holds the comments of every page loaded so far. The adapter is built around this same list.
	 */
	private ArrayList<Comments> list = new ArrayList<Comments>();

	private int pageNum = 1;
	private boolean isLoading = false;// 是否加载数据

	private static final String MyCarurl = "RaiseMyVehicle";
	private TextView tv_myRaiseCarName;
	private ProgressDialog dialog;

	private TextView tv_err_message_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_car_info, 1);
		setHeaderBar("我的爱车");
		initViews();
		getData();
		registerListeners();
	}

	private void initViews() {
		vp_car_picture = (ViewPager) findViewById(R.id.vp_car_picture);
		ll_pd_imgswitch = (ViewGroup) findViewById(R.id.ll_pd_imgswitch);
		comment_listview = (ListView) findViewById(R.id.common_listview);
		rootview = (LinearLayout) findViewById(R.id.root_view);
		tv_nocomment = (TextView) findViewById(R.id.tv_message_tips);
		tv_err_message_tips = (TextView) findViewById(R.id.err_message_tips);
		tv_myRaiseCarName = (TextView) findViewById(R.id.my_raise_car_name);
		// The content stays hidden until the first successful answer.
		rootview.setVisibility(View.GONE);
		showRetryView(false);
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		comment_listview.setOnScrollListener(this);
	}

	/**
	 * 改变按钮
	 * 
	 * @param position
	 */
	protected void changePosition(int position) {
		// The previous dot is reset first, so only one dot appears selected.
		if (currentImg != null) {
			currentImg.setImageResource(R.drawable.image_switcher_btn);
		}
		// getChildAt returns null for a position past the last dot, and the check below then skips
		// it.
		currentImg = (ImageView) ll_pd_imgswitch.getChildAt(position);
		if (currentImg != null) {
			currentImg.setImageResource(R.drawable.image_switcher_btn_selected);
		}
	}

	/**
	 * 初始化显示的小图片的数量
	 * 
	 * @param num
	 */
	private void initImgNum(int num) {
		// Old dots are removed first, because a rebuild happens on every successful page. For
		// example, three URLs give three dots with the first one selected.
		ll_pd_imgswitch.removeAllViews();
		for (int i = 0; i < num; i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.image_switcher_btn);
			ll_pd_imgswitch.addView(img);
		}
		changePosition(0);
	}

	private void registerListeners() {
		vp_car_picture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changePosition(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 从网络获取车辆详细信息
	 */
	private void getData() {
		// With no network nothing is sent and isLoading is left unchanged. Only the retry view
		// appears.
		if (!NetWorkHelper.isNetworkAvailable(mContext)) {
			toast("没有检测到网络");
			showRetryView(true);
			rootview.setVisibility(View.GONE);
		} else {
			if (pageNum == 1) {
				dialog.show();
			}
			isLoading = true;
			showRetryView(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("PageNum", "10");
			params.put("CurrentPage", pageNum + "");
			new AsyncHttpClient(MyCarurl, new AsyncHttpClient.PostRunnable() {
				@Override
				public void run(JSONObject result) {
					// The dialog is shown only for page 1, so it is dismissed only if it is
					// showing.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					parseResult(result);
				}
			}).execute(params);
		}
	}

	/**
	 * 解析网络返回的结果
	 * 
	 * @param result
	 */
	protected void parseResult(JSONObject result) {
		if (result != null) {
			try {
				String state = result.getString("state");
				if ("success".equals(state)) {
					isLoading = false;
					rootview.setVisibility(View.VISIBLE);
					showRetryView(false);
					// The name and images are read from the top level of the result, while the
					// comments sit under "content".
					String imgsurl = result.getString("vehicleimages");
					String carname = result.getString("vehiclename");
					// A null or empty name is shown as "未知".
					tv_myRaiseCarName.setText(StringUtils.isNullOrEmpty(carname) ? "未知"
							: carname);
					// The pictures and dots are rebuilt on every successful page, later comment
					// pages included.
					setImgTogallery(imgsurl);
					JSONArray array = result.getJSONObject("content")
							.getJSONArray("vehiclecomments");
					// Each page is added to list, which one adapter shows.
					setCommentsData(array);
					// Moves forward only on success, so a failed page is requested again.
					pageNum++;
				} else if ("faild".equals(state)) {
					// On page 1 the server message replaces the content. On a later page the
					// answer means every comment has been loaded. isLoading stays true, so
					// scrolling stops paging.
					if (pageNum == 1) {
						tv_err_message_tips
								.setText(result.getString("message"));
						tv_err_message_tips.setVisibility(View.VISIBLE);
						rootview.setVisibility(View.GONE);
					} else {
						toast("评论已全部加载！");
					}
				} else if ("login".equals(state)) {
					toast("您的账号已在其他终端登陆，请重新登陆");
					Intent it = new Intent(mContext, LoginActivity.class);
					// Request code 833 is paired with result 834 in onActivityResult, which calls
					// getData again.
					startActivityForResultAndAnima(it, 833);
				}
			} catch (JSONException e) {
				toast("解析数据异常");
				rootview.setVisibility(View.GONE);
				showRetryView(true);
				e.printStackTrace();
			}
		} else {
			// Cleared so the next scroll retries. Only page 1 swaps the content for the retry
			// view.
			isLoading = false;
			if (pageNum == 1) {
				rootview.setVisibility(View.GONE);
				showRetryView(true);
			}
			toast("网络连接失败！");
		}

	}

	/**
	 * 加载评论信息
	 * 
	 * @param array
	 * @throws JSONException
	 */
	private void setCommentsData(JSONArray array) throws JSONException {
		// Each element is mapped by Gson onto Comments, using the field names rownum,
		// usernickname, commentscontent and commentstime.
		ArrayList<Comments> comments = new ArrayList<MyCarInfoActivity.Comments>();
		for (int i = 0; i < array.length(); i++) {
			Comments comm = gson.fromJson(array.get(i).toString(),
					Comments.class);
			comments.add(comm);
		}
		// With no comments at all the list is hidden and the no-comment tip shown; a page with
		// comments shows the list again, and an empty later page leaves the shown ones.
		if (comments.size() > 0) {
			comment_listview.setVisibility(View.VISIBLE);
			tv_nocomment.setVisibility(View.GONE);
			// Sorts only this page, in ascending rownum order through compareTo.
			Collections.sort(comments);
			list.addAll(comments);
			// The first non-empty page creates the adapter around list. Later pages pass the same
			// list to update.
			if (comment_listview.getAdapter() == null) {
				comment_listview.setAdapter(new AdapterForCommentList(mContext, list));
			} else {
				((AdapterForCommentList) comment_listview.getAdapter()).update(list);
			}
		} else if (list.isEmpty()) {
			comment_listview.setVisibility(View.GONE);
			tv_nocomment.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理服务器返回的URL地址加载图片
	 * 
	 * @param imgsurl
	 */
	private void setImgTogallery(String imgsurl) {
		// The image URLs arrive in one ";"-separated string. For example, "a.jpg;b.jpg" gives two
		// pager pages and two dots.
		String[] urls = imgsurl.split(";");
		initImgNum(urls.length);
		picAdapter = new PicPagerAdapter(MyCarInfoActivity.this, urls);
		vp_car_picture.setAdapter(picAdapter);
	}

	@Override
	protected void onActivityResult(int req, int res, Intent arg2) {
		if (req == 833 && res == 834) {
			getData();
		}
	}

	@Override
	protected void onRefreshButtonClick() {
		// Refresh empties the comments and restarts paging. The pictures are replaced once page 1
		// answers.
		pageNum = 1;
		list.clear();
		getData();
	}

	/**
	 * 评论
	 * 
	 * 
	 */
	public class Comments implements Comparable<Comments> {
		String rownum;
		String usernickname;
		String commentscontent;
		String commentstime;

		public String getRownum() {
			return rownum;
		}

		public void setRownum(String rownum) {
			this.rownum = rownum;
		}

		public String getUsernickname() {
			return usernickname;
		}

		public void setUsernickname(String usernickname) {
			this.usernickname = usernickname;
		}

		public String getCommentscontent() {
			return commentscontent;
		}

		public void setCommentscontent(String commentscontent) {
			this.commentscontent = commentscontent;
		}

		public String getCommentstime() {
			return commentstime;
		}

		public void setCommentstime(String commentstime) {
			this.commentstime = commentstime;
		}

		@Override
		public int compareTo(Comments another) {
			// A null argument makes this comment compare as greater, so null sorts first.
			if (another == null)
				return 1;
			// rownum must be an integer string, or Integer.parseInt throws NumberFormatException.
			// For example, rownum 3 against 7 gives -4, so row 3 sorts first.
			return Integer.parseInt(rownum)
					- Integer.parseInt(another.rownum);
		}

	}

	/**
	 * 滚动监听器
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page when the last visible row is within 5 of the end and at least 10
		// comments are listed. For example, first=5, visible=4, total=12 gives 9 >= 7.
		if (((firstVisibleItem + visibleItemCount >= totalItemCount - 5)
				&& totalItemCount >= 10) && !isLoading) {
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
