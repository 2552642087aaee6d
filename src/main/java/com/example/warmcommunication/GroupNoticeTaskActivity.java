/*
 * Shows a group notice as an editable task and lets the user pick a reminder day and time, an
 * importance level, a feedback type and voice and vibration switches, then schedules a local
 * reminder and sends the task to the server. initContentView reads the intent and the current year
 * and month, builds the views and at once requests the notice details. The
 * GetGroupInforListHandler response fills gild, which every save path reads. Time is chosen
 * through two dialogs in sequence, a calendar and then a TimePicker, and the result lands in the
 * tianshu and time_text labels and the time field. Pressing save turns those labels back into a
 * date string, starts NotificationService with its millisecond value and picks one of three
 * requests from gild's is_active and notice_task_id; each request's success handler closes the
 * screen.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupInformListDetailsModel;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.example.warmcommunication.task.util.CommonUtil;
import com.example.warmcommunication.time_select.calendar.doim.CalendarViewBuilder;
import com.example.warmcommunication.time_select.calendar.doim.CustomDate;
import com.example.warmcommunication.time_select.calendar.widget.CalendarView;
import com.example.warmcommunication.time_select.calendar.widget.CalendarView.CallBack;
import com.example.warmcommunication.time_select.calendar.widget.CalendarViewPagerListener;
import com.example.warmcommunication.time_select.calendar.widget.CustomViewPagerAdapter;
import com.example.warmcommunication.time_select.util.DateUtil;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Acts as its own click listener for the toggles and buttons, and as the CalendarView callback so
 * that date taps reach clickDate.
 */
public class GroupNoticeTaskActivity extends BaseActivity implements OnClickListener, CallBack {
	private LinearLayout enroll_back;
	private View mContentPager;
	/**
	 * Current year and zero-based month (android.text.format.Time counts months 0 to 11), set once
	 * in initContentView; requests add 1 to the month before hashing.
	 */
	private int year, month;
	private ViewPager viewPager;
	/**
	 * Calendar pages, built anew each time the date dialog opens and handed to the ViewPager
	 * adapter.
	 */
	private CalendarView[] views;
	private TextView showYearView;
	private TextView showMonthView;
	private TextView showWeekView;

	private TextView weekCalendarView;// 周按钮
	private TextView monthCalendarView;// 月按钮

	private EditText task_title;
	private ImageView task_head;
	private EditText task_content;
	private ImageView task_feedback, task_time, task_state, task_voice,
			task_shock;
	private TextView tianshu, time_text;
	private RelativeLayout time_select_lout;
	/**
	 * Toggle trackers for voice, vibration and feedback; true means the next tap switches voice or
	 * vibration off and switches feedback to type 2.
	 */
	private boolean flag = true, mflag = true, feedback = true;
	private Button add_task_btn;
	/**
	 * Notice details from the server; null until the details request succeeds, and the save button
	 * does nothing until then.
	 */
	GroupInformListDetailsModel gild;
	/**
	 * time holds the reminder as date text plus H:mm; type is the feedback type, where 0 means
	 * untouched and is replaced by the server's is_feedback on save.
	 */
	String id, time, type = "0";
	/**
	 * stime and sdata are today and the picked day as yyyyMMdd integers, so a plain comparison
	 * tells whether the picked day lies before today.
	 */
	int q_inform, stime, sdata;
	/**
	 * Voice and vibration flags sent to the server and to the reminder service, 1 for on and 0 for
	 * off; both start on.
	 */
	String is_voice = "1", is_shake = "1", groupId;
	public AlertDialog dlg;
	public Window window;
	private ImageLoader mImageLoader;
	// 任务状态
	private String importance_id = "0";

	private CalendarViewBuilder builder = new CalendarViewBuilder();
	private CustomDate mClickDate;// 选择日期
	/**
	 * Set when a calendar day is tapped or a time is confirmed, and cleared by the calendar
	 * dialog's cancel; save uses mClickDate only when this is true and the label is neither today
	 * nor tomorrow.
	 */
	private boolean isSelectTime = false;

