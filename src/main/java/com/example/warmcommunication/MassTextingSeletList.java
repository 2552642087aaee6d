/*
 * Lets the user pick one of their groups, either one they created or one they joined, before
 * moving on to AddGroupObjectActivity. initContentView captures the year and month, reads the mode
 * from the name extra, wires both lists and registers a local receiver. It then fetches the groups
 * once. The response handler copies both group arrays into the lists the adapters share, then
 * shows each list or its empty-state text. A tap starts AddGroupObjectActivity with the mode and
 * group id. A local broadcast with the AddGroupObjectActivity action closes this screen, and the
 * receiver is unregistered in onDestroy.
 */
package com.example.warmcommunication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.warmcommunication.adapter.CreateGroupAdapter;
import com.example.warmcommunication.adapter.JoinGroupAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupListModel;
import com.example.warmcommunication.view.MyListview;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

public class MassTextingSeletList extends BaseActivity {

    /**
     * These lists are shared by reference with the two adapters. The handler only appends to them
     * and nothing here clears them, so the groups are loaded once per screen instance.
     */
    List<GroupListModel.CreateGroup> createGroupList = new ArrayList<GroupListModel.CreateGroup>();
    List<GroupListModel.JoinGroup> joinGroupList = new ArrayList<GroupListModel.JoinGroup>();
    GroupListModel groupListModel;
    CreateGroupAdapter cgadapter;
    JoinGroupAdapter jgadapter;
    private int year;// 年
    private int month;// 月
    private TextView add_text, found_text;

    private LinearLayout back;
    private MyListview found_group_list;
    private MyListview join_group_list;

    /**
     * Mode passed by the caller, 100 when absent. Values 0 and 2 forward the caller's objecId
     * array, 1 does not, and any other value makes a tap do nothing.
     */
    private int name;
    private MyBroadcast myBroadcast;

    @Override
    public int getContentView() {
        return R.layout.masstextingseletlist;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        Time t = new Time();
        t.setToNow();
        year = t.year;
        month = t.month;
        name = getIntent().getIntExtra("name", 100);
        initView();
        getGroupList();
    }

    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        found_group_list = (MyListview) findViewById(R.id.found_group_list);
        join_group_list = (MyListview) findViewById(R.id.join_group_list);
        found_text = (TextView) findViewById(R.id.found_text);
        add_text = (TextView) findViewById(R.id.add_text);

        cgadapter = new CreateGroupAdapter(this, createGroupList);
        jgadapter = new JoinGroupAdapter(this, joinGroupList);
        // Position i indexes createGroupList directly, which matches the tapped row because the
        // adapter is built on that same list.
        found_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (name == 0 || name == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("objecId", getIntent().getStringArrayExtra("objecId"));
                    intent.putExtra("name", name);
                    intent.putExtra("groupId", createGroupList.get(i).group_id);
                    intent.setClass(MassTextingSeletList.this, AddGroupObjectActivity.class);
                    startActivity(intent);
                } else if (name == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("groupId", createGroupList.get(i).group_id);
                    intent.setClass(MassTextingSeletList.this, AddGroupObjectActivity.class);
                    startActivity(intent);
                }
            }
        });
        join_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (name == 0 || name == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("objecId", getIntent().getStringArrayExtra("objecId"));
                    intent.putExtra("name", name);
                    intent.putExtra("groupId", joinGroupList.get(i).group_id);
                    intent.setClass(MassTextingSeletList.this, AddGroupObjectActivity.class);
                    startActivity(intent);
                } else if (name == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("groupId", joinGroupList.get(i).group_id);
                    intent.setClass(MassTextingSeletList.this, AddGroupObjectActivity.class);
                    startActivity(intent);
                }
            }
        });
        myBroadcast = new MyBroadcast();
        IntentFilter intentFilter = new IntentFilter("AddGroupObjectActivity");
        // Pairs with the unregister in onDestroy, so the receiver is removed when the activity is
        // destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcast, intentFilter);
    }

    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends this picker whenever that action is broadcast locally; the extras of the intent
            // are not read.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcast);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getGroupList() {
        // month is zero-based, so one is added: a month value of 0 gives a year followed by -1.
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        showLoadingDialog();
        SharedPreferences prefs = getSharedPreferences("login_text", MODE_PRIVATE);
        // The user id is read from the login_text preferences; if the key is missing, an empty
        // string is sent instead.
        String id = prefs.getString("id", "");
        ApiRequest.getGroupList(this, id, secret, new GetGroupListHandler(this));
    }

    class GetGroupListHandler extends JsonHttpHandler {

        public GetGroupListHandler(Context context) {
            super(context);
        }

        public void onDo(String response) {
            super.onDo(response);
            // The loading dialog opened in getGroupList is closed on both the success path and the
            // failure path.
            hideLoadingDialog();
            Log.e("dasdad", "response" + response);
            Gson gson = new Gson();
            groupListModel = gson.fromJson(response, GroupListModel.class);
            // Both createGroup and joinGroup must be present in the JSON, because the loops read
            // their sizes without a null check.
            for (int k = 0; k < groupListModel.createGroup.size(); k++) {
                createGroupList.add(groupListModel.createGroup.get(k));
            }
            cgadapter.notifyDataSetChanged();
            for (int i = 0; i < groupListModel.joinGroup.size(); i++) {
                joinGroupList.add(groupListModel.joinGroup.get(i));
            }
            jgadapter.notifyDataSetChanged();

            // An adapter is attached only when its list has rows; an empty list hides the view and
            // shows its placeholder text instead.
            if (createGroupList.size() == 0) {
                found_text.setVisibility(View.VISIBLE);
                found_group_list.setVisibility(View.GONE);
            } else {
                found_text.setVisibility(View.GONE);
                found_group_list.setVisibility(View.VISIBLE);
                found_group_list.setAdapter(cgadapter);
            }

            if (joinGroupList.size() == 0) {
                add_text.setVisibility(View.VISIBLE);
                join_group_list.setVisibility(View.GONE);
            } else {
                add_text.setVisibility(View.GONE);
                join_group_list.setVisibility(View.VISIBLE);
                join_group_list.setAdapter(jgadapter);
            }
        }

        public void onFail(String msg) {
            super.onFail(msg);
            hideLoadingDialog();
        }

        public void onFinish() {
            super.onFinish();
        }
    }


}
