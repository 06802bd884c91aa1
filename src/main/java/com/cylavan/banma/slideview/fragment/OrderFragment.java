/*
 * Collects a car reservation form and posts it to the "UserReservation" endpoint. initView builds
 * the layout and the tappable agreement link, and setListener routes the form rows and the submit
 * button into onClick. onClick opens dialogs for time, rental days and delivery method, or starts
 * ChoosePlaceActivity for a place; onActivityResult stores the coordinates that activity returns.
 * All of these write into shared fields and labels, which the submit branch checks in a fixed
 * order before makeOrder sends them and, on a "success" state, finishes the host activity.
 */
package com.cylavan.banma.slideview.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cylavan.banma.R;
import com.cylavan.banma.base.BaseFragment;
import com.cylavan.banma.chooseplace.ChoosePlaceActivity;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.XieYiActivity;
import com.cylavan.banma.utils.NetWorkHelper;
import com.cylavan.banma.utils.Utils;
import com.cylavan.banma.view.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The fields below carry the form state between the dialogs, the place results and the final
 * request, so each picker only has to update its own field or label.
 */
public class OrderFragment extends BaseFragment {

	private View view;
	// 发出请求的Url
	private String URL_MAKEPRDER = "UserReservation";
	/**
	 * Filled from the tv_time label only when submit is pressed, not by the time dialog, which
	 * keeps its own local string.
	 */
	private String time;
	/**
	 * The coordinate and name fields stay null until a place result arrives in onActivityResult,
	 * and they are sent as they are in the request.
	 */
	private String goplace, start_Longitude, start_Latitude, start_name,
			end_name, end_Longitude, end_Latitude, return_place;
	/**
	 * Set only by the days dialog. Submit checks this field, not the tv_usecarday label, so
	 * cancelling that dialog (which stores "") blocks submission.
	 */
	private String rent_days;
	private String phoneNumber, getcarways;
	/**
	 * Both codes go to startActivityForResult and come back as requestCode, where they pick which
	 * place set is overwritten.
	 */
	public final int START_PLACE = 0;// 出发地点的标识
	public final int END_PLACE = 1;// 返回地点的标识
	private Bundle extras;
	private TextView tv_time, tv_goplace, tv_order_xieyi, tv_return_place,
			tv_usecarday, tv_getcarways;
	private Button bt_submit;
	private EditText et_phoneNumber;
	private CheckBox cb_accept;
	/**
	 * Label copied into tv_usecarday only when the days dialog is confirmed.
	 */
	String days = null;

