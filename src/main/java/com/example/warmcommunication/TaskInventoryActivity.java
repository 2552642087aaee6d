/*
 * Shows the signed-in user's tasks fetched from the server and lets the user browse them, filter
 * them from a popup menu, move selected tasks to the recycle bin and restore them. Every list
 * request sends the user id, a status string and an MD5 of the current year and month, and
 * GetTaskListHandler refills the shared mlist that the full-list adapters are built from. The
 * fields isRecycle and status together pick the mode: the normal list, the recycle bin, or delete
 * selection. onClick swaps toolbars, adapters and row-click listeners to match the mode. Removals
 * go through getRemoveTask, whose handler clears ids and reloads the list.
 */
package com.example.warmcommunication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.warmcommunication.adapter.TaskInventoryAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.TaskListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.CreateTaskActivity;
import com.dorrivex.NuanTalk.Views.Home.TaskList.TaskManagement.TaskDetailActivity;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for every toolbar button and the menu button; onClick
 * dispatches on the view id.
 */
public class TaskInventoryActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Mode passed to each adapter built here: 0 is the normal list where taps open task details, 1
	 * the recycle bin, 2 delete selection; in modes 1 and 2 taps collect ids instead.
	 */
	int isRecycle = 0;// 是否是回收站
	/**
	 * getTaskList sends it as the list to fetch, and the two confirm handlers set it just before
	 * getRemoveTask to the state the selected tasks should move to.
	 */
	String status = "1";// 查询状态，0为回收站
	List<String> list = new ArrayList<String>();

	private LinearLayout enroll_back;// 返回键
	private RelativeLayout head_layout;// 全选标题栏
	private TextView head_title;

	private LinearLayout home_menu;
	PopupWindow popupWindow;

	/* 回收站 */
	private RelativeLayout backtrack;// 回收站
	private RelativeLayout deselect;// 删除任务
	private RelativeLayout increase;// 添加

	// 恢复任务标题栏
	private LinearLayout toolbar_recycle;
	private LinearLayout toolbar;

	private RelativeLayout recycle_back;
	private RelativeLayout recycle_deselect;// 重新选择
	private RelativeLayout recycle_recover; // 恢复任务

	// 删除任务标题栏
	private LinearLayout toolbar_delete;// 删除任务标题栏
	private RelativeLayout delete_back;// quxiao
	private RelativeLayout delete_affirm;// 删除
	private RelativeLayout dlete_deselect;// 重新选择

	ListView taskinventory_view;
	TaskInventoryAdapter adapter;

	/**
	 * Shared by both deselect buttons for the nothing-selected notice; its button dismisses
	 * whichever dialog was created last.
	 */
	public AlertDialog dlg;
	/**
	 * Last list parsed by GetTaskListHandler; its contents are copied into mlist.
	 */
	public List<TaskListModel> task;
	/**
	 * Filled by GetTaskListHandler and handed to each full-list adapter; the popup filters build
	 * new lists from it without changing it.
	 */
	public List<TaskListModel> mlist = new ArrayList<TaskListModel>();

	private String id;
	/**
	 * Comma-terminated ids of rows tapped in modes 1 and 2, e.g. taps on ids 7 and 9 give "7,9,";
	 * a repeat tap appends the id again. It decides what the deselect buttons do and is logged,
	 * while removals send adapter.list.
	 */
	String ids = "";

	/**
	 * Sent unchanged as the "name" extra to TaskDetailActivity; nothing in this class assigns it.
	 */
	int name = 0;
	/**
	 * Captured once in initContentView, so every request's secret is based on the month the
	 * activity was created in.
	 */
	private int year;
	private int month;

	SimpleDateFormat format = new SimpleDateFormat("HH:mm");

	@Override
	protected void initContentView() {
		super.initContentView();

		// Read before initView, because initView's getTaskList call sends this id.
		id = AccountBean.getInstance().user_id;// 登录状态ID
		Time t = new Time();
		t.setToNow();
		year = t.year;
		// Time.month counts from 0; getTaskList and getRemoveTask add 1 before hashing.
		month = t.month;
		initView();

	}

	@Override
	public int getContentView() {
		return R.layout.taskinventory;
	}

	private void initView() {
		Log.e("initView", "initView");
		head_title = (TextView) findViewById(R.id.head_title);
		// The popup is built first, but its menu handlers only run later, once adapter and
		// taskinventory_view exist.
		initPopwindow();

		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		home_menu = (LinearLayout) findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);

		/* 任务清单标题 */
		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		backtrack = (RelativeLayout) findViewById(R.id.backtrack);
		backtrack.setOnClickListener(this);
		deselect = (RelativeLayout) findViewById(R.id.deselect);
		deselect.setOnClickListener(this);
		increase = (RelativeLayout) findViewById(R.id.increase);
		increase.setOnClickListener(this);

		/* 恢复任务标题 */
		toolbar_recycle = (LinearLayout) findViewById(R.id.toolbar_recycle);
		recycle_back = (RelativeLayout) findViewById(R.id.recycle_back);
		recycle_back.setOnClickListener(this);
		recycle_deselect = (RelativeLayout) findViewById(R.id.recycle_deselect);
		recycle_deselect.setOnClickListener(this);
		recycle_recover = (RelativeLayout) findViewById(R.id.recycle_recover);
		recycle_recover.setOnClickListener(this);
		/* 删除任务标题 */
		toolbar_delete = (LinearLayout) findViewById(R.id.toolbar_delete);
		dlete_deselect = (RelativeLayout) findViewById(R.id.dlete_deselect);
		dlete_deselect.setOnClickListener(this);
		delete_back = (RelativeLayout) findViewById(R.id.delete_back);
		delete_back.setOnClickListener(this);
		delete_affirm = (RelativeLayout) findViewById(R.id.delete_affirm);
		delete_affirm.setOnClickListener(this);
		// The request goes out before adapter is assigned; GetTaskListHandler.onDo calls
		// adapter.notifyDataSetChanged, so the adapter must be set before a response is handled.
		// onResume also requests the list.
		getTaskList();

		taskinventory_view = (ListView) findViewById(R.id.taskinventory_view);
		adapter = new TaskInventoryAdapter(this, mlist, taskinventory_view,
				isRecycle);
		// Multiple choice is set even in mode 0, where taps open details instead.
		taskinventory_view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		taskinventory_view.setAdapter(adapter);
		taskinventory_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only mode 0 opens details; status is set to "1" so the reload in onResume on
				// return asks for the normal list.
				if (isRecycle == 0) {
					status = "1";
					Intent intent = new Intent(TaskInventoryActivity.this,
							TaskDetailActivity.class);
					// The id and category are read from adapter.task, the adapter's own list,
					// rather than from mlist.
					intent.putExtra("taskId", adapter.task.get(position).id);
					intent.putExtra("category", adapter.task.get(position).category);
					intent.putExtra("name", name);
					startActivity(intent);

				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return, including from TaskDetailActivity and CreateTaskActivity, and
		// whenever onClick or a handler calls onResume directly.
		getTaskList();

	}

	private void getTaskList() {
		// Example: Time.month 8 gives year + "-9", with no zero padding; getRemoveTask hashes the
		// same string.
		String yearMonth = year + "-" + (month + 1);
		String secret = MD5Util.ToMD5(yearMonth);
		// GetTaskListHandler hides this dialog on both success and failure.
		showLoadingDialog();
		ApiRequest.getTaskList(this, id, status, secret,
				new GetTaskListHandler(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;
		case R.id.home_menu:// 菜单
			// Drops the popup 5 pixels right of and below the anchor's bottom-left corner.
			popupWindow.showAsDropDown(v, 5, 5);
			break;
		case R.id.backtrack:// 回收站
			head_title.setText("回收站");
			status = "0";
			isRecycle = 1;
			// Calling onResume here reloads the list through getTaskList, now with status "0".
			onResume();
			// The new adapter is set before the recycle-bin response arrives; GetTaskListHandler
			// then refills mlist and notifies whichever adapter is current.
			adapter = new TaskInventoryAdapter(TaskInventoryActivity.this,
					mlist, taskinventory_view, isRecycle);
			taskinventory_view.setAdapter(adapter);
			toolbar.setVisibility(View.GONE);
			toolbar_recycle.setVisibility(View.VISIBLE);
			taskinventory_view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			taskinventory_view
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Each tap appends the row's id, looked up in mlist, to ids; tapping
							// the same row again appends it a second time rather than removing it.
							adapter.notifyDataSetChanged();
							String item_id = mlist.get(position).id;
							item_id += ",";
							ids += item_id;
							Log.i(TAG, "ids==" + ids);
						}
					});

			break;
		case R.id.deselect: // 删除任务
			head_title.setText("删除任务");
			toolbar.setVisibility(View.GONE);
			// Delete mode keeps status "1" and does not reload; it selects from the normal tasks
			// already in mlist.
			status = "1";
			isRecycle = 2;
			adapter = new TaskInventoryAdapter(TaskInventoryActivity.this,
					mlist, taskinventory_view, isRecycle);
			taskinventory_view.setAdapter(adapter);
			toolbar_delete.setVisibility(View.VISIBLE);
			taskinventory_view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			taskinventory_view
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							adapter.notifyDataSetChanged();
							String item_id = mlist.get(position).id;
							item_id += ",";
							ids += item_id;
							Log.i(TAG, "ids==" + ids);
						}
					});
			break;
		case R.id.increase: // 添加
			// The new task appears after returning, because onResume reloads the list.
			Intent intent = new Intent(TaskInventoryActivity.this,
					CreateTaskActivity.class);
			startActivity(intent);
			break;
		case R.id.recycle_back:// 返回
			head_title.setText("任务清单");
			toolbar_recycle.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
			status = "1";
			isRecycle = 0;
			// Leaving the recycle bin reloads with status "1" and restores the tap-to-detail
			// listener that mode 1 replaced.
			getTaskList();
			adapter = new TaskInventoryAdapter(TaskInventoryActivity.this,
					mlist, taskinventory_view, isRecycle);
			taskinventory_view.setAdapter(adapter);
			taskinventory_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(TaskInventoryActivity.this,
							TaskDetailActivity.class);
					intent.putExtra("taskId", adapter.task.get(position).id);
					intent.putExtra("category", adapter.task.get(position).category);
					intent.putExtra("name", name);
					startActivity(intent);
				}
			});
			break;
		case R.id.recycle_deselect:
			// With nothing tapped a notice dialog appears; otherwise ids and all selections are
			// cleared.
			if (ids.equals("")) {
				dlg = new AlertDialog.Builder(this, R.style.loading_dialog)
						.create();
				dlg.setCancelable(true);
				dlg.show();
				// The layout is set on the window after show(), replacing the AlertDialog's
				// default content.
				Window window = dlg.getWindow();
				window.setContentView(R.layout.remover_task_dlg);
				TextView affirm_text = (TextView) window
						.findViewById(R.id.affirm_text);
				affirm_text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

			} else {
				// ids is cleared here alongside unSelectedAll, which leaves it untouched.
				ids = "";
				unSelectedAll();
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.recycle_recover: // 恢复任务
			// adapter.list holds the selected ids; getRemoveTask needs it non-empty, since joining
			// an empty list makes the substring end index -1.
			if (!adapter.list.isEmpty()) {
				PromptDialogFragment.show(getSupportFragmentManager(), "确定要恢复？",
						new OnPromptDialogListener() {
							@Override
							public boolean onDialogClick(boolean confirm) {
								if (confirm) {
									// The request reads status as "1" (recover). Only after that
									// is it set back to "0" so the reload shows the recycle bin.
									status = "1";
									getRemoveTask(adapter.list);
									status = "0";
									adapter.notifyDataSetChanged();
									isRecycle = 1;
									// The recycle bin is reloaded here with status "0", and
									// GetRemoveTaskHandler reloads once more after the response,
									// using whatever status is current then.
									onResume();
									adapter = new TaskInventoryAdapter(
											TaskInventoryActivity.this, mlist,
											taskinventory_view, isRecycle);
									taskinventory_view.setAdapter(adapter);
								}
								return true;
							}
						});
			} else {
				PromptDialogFragment.show(getSupportFragmentManager(),
						"你未选中任何项", new OnPromptDialogListener() {
							@Override
							public boolean onDialogClick(boolean confirm) {
								return true;
							}
						});
			}

			break;
		case R.id.dlete_deselect:

			if (ids.equals("")) {
				dlg = new AlertDialog.Builder(this).create();
				dlg.setCancelable(true);
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.remover_task_dlg);
				TextView affirm_text = (TextView) window
						.findViewById(R.id.affirm_text);
				affirm_text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

			} else {
				// Same reset as the recycle bin's deselect: ids, checked rows and adapter.list are
				// all cleared.
				ids = "";
				unSelectedAll();
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.delete_back:// 返回
			head_title.setText("任务清单");
			toolbar_delete.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
			status = "1";
			isRecycle = 0;
			// Leaving delete mode reloads the normal list and restores the tap-to-detail listener
			// that mode 2 replaced.
			getTaskList();
			adapter = new TaskInventoryAdapter(TaskInventoryActivity.this,
					mlist, taskinventory_view, isRecycle);
			taskinventory_view.setAdapter(adapter);
			taskinventory_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(TaskInventoryActivity.this,
							TaskDetailActivity.class);
					intent.putExtra("taskId", adapter.task.get(position).id);
					intent.putExtra("category", adapter.task.get(position).category);
					intent.putExtra("name", name);
					startActivity(intent);

				}
			});
			break;
		case R.id.delete_affirm: // 删除
			if (!adapter.list.isEmpty()) {
				PromptDialogFragment.show(getSupportFragmentManager(), "确定要删除吗？",
						new OnPromptDialogListener() {
							@Override
							public boolean onDialogClick(boolean confirm) {
								if (confirm) {
									// Delete sends "0", then status returns to "1" and mode 2 is
									// kept, so the reload in GetRemoveTaskHandler shows the
									// remaining normal tasks for further deletion.
									status = "0";
									getRemoveTask(adapter.list);
									adapter.notifyDataSetChanged();
									status = "1";
									isRecycle = 2;
									adapter = new TaskInventoryAdapter(
											TaskInventoryActivity.this, mlist,
											taskinventory_view, isRecycle);
									taskinventory_view.setAdapter(adapter);
								}
								return true;
							}
						});
			} else {
				PromptDialogFragment.show(getSupportFragmentManager(),
						"你未选中任何项", new OnPromptDialogListener() {
							@Override
							public boolean onDialogClick(boolean confirm) {
								return true;
							}
						});
			}

			break;
		}

	}

	/**
	 * Comma-joined ids from the last getRemoveTask call, e.g. "4,7".
	 */
	String dataId = "";

	// 删除
	private void getRemoveTask(List<String> list) {

		// Removes later duplicates, keeping first occurrences; j walks down from the end so
		// removing index j never shifts an index still to be checked. Example: [a, b, a, b]
		// becomes [a, b]. This edits the caller's list, which here is adapter.list.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		if (list.size() > 0) {
			for (String userid : list) {
				sb.append(userid).append(",");
			}
		}
		Log.e("getremovertask", "" + list.toString() + "");
		// Drops the trailing comma: "4,7," becomes "4,7". An empty list leaves sb empty, and
		// substring(0, -1) throws, hence the isEmpty checks in both callers.
		dataId = sb.substring(0, sb.length() - 1);
		String yearMonth = year + "-" + (month + 1);
		showLoadingDialog();
		String secret = MD5Util.ToMD5(yearMonth);

		Log.e("getremovertask", "ids==" + ids + "==id==" + id + "==status=="
				+ status);
		// status is sent as the state the selected tasks should move to. The recover and delete
		// confirmations set it to "1" and "0" just before this call.
		ApiRequest.getCleanerTask(this, dataId, status, id, secret,
				new GetRemoveTaskHandler(this));
	}

	/**
	 * Clears the ListView's checked rows and the ids picked in adapter.list; ids is left as it is.
	 */
	public void unSelectedAll() {
		taskinventory_view.clearChoices();
		adapter.list.clear();

	}

	private void initPopwindow() {
		View view = getLayoutInflater().inflate(R.layout.taskpopupwindow, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The background drawable together with setOutsideTouchable lets a touch outside dismiss
		// the popup; setFocusable lets it take key events such as Back.
		popupWindow
				.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// Shows all of mlist again in mode 0; the row listener currently set is left as it is.
		view.findViewById(R.id.inform_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						isRecycle = 0;
						adapter = new TaskInventoryAdapter(
								TaskInventoryActivity.this, mlist,
								taskinventory_view, isRecycle);
						taskinventory_view.setAdapter(adapter);
					}

				});
		view.findViewById(R.id.onte_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						final List<TaskListModel> filtered = new ArrayList<TaskListModel>();
						for (int i = 0; i < mlist.size(); i++) {
							TaskListModel item = new TaskListModel();
							// category must be a numeric string, or Integer.parseInt throws
							// NumberFormatException. This entry keeps categories below 3, e.g. "2"
							// but not "3".
							if (Integer.parseInt(mlist.get(i).category) < 3) {
								item = mlist.get(i);
								filtered.add(item);
							}
						}
						isRecycle = 0;
						// The adapter gets the filtered copy, so mlist stays whole for the other
						// menu entries; the listener below reads adapter.task so positions match
						// the filtered rows.
						adapter = new TaskInventoryAdapter(
								TaskInventoryActivity.this, filtered,
								taskinventory_view, isRecycle);
						taskinventory_view.setAdapter(adapter);
						taskinventory_view
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												TaskInventoryActivity.this,
												TaskDetailActivity.class);
										intent.putExtra("taskId",
												adapter.task.get(position).id);
										intent.putExtra("category",
												adapter.task.get(position).category);
										intent.putExtra("name", name);
										startActivity(intent);

									}
								});

					}

				});
		view.findViewById(R.id.chat_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						final List<TaskListModel> filtered = new ArrayList<TaskListModel>();
						for (int i = 0; i < mlist.size(); i++) {
							TaskListModel item = new TaskListModel();
							// Keeps categories 3 and 4 only; the same numeric-string rule applies.
							if (Integer.parseInt(mlist.get(i).category) >= 3
									&& Integer.parseInt(mlist.get(i).category) <= 4) {
								item = mlist.get(i);
								filtered.add(item);
							}
						}
						isRecycle = 0;
						adapter = new TaskInventoryAdapter(
								TaskInventoryActivity.this, filtered,
								taskinventory_view, isRecycle);
						taskinventory_view.setAdapter(adapter);
						taskinventory_view
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												TaskInventoryActivity.this,
												TaskDetailActivity.class);
										intent.putExtra("taskId",
												adapter.task.get(position).id);
										intent.putExtra("category",
												adapter.task.get(position).category);
										intent.putExtra("name", name);
										startActivity(intent);

									}
								});
					}

				});
		view.findViewById(R.id.friend_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						List<TaskListModel> overdue = new ArrayList<TaskListModel>();
						for (TaskListModel item : mlist) {
							// isTimeout decides per item which tasks count as overdue; mode 0 is
							// set, but the row listener is left unchanged.
							if (item.isTimeout()) {
								overdue.add(item);
							}

						}
						isRecycle = 0;
						adapter = new TaskInventoryAdapter(
								TaskInventoryActivity.this, overdue,
								taskinventory_view, isRecycle);
						taskinventory_view.setAdapter(adapter);

					}
				});
	}

	/**
	 * Handles the response to getCleanerTask sent by getRemoveTask.
	 */
	class GetRemoveTaskHandler extends JsonHttpHandler {

		public GetRemoveTaskHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);

			hideLoadingDialog();
			// The selection has been sent, so ids is emptied before onResume reloads the list with
			// the status current at that moment.
			ids = "";
			onResume();
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			hideLoadingDialog();
		}
	}

	/**
	 * Handles getTaskList responses; the body is parsed as a JSON array of TaskListModel objects.
	 */
	class GetTaskListHandler extends JsonHttpHandler {

		public GetTaskListHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			Log.e("response", "response=" + response);

			hideLoadingDialog();
			Gson gson = new Gson();
			// Gson builds a List<TaskListModel> from the body; it must not be null, or addAll
			// below throws.
			task = gson.fromJson(response,
					new TypeToken<List<TaskListModel>>() {
					}.getType());

			// mlist is refilled in place rather than reassigned, keeping the same object every
			// full-list adapter was built with.
			mlist.clear();
			mlist.addAll(task);
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			// On failure mlist keeps its previous contents and the adapter is not refreshed.
			hideLoadingDialog();
		}
	}


}