	@Override
	public int getContentView() {
		return R.layout.taskeditor;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		// Falls back to 100 when the extra is missing.
		q_inform = getIntent().getIntExtra("q_inform", 100);
		groupId = getIntent().getStringExtra("groupId");
		// The logged-in user's id, sent with every request.
		id = AccountBean.getInstance().user_id;
		mImageLoader = new ImageLoader(this);
		// 获取当前的时间
		Time t = new Time();
		t.setToNow();
		// Only year and month are kept; they seed the hashed secret for all requests.
		year = t.year;
		month = t.month;
		// initView ends by starting the details request, so the loading dialog appears as soon as
		// the screen opens.
		initView();
		getImageLoader();
	}

	private void initView() {
		// 选择时间Lout
		time_select_lout = (RelativeLayout) findViewById(R.id.time_select_lout);
		time_select_lout.setOnClickListener(this);
		// 返回按钮
		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		// 任务标题
		task_title = (EditText) findViewById(R.id.task_title);
		// 头像
		task_head = (ImageView) findViewById(R.id.task_head);
		// 任务内容
		task_content = (EditText) findViewById(R.id.task_content);
		// 任务反馈
		task_feedback = (ImageView) findViewById(R.id.task_feedback);
		task_feedback.setOnClickListener(this);
		// 时间
		task_time = (ImageView) findViewById(R.id.task_time);
		tianshu = (TextView) findViewById(R.id.tianshu);
		time_text = (TextView) findViewById(R.id.time_text);
		// 任务状态
		task_state = (ImageView) findViewById(R.id.task_state);
		task_state.setOnClickListener(this);
		// 语音
		task_voice = (ImageView) findViewById(R.id.task_voice);
		task_voice.setOnClickListener(this);
		// 震动
		task_shock = (ImageView) findViewById(R.id.task_shock);
		task_shock.setOnClickListener(this);
		// 保存按钮
		add_task_btn = (Button) findViewById(R.id.add_task_btn);
		add_task_btn.setOnClickListener(this);
		// 获取详情消息请求
		getGroupInforList();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		// Tapping flips between feedback type 2 and 3 with matching icons; the first tap always
		// gives 2, whatever the server's initial is_feedback was.
		case R.id.task_feedback:
			// 任务反馈功能
			if (feedback) {
				task_feedback.setImageResource(R.mipmap.group_inform_fankui);
				type = "2";
				feedback = false;
			} else {
				task_feedback.setImageResource(R.mipmap.fankui_hong);
				type = "3";
				feedback = true;
			}
			break;
		case R.id.time_select_lout:
			selectTime();
			break;
		case R.id.task_state:// 选择状态
			popUpMyOverflow();
			break;
		case R.id.task_voice:// 语音
			// Each tap flips is_voice between 0 and 1, with the icon showing the new state.
			if (flag) {
				task_voice.setImageResource(R.mipmap.off);
				is_voice = "0";
				flag = false;
			} else {
				task_voice.setImageResource(R.mipmap.on);
				is_voice = "1";
				flag = true;
			}
			break;
		case R.id.task_shock: // 震动
			// Same toggle pattern as voice, for is_shake.
			if (mflag) {
				task_shock.setImageResource(R.mipmap.off);
				is_shake = "0";
				mflag = false;
			} else {
				task_shock.setImageResource(R.mipmap.on);
				is_shake = "1";
				mflag = true;
			}
			break;
		case R.id.add_task_btn:
			// Details have not loaded yet, so there is no notice to save.
			if (gild == null) {
				break;
			}
			// A level picked in the popup wins; otherwise the server's level is used, and if that
			// is also 0 the user is asked to set one and nothing is sent.
			if (importance_id.equals("0")) {
				importance_id = gild.importance_id;
				if (importance_id.equals("0")) {
					Toast.makeText(this, "请设置任务状态！", Toast.LENGTH_SHORT).show();
				}
			}
			if (!importance_id.equals("0")) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				String times = format.format(date);
				// The label chosen by setTimeFormat decides how the date part is rebuilt: today's
				// date, today's with the day number plus one, or the calendar pick, each joined
				// with the H:mm text in time_text.
				if (tianshu.getText().toString().trim().equals("今天")) {
					time = times + " "
							+ time_text.getText().toString().trim();
				} else if (tianshu.getText().toString().trim().equals("明天")) {
					if (times.contains("-")) {
						StringTokenizer sst = new StringTokenizer(times, "-");
						String year = sst.nextToken();
						String month = sst.nextToken();
						// The day token is parsed as a number, so a day token of 04 becomes 5 and
						// is written back without a leading zero.
						int day = Integer.parseInt(sst.nextToken()) + 1;
						times = year + "-" + month + "-" + day;
						time = times + " "
								+ time_text.getText().toString().trim();
					}
				} else {
					// Only the calendar path depends on isSelectTime; when it is false, time keeps
					// whatever value it already had.
					if (isSelectTime) {
						times = mClickDate.year + "-" + mClickDate.month + "-"
								+ mClickDate.day;
						time = times + " "
								+ time_text.getText().toString().trim();
					}
				}
				// Parsing yields the epoch milliseconds handed to NotificationService along with
				// the notice text and the alert settings; a ParseException is only printed, and
				// the server request below is still sent.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				long millionSeconds = 0L;
				try {
					millionSeconds = sdf.parse(time).getTime();
					// 设置定时器
					Intent intent = new Intent();
					intent.putExtra("millionSeconds", millionSeconds);
					intent.putExtra("content", gild.content);
					intent.putExtra("title", gild.title);
					intent.putExtra("is_voice", is_voice);
					intent.putExtra("is_shake", is_shake);
					intent.putExtra("importance_id", importance_id);
					intent.setClass(this, NotificationService.class);
					startService(intent);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// An untouched feedback type falls back to the server's value before any request
				// is built.
				if (type.equals("0")) {
					type = gild.is_feedback;
				}
				// Notices with notice_task_id 0 are extracted into a new task; otherwise the
				// existing task is updated, with the feedback type included only for is_active 1.
				// Any other is_active value sends nothing.
				if (gild.is_active.equals("0")) {
					if (gild.notice_task_id.equals("0")) {
						// 提取
						getExtractTask();
					} else {
						// 更改
						getAmendTask();
					}
				} else if (gild.is_active.equals("1")) {
					if (gild.notice_task_id.equals("0")) {
						// 提取
						getExtractTask();
					} else {
						// 更改（含反馈类型）
						getAmendTaskWithFeedback();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the importance picker as a popup below the state icon.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void popUpMyOverflow() {
		// The vertical offset is in pixels, the icon's bottom edge plus 60; the horizontal offset
		// is 5 dp, converted by Dp2Px.
		int yPos = task_state.getTop() + task_state.getHeight() + 60;
		int xPos = Dp2Px(this, 5);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.chatpopupwindow, null);
		// The true argument makes the popup focusable, so it takes touches and the back key while
		// shown.
		final PopupWindow popWind = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popWind.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// 点击空白处时，隐藏掉pop窗口
		popWind.setOutsideTouchable(true);
		// 添加弹出、弹入的动画
		popWind.setAnimationStyle(android.R.style.Animation_Dialog);
		popWind.showAtLocation(task_state, Gravity.LEFT, xPos, yPos);
		// 隐藏创建事件
		LinearLayout schedule_layout = (LinearLayout) contentView
				.findViewById(R.id.schedule_layout);
		// Only the four importance rows stay visible.
		schedule_layout.setVisibility(View.GONE);
		LinearLayout inform_layout = (LinearLayout) contentView
				.findViewById(R.id.inform_layout);
		// Each row dismisses the popup, sets importance_id to 1 through 4 and shows icons tu2
		// through tu5, the same mapping the details handler applies when it loads importance_id.
		inform_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWind.dismiss();
				task_state.setImageResource(R.mipmap.tu2);
				importance_id = "1";
			}
		});
		LinearLayout onte_layout = (LinearLayout) contentView
				.findViewById(R.id.onte_layout);
		onte_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWind.dismiss();
				task_state.setImageResource(R.mipmap.tu3);
				importance_id = "2";
			}
		});
		LinearLayout chat_layout = (LinearLayout) contentView
				.findViewById(R.id.chat_layout);
		chat_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWind.dismiss();
				task_state.setImageResource(R.mipmap.tu4);
				importance_id = "3";
			}
		});
		LinearLayout friend_layout = (LinearLayout) contentView
				.findViewById(R.id.friend_layout);
		friend_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWind.dismiss();
				task_state.setImageResource(R.mipmap.tu5);
				importance_id = "4";
			}
		});
	}

	/**
	 * Rounds to the nearest pixel: 5 dp at density 2.0 gives 5 × 2 + 0.5 = 10.5, truncated to 10;
	 * at density 1.5 it gives 8.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * First step of date and time selection: a calendar dialog whose confirm button opens the
	 * TimePicker dialog as the second step.
	 */
	private void selectTime() {
		dlg = new AlertDialog.Builder(this, R.style.loading_dialog).create();
		dlg.setCancelable(true);
		View view = new EditText(this);
		dlg.setView(view);
		dlg.show();
		// After show, the dialog's content is replaced by time_select_dialog1, and all later views
		// are looked up in that window.
		window = dlg.getWindow();
		window.setContentView(R.layout.time_select_dialog1);
		viewPager = (ViewPager) window.findViewById(R.id.viewpager);
		showMonthView = (TextView) window.findViewById(R.id.show_month_view);
		showYearView = (TextView) window.findViewById(R.id.show_year_view);
		showWeekView = (TextView) window.findViewById(R.id.show_week_view);
		// Five pages are created for the pager, with this activity as the callback so taps reach
		// clickDate.
		views = builder.createMassCalendarViews(this, 5, this);
		monthCalendarView = (TextView) window.findViewById(R.id.month_calendar_button);
		monthCalendarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 切换当前日历样式---（周/月）
				switchBackgroundForButton(true);
				// Only the month button switches the calendar style; the week button changes the
				// highlight alone.
				builder.swtichCalendarViewsStyle(0);
			}
		});
		// 切换到周背景
		weekCalendarView = (TextView) window.findViewById(R.id.week_calendar_button);
		weekCalendarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchBackgroundForButton(false);
			}
		});
		mContentPager = window.findViewById(R.id.contentPager);
		// 取消按钮
		TextView cancel_text = (TextView) window
				.findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
				// Cancelling clears isSelectTime, so save ignores the calendar pick until a day is
				// tapped or a time is confirmed again.
				isSelectTime = false;
			}
		});
		// 确定按钮
		TextView affirm_text = (TextView) window
				.findViewById(R.id.affirm_text);
		affirm_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A day must have been tapped and must not be before today; sdata and stime come
				// from setShowDateViewText.
				if (mClickDate == null || sdata < stime) {
					ToastHelper.showShort("请确认选择日期是否正确");
				} else {
					// 到时间界面
					dlg.dismiss();
					// The calendar dialog closes, and dlg and window are reassigned to the time
					// dialog, so its cancel and confirm buttons act on this new dialog.
					dlg = new AlertDialog.Builder(
							GroupNoticeTaskActivity.this, R.style.dialogwindow)
							.create();
					dlg.setCancelable(true);
					View dialogView = new EditText(GroupNoticeTaskActivity.this);
					dlg.setView(dialogView);
					dlg.show();
					window = dlg.getWindow();
					window.setContentView(R.layout.time_select_dialog2);
					TextView show_month_view = (TextView) window
							.findViewById(R.id.show_month_view);
					show_month_view.setText(mClickDate.year + "-"
							+ mClickDate.month + "-" + mClickDate.day);
					// 设定时间
					TimePicker timePic1 = (TimePicker) window
							.findViewById(R.id.timePic1);
					timePic1.setIs24HourView(true);
					TimeListener times = new TimeListener();
					timePic1.setOnTimeChangedListener(times);

					// 取消按钮
					TextView cancel_text = (TextView) window
							.findViewById(R.id.cancel_text);
					cancel_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dlg.dismiss();
						}
					});
					// 确定按钮
					TextView affirm_text = (TextView) window
							.findViewById(R.id.affirm_text);
					affirm_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dlg.dismiss();
							// Hours are not padded but minutes are: 9 and 5 give 9:05, and 14 and
							// 30 give 14:30.
							int h = timePic1.getCurrentHour();
							int m = timePic1.getCurrentMinute();
							String nian = mClickDate.year + "-"
									+ mClickDate.month + "-" + mClickDate.day;
							String time;
							if (m < 10) {
								time = h + ":0" + m;
							} else {
								time = h + ":" + m;
							}
							// setTimeFormat fills the labels that save reads back, and time is
							// also stored directly on the activity.
							setTimeFormat(nian, time);
							GroupNoticeTaskActivity.this.time = nian + " " + time;
							// 设置已选择时间
							isSelectTime = true;
						}
					});

				}
			}
		});
		setViewPager();
	}

	/**
	 * The adapter wraps the freshly built views; the pager starts at item 498, and
	 * CalendarViewPagerListener reacts to page changes.
	 */
	private void setViewPager() {
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter;
		viewPagerAdapter = new CustomViewPagerAdapter<>(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(498);
		viewPager
				.setOnPageChangeListener(new CalendarViewPagerListener(
						viewPagerAdapter));
	}

	/**
	 * true highlights the month button and false the week button; the other button turns
	 * transparent.
	 */
	private void switchBackgroundForButton(boolean flag) {
		if (flag == true) {
			monthCalendarView.setBackgroundResource(R.drawable.press_left_text_bg);
			weekCalendarView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			weekCalendarView.setBackgroundResource(R.drawable.press_right_text_bg);
			monthCalendarView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void clickDate(CustomDate date) {
		// mClickDate must be set before setShowDateViewText, which reads it rather than its
		// parameters to build sdata.
		mClickDate = date;
		isSelectTime = true;
		setShowDateViewText(date.year, date.month, date.day);
	}

	@Override
	public void changeDate(CustomDate date) {
	}

	@Override
	public void onMesureCellHeight(int cellSpace) {
	}

	/**
	 * Only logs each TimePicker change; the confirm button reads the picker directly, so this
	 * listener keeps no state.
	 */
	class TimeListener implements TimePicker.OnTimeChangedListener {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			System.out.println("h:" + hourOfDay + " m:" + minute);
		}
	}

	/**
	 * 点击日期后更新显示的日期，并计算所选日期与今天的数值
	 */
	public void setShowDateViewText(int year, int month, int day) {
		showYearView.setText("" + year);
		showMonthView.setText(month + "月");
		// The week label indexes DateUtil.weekName with getWeekDay() - 1.
		showWeekView.setText(DateUtil.weekName[DateUtil.getWeekDay() - 1]);
		Date now = new Date();
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
		// stime is today as an eight-digit yyyyMMdd number, so later days always compare larger.
		stime = Integer.parseInt(sd.format(now));
		// Month and day get a leading zero below 10 so that sdata has the same yyyyMMdd shape:
		// month 3 and day 7 are appended as 03 and 07 after the year.
		if (mClickDate.month < 10) {
			if (mClickDate.day < 10) {
				sdata = Integer.parseInt(mClickDate.year + "0" + mClickDate.month
						+ "0" + mClickDate.day);
			} else {
				sdata = Integer.parseInt(mClickDate.year + "0" + mClickDate.month
						+ "" + mClickDate.day);
			}
		} else {
			if (mClickDate.day < 10) {
				sdata = Integer.parseInt(mClickDate.year + "" + mClickDate.month
						+ "0" + mClickDate.day);
			} else {
				sdata = Integer.parseInt(mClickDate.year + "" + mClickDate.month
						+ "" + mClickDate.day);
			}
		}
	}

	// 网络请求获取任务详情
	private void getGroupInforList() {
		// The loading dialog is hidden in both handler callbacks.
		showLoadingDialog();
		// The secret is the MD5 of year and month joined by a dash, with the month made one-based,
		// so a zero-based month of 4 is written as 5.
		ApiRequest.getInformParticulars(this, groupId, id, MD5Util.ToMD5(year + "-" + (month + 1)),
				new GetGroupInforListHandler(this));
	}

	/**
	 * Parses the details into gild and shows the title, group avatar, content, feedback icon and
	 * state icon.
	 */
	class GetGroupInforListHandler extends JsonHttpHandler {
		public GetGroupInforListHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String jsonString) {
			super.onDo(jsonString);
			Log.e(TAG, "GroupInformListDetails" + jsonString);
			hideLoadingDialog();
			Gson gson = new Gson();
			// Assigning gild enables the save path in onClick.
			gild = gson.fromJson(jsonString, GroupInformListDetailsModel.class);
			// 任务标题
			task_title.setText(gild.title);
			// 头像
			String group_head_image = ApiUrl.HOST + "/"
					+ gild.group_head_portrait;
			Log.e("das", "group_head_image==" + group_head_image);
			mImageLoader.DisplayImage(group_head_image, task_head, false);
			// 任务内容
			task_content.setText(gild.content);
			// 任务反馈
			if (gild.is_active.equals("0")) {
				task_feedback.setVisibility(View.INVISIBLE);
			} else if (gild.is_active.equals("1")) {
				task_feedback.setVisibility(View.VISIBLE);
				if (gild.is_feedback.equals("1")) {
					task_feedback.setImageResource(R.mipmap.tb1);
				} else if (gild.is_feedback.equals("2")) {
					task_feedback
							.setImageResource(R.mipmap.group_inform_fankui);
				} else if (gild.is_feedback.equals("3")) {
					task_feedback.setImageResource(R.mipmap.fankui_hong);
				}
			}
			// 任务状态
			if (gild.importance_id.equals("0")) {
				task_state.setImageResource(R.mipmap.group_inform_set);
			} else if (gild.importance_id.equals("1")) {
				task_state.setImageResource(R.mipmap.tu2);
			} else if (gild.importance_id.equals("2")) {
				task_state.setImageResource(R.mipmap.tu3);

			} else if (gild.importance_id.equals("3")) {
				task_state.setImageResource(R.mipmap.tu4);

			} else if (gild.importance_id.equals("4")) {
				task_state.setImageResource(R.mipmap.tu5);

			}

		}

		/**
		 * On failure gild stays null, so the save button stays inert.
		 */
		@Override
		public void onFail(String failString) {
			super.onFail(failString);
			hideLoadingDialog();
		}

	}

	/* 待办任务 更新请求 */
	class GetAmendTaskHandler extends JsonHttpHandler {

		public GetAmendTaskHandler(Context context) {
			super(context);
		}

		/**
		 * Success closes the screen; failure only hides the loading dialog, leaving the user on
		 * the form.
		 */
		@Override
		public void onDo(String jsonString) {
			super.onDo(jsonString);
			hideLoadingDialog();
			finish();
		}

		@Override
		public void onFail(String failString) {
			super.onFail(failString);
			hideLoadingDialog();
		}
	}

	/**
	 * Updates an existing task without the feedback type; the secret is built the same way as for
	 * the details request.
	 */
	private void getAmendTask() {
		String yearMonth = year + "-" + (month + 1);
		showLoadingDialog();
		String secret = MD5Util.ToMD5(yearMonth);
		ApiRequest.getExtractTask_add(GroupNoticeTaskActivity.this, id,
				gild.notice_task_id, task_content.getText().toString(),
				task_title.getText().toString(), time, importance_id, is_voice,
				is_shake, secret, new GetAmendTaskHandler(
						GroupNoticeTaskActivity.this));
	}

	/* 待办任务 更新请求（含反馈类型） */
	class GetAmendTaskWithFeedbackHandler extends JsonHttpHandler {

		public GetAmendTaskWithFeedbackHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String jsonString) {
			super.onDo(jsonString);
			hideLoadingDialog();
			finish();
		}

		@Override
		public void onFail(String failString) {
			super.onFail(failString);
			hideLoadingDialog();
		}
	}

	/**
	 * Same as getAmendTask but also sends type; used when is_active is 1.
	 */
	private void getAmendTaskWithFeedback() {
		String yearMonth = year + "-" + (month + 1);
		showLoadingDialog();
		String secret = MD5Util.ToMD5(yearMonth);
		ApiRequest.getExtractTask_add2(GroupNoticeTaskActivity.this, id,
				gild.notice_task_id, task_content.getText().toString(),
				task_title.getText().toString(), time, importance_id, type,
				is_voice, is_shake, secret, new GetAmendTaskWithFeedbackHandler(
						GroupNoticeTaskActivity.this));
	}

	/* 待办任务 提取请求 */
	class GetExtractTaskHandler extends JsonHttpHandler {

		public GetExtractTaskHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String jsonString) {
			super.onDo(jsonString);
			hideLoadingDialog();
			finish();
		}

		@Override
		public void onFail(String failString) {
			super.onFail(failString);
			hideLoadingDialog();
		}
	}

	/**
	 * Creates a task from the notice, reading groupId again from the intent and passing the
	 * notice's sender_id.
	 */
	private void getExtractTask() {
		String yearMonth = year + "-" + (month + 1);
		showLoadingDialog();
		String secret = MD5Util.ToMD5(yearMonth);
		ApiRequest.getGroupExtractTask(GroupNoticeTaskActivity.this, time,
				getIntent().getStringExtra("groupId"), id,
				gild.notice_task_id, importance_id, gild.sender_id,
				task_title.getText().toString(),
				task_content.getText().toString(), type, secret,
				new GetExtractTaskHandler(GroupNoticeTaskActivity.this));
	}

	// 时间格式转换
	public void setTimeFormat(String nian, String time) {
		Log.e("setTimeFormat", "nian==" + nian + "time==" + time);
		// Picks the label: today, tomorrow, the weekday name within this week, or otherwise the
		// date itself; time_text always gets the time.
		if (CommonUtil.setFormatTodayDateTime(nian)) {
			tianshu.setText("今天");
			time_text.setText(time);
		} else {
			if (CommonUtil.setFormatTomorrowDateTime(nian)) {
				tianshu.setText("明天");
				time_text.setText(time);
			} else {
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = format2.parse(nian);
					if (CommonUtil.isThisWeek(date.getTime())) {
						String dayOfWeek = CommonUtil.dayForWeek(nian);
						tianshu.setText(dayOfWeek);
						time_text.setText(time);
					} else {
						// The date is rebuilt from its three tokens, keeping them as given.
						if (nian.contains("-")) {
							StringTokenizer sst = new StringTokenizer(nian, "-");
							String year = sst.nextToken();
							String month = sst.nextToken();
							String day = sst.nextToken();
							tianshu.setText(year + "-" + month + "-" + day);
							time_text.setText(time);
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
