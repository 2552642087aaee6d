/*
 * Screen that shows a task list filled by MassTaskListAdapter, with a back control that closes the
 * screen.
 */
package com.example.warmcommunication;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.warmcommunication.adapter.MassTaskListAdapter;
import com.example.warmcommunication.chatuidemo.activity.BaseActivity;
import com.dorrivex.NuanTalk.R;

public class MassTaskList extends BaseActivity implements View.OnClickListener {

	private LinearLayout enroll_back;
	private LinearLayout tasklist_delete;
	private ListView task_list;
	MassTaskListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.masstasklist);
		initView();

		// The adapter is created after initView, so task_list has already been found when it is
		// attached.
		adapter = new MassTaskListAdapter(this);
		task_list.setAdapter(adapter);
	}

	private void initView() {

		enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
		enroll_back.setOnClickListener(this);

		tasklist_delete = (LinearLayout) findViewById(R.id.tasklist_delete);
		tasklist_delete.setOnClickListener(this);

		task_list = (ListView) findViewById(R.id.task_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enroll_back:
			finish();
			break;

		default:
			break;
		}

	}

}