	/**
	 * 初始化视图
	 * 
	 * @param inflater
	 * @return
	 */
	@Override
	protected View initView(LayoutInflater inflater) {

		// Kept in a field because setListener looks up the row views in it later, so initView must
		// run before setListener.
		view = inflater.inflate(R.layout.fragment_submitorder, null);
		// 用车时间
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		// 出发地点
		tv_goplace = (TextView) view.findViewById(R.id.tv_goplace);
		// 协议
		tv_order_xieyi = (TextView) view.findViewById(R.id.tv_order_xieyi);
		// 返回地点
		tv_return_place = (TextView) view.findViewById(R.id.tv_return_place);
		// 用车天数
		tv_usecarday = (TextView) view.findViewById(R.id.tv_usecarday);
		// 送取方式
		tv_getcarways = (TextView) view.findViewById(R.id.tv_getcarways);
		// 手机号码
		et_phoneNumber = (EditText) view.findViewById(R.id.et_phoneNumber);
		// 提交
		bt_submit = (Button) view.findViewById(R.id.bt_submit);
		// 同意协议
		cb_accept = (CheckBox) view.findViewById(R.id.cb_accept);

		// One span covers the whole text, so a tap anywhere on it opens the agreement page, but
		// only when a network is available.
		SpannableString spanableInfo = new SpannableString("同意并阅读预约叫车使用规范");
		spanableInfo.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 判断网络状态
				if (NetWorkHelper.isNetworkAvailable(mContext)) {
					Intent intent = new Intent(mContext, XieYiActivity.class);
					// The "showtype" extra tells XieYiActivity which rules text to show.
					intent.putExtra("showtype", "预约叫车使用规定");
					startActivity(intent);
					// 打开添加联动效果
					mContext.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Utils.toast(mContext, "没有检测到网络");
				}
			}
		}, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Tints the same full range as the clickable span.
		spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.xieyi)), 0,
				spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The ClickableSpan gets taps only because of the LinkMovementMethod set just after this;
		// without it the text would display but not react.
		tv_order_xieyi.setText(spanableInfo);
		// 设置TextView可点击
		tv_order_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Every id handled here was registered with this listener in setListener.
		switch (v.getId()) {
		case R.id.bt_submit:
			// Trimmed label texts are stored in fields because makeOrder reads them from there.
			time = tv_time.getText().toString().trim();
			goplace = tv_goplace.getText().toString().trim();
			return_place = tv_return_place.getText().toString().trim();
			phoneNumber = et_phoneNumber.getText().toString().trim();
			getcarways = tv_getcarways.getText().toString().trim();

			// Checks run in order, and only the first failure shows a toast. With a valid phone
			// number and both time and place empty, for example, only the time prompt appears.
			if (TextUtils.isEmpty(phoneNumber)) {
				Utils.toast(mContext, "请输入手机号码");
			} else if (!Utils.isMobileNO(phoneNumber)) {
				Utils.toast(mContext, "请输入正确的手机号码");
			} else if (TextUtils.isEmpty(time)) {
				Utils.toast(mContext, "请选择用车时间");
			} else if (TextUtils.isEmpty(goplace)) {
				Utils.toast(mContext, "请选择用车地点");
			} else if (TextUtils.isEmpty(return_place)) {
				Utils.toast(mContext, "请选择还车地点");
			} else if (TextUtils.isEmpty(rent_days)) {
				Utils.toast(mContext, "请选择租赁天数");
			} else if (!cb_accept.isChecked()) {
				Utils.toast(mContext, "请勾选用车协议");
			} else if (TextUtils.isEmpty(getcarways)) {
				Utils.toast(mContext, "请选择送取方式");
			} else {
				// 提交订单
				makeOrder();
			}

			break;
		case R.id.ll_chooseTime:// 选择用车时间
			showChooseTimeAndData();
			break;
		case R.id.ll_start_place:// 选择用车地点
			// Sends the current start coordinates, null before the first pick, and waits for the
			// result under START_PLACE.
			Intent start_intent = new Intent(mContext, ChoosePlaceActivity.class);
			Bundle start_bundle = new Bundle();
			start_bundle.putString("Latitude", start_Latitude);
			start_bundle.putString("Longitude", start_Longitude);
			start_intent.putExtras(start_bundle	);
			startActivityForResult(start_intent, START_PLACE);
			break;
		
		case R.id.ll_end_place:// 选择还车地点
			// After a start pick, the end coordinates equal the start ones, so this chooser gets
			// the same point unless a return place was chosen before.
			Intent end_intent = new Intent(mContext, ChoosePlaceActivity.class);
			Bundle end_bundle = new Bundle();
			end_bundle.putString("Latitude", end_Latitude);
			end_bundle.putString("Longitude", end_Longitude);
			end_intent.putExtras(end_bundle);
			startActivityForResult(end_intent, END_PLACE);
			break;

		case R.id.ll_choose_days:// 选择用车天数
			showChooseDays();
			break;
		case R.id.ll_choose_ways:// 选择送取方式
			showChooseWays();
			break;
		default:
			break;
		}
	}

	/**
	 * 展示选择送取方式的dialog
	 */
	private void showChooseWays() {
		// A fresh dialog is built on every tap. The radio group is reset to the first option each
		// time, and the label is reset with it.
		final Dialog dlg = new Dialog(getActivity(), R.style.load_dialog);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_makeorder_choose_ways, null);
		RadioGroup rg_chooseways = (RadioGroup) view
				.findViewById(R.id.rg_chooseways);
		TextView bt_choose_cansel = (TextView) view
				.findViewById(R.id.bt_choose_cansel);
		TextView bt_choose_ok = (TextView) view
				.findViewById(R.id.bt_choose_ok);
		dlg.setContentView(view);
		// The preselection happens before the listener is attached, so tv_getcarways is set to
		// match it here; the listener follows a different pick.
		rg_chooseways.check(R.id.rb_domyself_get);
		tv_getcarways.setText("自取");
		Window window = dlg.getWindow();
		LayoutParams lp = window.getAttributes();
		// 设置透明度为0.9
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		dlg.show();

		// 点击外部不消失
		dlg.setCanceledOnTouchOutside(false);

		rg_chooseways
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The label set here is the exact text later sent as DeliveryCost. The
						// fourth branch has no matching earlier setting, so each option writes its
						// own text.
						switch (checkedId) {
						case R.id.rb_domyself_get:// 自取
							tv_getcarways.setText("自取");
							break;
						case R.id.rb_domyself_return:// 自还
							tv_getcarways.setText("自送");
							break;
						case R.id.rb_othersdo_get:// 他人取
							tv_getcarways.setText("取车");
							break;
						case R.id.rb_othersdo_return:// 他人还
							tv_getcarways.setText("送车");
							break;
						default:
							break;
						}
					}
				});
		// 取消事件
		bt_choose_cansel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the label makes the submit check fail until a method is picked again.
				tv_getcarways.setText("");
				dlg.dismiss();
			}
		});
		// 确定事件
		bt_choose_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm only closes the dialog, since the listener has already written the
				// label.
				dlg.dismiss();
			}
		});
	}

	/**
	 * 提交预约订单
	 */
	public void makeOrder() {
		// 进度条
		final ProgressDialog pro = new ProgressDialog(mContext);
		// Dismissed at the start of the callback, so it closes whichever way the request ends.
		pro.setMessage("正在获取信息，请稍后...");
		pro.setCanceledOnTouchOutside(false);
		pro.show();

		// 封装请求
		HashMap<String, String> params = new HashMap<String, String>();

		// Values come from the fields captured by the submit branch. The coordinates come from the
		// place results, not from the labels.
		params.put("Mobile", phoneNumber);// 手机号码
		params.put("UseTime", time);// 用车时间
		params.put("Address", goplace);// 用车地点-文字地址
		params.put("Longitude", start_Longitude);// 出发地点-我们手机定位的时候获取到的经度
		params.put("Latitude", start_Latitude);// 出发地点-我们手机定位的时候获取到的纬度
		params.put("ReturnLongitude", end_Longitude);// 返回地点-我们手机定位的时候获取到的经度
		params.put("ReturnLatitude", end_Latitude);// 返回地点-我们手机定位的时候获取到的纬度
		params.put("ReturnAddress", return_place);// 返回地点-文字地址
		params.put("UseDays", rent_days);// 用车天数
		// Reads the label again at request time instead of the getcarways field.
		params.put("DeliveryCost", tv_getcarways.getText().toString().trim());// 送取方式

		// 开始请求
		new AsyncHttpClient(URL_MAKEPRDER, new AsyncHttpClient.PostRunnable() {
			@Override
			public void run(JSONObject result) {
				// 关闭进度条
				pro.dismiss();
				if (result != null) {
					try {
						// Only state "success" closes the activity. Any other state shows the
						// server's message. A missing "state" key throws and reaches the parse toast.
						if (result.getString("state").equals("success")) {
							Utils.toast(mContext, "亲，我收到您的请求了， 请您等我一小会儿。");
							// Finishing the host activity closes the form after an accepted
							// reservation.
							getActivity().finish();
						} else {
							Utils.toast(mContext, result.getString("message"));
						}

					} catch (Exception e) {
						Utils.toast(mContext, "解析数据异常");
					}
				} else {
					Utils.toast(mContext, "网络数据异常");
				}
			}
		}).execute(params);
	}

	/**
	 * 为当前Fragment添加事件监听器
	 */
	@Override
	protected void setListener() {
		// 用车时间
		view.findViewById(R.id.ll_chooseTime).setOnClickListener(this);
		// 出发地点
		view.findViewById(R.id.ll_start_place).setOnClickListener(this);
		// 还车地点
		view.findViewById(R.id.ll_end_place).setOnClickListener(this);
		// 送取方式
		view.findViewById(R.id.ll_choose_ways).setOnClickListener(this);
		// 租车天数的时候弹出选择框
		view.findViewById(R.id.ll_choose_days).setOnClickListener(this);
		// 提交
		bt_submit.setOnClickListener(this);
	}

	/**
	 * 用车天数
	 */
	public void showChooseDays() {
		// Like the delivery dialog, this is rebuilt on every tap and starts with one day checked.
		final Dialog dlg = new Dialog(getActivity(), R.style.load_dialog);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_choose_days, null);
		RadioGroup rg_choosedays = (RadioGroup) v
				.findViewById(R.id.rg_choosedays);
		TextView bt_choose_cansel = (TextView) v
				.findViewById(R.id.bt_choose_cansel);
		TextView bt_choose_ok = (TextView) v.findViewById(R.id.bt_choose_ok);
		dlg.setContentView(v);
		rg_choosedays.check(R.id.rb_one);
		Window window = dlg.getWindow();
		LayoutParams lp = window.getAttributes();
		// 设置透明度为0.9
		lp.alpha = 0.9f;
		window.setAttributes(lp);
		dlg.show();
		// Set as soon as the dialog opens, so rent_days is already "1" even if the user confirms
		// without touching the group. The tv_usecarday label still changes only on confirm.
		days = "一天";
		rent_days = "1";
		// 点击外部不消失
		dlg.setCanceledOnTouchOutside(false);

		rg_choosedays
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch sets both the shown label and the numeric string sent as
						// UseDays.
						switch (checkedId) {
						case R.id.rb_one:
							days = "1天";
							rent_days = "1";
							break;
						case R.id.rb_tow:
							days = "2天";
							rent_days = "2";
							break;
						case R.id.rb_three:
							days = "3天";
							rent_days = "3";
							break;
						default:
							break;
						}
					}
				});
		// 取消事件
		bt_choose_cansel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both the label and rent_days, which makes the submit check fail.
				tv_usecarday.setText("");
				rent_days = "";
				dlg.dismiss();
			}
		});
		// 确定事件
		bt_choose_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the label of the last option the listener or the opening defaults
				// recorded.
				tv_usecarday.setText(days);
				dlg.dismiss();
			}
		});
	}

	/**
	 * Held as fields so the confirm listener can set them. newstartDateString keeps its last value
	 * between dialog openings.
	 */
	private String startDateString;
	private String newstartDateString;
	/**
	 * 设置用车时间弹出框
	 */
	// 设置时间和日期
	@SuppressLint("NewApi")
	public void showChooseTimeAndData() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_date_time_choose, null);
		// 设置按钮
		TextView truebt = (TextView) view.findViewById(R.id.truebt);
		TextView missbt = (TextView) view.findViewById(R.id.missbt);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datePickerStrat);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timePicker1);
		// Hours run 0 to 23, which matches the HH pattern used when parsing below.
		timePicker.setIs24HourView(true);
		// Blocks focus on the picker's inner fields, so values change through the spinners and not
		// through typed text.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		// 设置日期
		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		// Starts the picker on today's date. The listener resets it to today whenever the chosen
		// year is out of range.
		datePicker.init(dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only the year is compared. An earlier year or any year above 2100 snaps
						// back to today, while an earlier day in the current year passes here and
						// is rejected on confirm.
						if(isDateAfter(view)){
			                view.init(dateAndTime.get(Calendar.YEAR),
			                        dateAndTime.get(Calendar.MONTH),
			                        dateAndTime.get(Calendar.DAY_OF_MONTH),
			                        this);
					}
						 if(isDateBefore(view)){
				                view.init(dateAndTime.get(Calendar.YEAR),
				                        dateAndTime.get(Calendar.MONTH),
				                        dateAndTime.get(Calendar.DAY_OF_MONTH),
				                        this);
							}
					}
					private boolean isDateAfter(DatePicker tempView){
						return tempView.getYear()>2100;
					}
					private boolean isDateBefore(DatePicker tempView){
						return tempView.getYear()<dateAndTime.get(Calendar.YEAR);
					}
				});
		// Same focus blocking as the date picker.
		timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		
		
		dialog.setContentView(view);
		dialog.show();

		// Only the major version of the release string is read. For example, "4.4" gives 4, and
		// then the calendar view beside the spinners is hidden.
		String version_releases = android.os.Build.VERSION.RELEASE.split("\\.")[0];
		if (Integer.parseInt(version_releases) > 3) {
			datePicker.setCalendarViewShown(false);
		}

		truebt.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				
				// DatePicker months count from zero, so the third month gives 2 here and becomes
				// "3".
				String startMonthString = String.valueOf(datePicker.getMonth() + 1);
				// Hour and minute are not zero-padded. Hour 9 and minute 5 give "9:5", which the
				// parse accepts and the format step turns into "09:05".
				String time = timePicker.getCurrentHour() + ":"
						+ timePicker.getCurrentMinute();
				startDateString = datePicker.getYear() + "-"
						+ startMonthString + "-"
						+ datePicker.getDayOfMonth() + " " + time;
				try {
					 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			        Date date=format.parse(startDateString);
			        // A time earlier than now shows a toast and returns, which leaves the dialog
			        // open for another choice.
			        if(date.before(new Date(System.currentTimeMillis()))){
			        	Utils.toast(mContext,"请重新选择日期");
			        	return;
			        }
			        // Reformatting makes every part two digits before the label is set.
			        newstartDateString= new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				tv_time.setText(newstartDateString);

				dialog.dismiss();
			}
		});
		// Cancel closes the dialog without touching tv_time.
		missbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 接收回传数据
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the presence of returned data matters here; resultCode is not consulted, and a null
		// intent leaves every place field as it was.
		if (data != null) {
			extras = data.getExtras();
			switch (requestCode) {
			// A new start place also fills the return place, name and coordinates. A later
			// END_PLACE result overwrites only the return place.
			case START_PLACE:
				start_Latitude = end_Latitude = extras.getString("Latitude");
				start_Longitude = end_Longitude = extras.getString("Longitude");
				start_name = end_name = extras.getString("Name");
				tv_goplace.setText(start_name);
				tv_return_place.setText(start_name);
				break;
			case END_PLACE:
				// Only the return place is replaced, and the start place and its label stay as
				// they are.
				end_Latitude = extras.getString("Latitude");
				end_Longitude = extras.getString("Longitude");
				end_name = extras.getString("Name");
				tv_return_place.setText(end_name);
				break;
			}
		}
	}

}
