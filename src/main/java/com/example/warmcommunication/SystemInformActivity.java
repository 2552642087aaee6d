/*
 * Shows the logged-in user's system notifications in a paged list that can be pulled down to
 * reload and pulled up to load the next page. onResume and pull-down reset page to 1 and clear
 * mlist; pull-up increments page and clears mlist. getInformList then requests that page, and
 * GetInformListHandler parses the JSON array into mlist and either replaces (page 1) or appends to
 * the adapter's items. Every request is signed with the MD5 of a year-month string taken once in
 * initContentView. Tapping a row opens a detail screen. Agreeing from a row sends an agree request
 * and, on success, reloads from page 1.
 */
package com.example.warmcommunication;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.warmcommunication.adapter.SystemInformAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.SystemInformList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知  页面
 *
 */
public class SystemInformActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, SystemInformAdapter.AgreeListener {

    private static final String TAG = "SystemInformActivity";
    private LinearLayout enroll_back;
    String id;
    PullToRefreshListView list;
    SystemInformAdapter systemInformAdapter;
    List<SystemInformList> systemInformList;
    /**
     * Holds only the page being fetched: it is cleared before each request and filled by
     * GetInformListHandler, which then hands it to the adapter.
     */
    List<SystemInformList> mlist = new ArrayList<SystemInformList>();    //将集合重新加载为一开始的集合，注册成SystemInformAdapter的数据
    private int year;
    private int month;
    /**
     * 1-based page number sent with each list request; 1 makes the handler replace the adapter's
     * items, any larger value makes it append.
     */
    int page = 1;


    @Override
    public int getContentView() {
        return R.layout.systeminform;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        id = AccountBean.getInstance().user_id;
        // Year and month are read once here and reused by every signed request this screen sends.
        Time t = new Time();
        t.setToNow();
        year = t.year;
        month = t.month;
        initView();
    }

    private void initView() {
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        list = (PullToRefreshListView) findViewById(R.id.list);

        // BOTH enables the header gesture (onPullDownToRefresh) and the footer gesture
        // (onPullUpToRefresh).
        list.setMode(PullToRefreshBase.Mode.BOTH);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen restarts from an empty buffer at page 1, so the handler resets
        // the adapter with setItems instead of appending.
        mlist.clear();
        page = 1;
        getInformList();
    }

    private void init() {
        // The (true, false) proxy affects only the header layout and (false, true) only the
        // footer, so each pull direction gets its own labels.
        ILoadingLayout startLabels = list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 松开时
        ILoadingLayout endLabels = list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("正在加载...");// 松开时
        list.setOnRefreshListener(this);
        systemInformAdapter = new SystemInformAdapter(this, this, this);
        list.setAdapter(systemInformAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SystemInformActivity.this, SystemInformationActivity.class);
                // PullToRefreshListView adds its loading header as the first ListView row, so
                // positions are shifted by one: tapping the first notification gives position 1,
                // which maps to data index 0.
                intent.putExtra("news_id", systemInformAdapter.data.get(position - 1).id);
                intent.putExtra("type", systemInformAdapter.data.get(position - 1).type);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the list request again through ReloadInformListHandler, which only logs the
            // response and hides the dialog; the adapter is not updated.
            case R.id.consent:
                // 同意加入
                reloadInformList();
                break;
            default:
                break;
        }
    }

    @Override
    public void agreeListener(String require_id, String validate_id) {
        showLoadingDialog();
        // Time.month is 0-based, so month + 1 is the calendar month, written without zero padding:
        // t.month 0 gives "<year>-1". Its MD5 is sent as the request signature.
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        // The literal "1" is sent as the agree status; the user id is read again from AccountBean
        // rather than taken from the id field.
        ApiRequest.agree(this, AccountBean.getInstance().user_id, require_id, validate_id, "1", secret, new AgreeHandler(this));
    }

    class AgreeHandler extends JsonHttpHandler {

        public AgreeHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            hideLoadingDialog();
            systemInformAdapter.notifyDataSetChanged();
            // After the server accepts, the list is reloaded from page 1 through the pull-down
            // path, so the agreed row shows its new state.
            onPullDownToRefresh(list);
        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
            hideLoadingDialog();

        }
    }

    private void reloadInformList() {
        showLoadingDialog();
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        ApiRequest.getSystemInformList(this, id, page, secret, new ReloadInformListHandler(this));
    }


    class ReloadInformListHandler extends JsonHttpHandler {

        public ReloadInformListHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            Log.e(TAG, "response==" + response);
            hideLoadingDialog();
        }


        @Override
        public void onFail(String msg) {
            super.onFail(msg);
            hideLoadingDialog();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * 系统通知
     */
    private void getInformList() {
        // Shared by onResume and pull-up; the current page value decides both which server page is
        // requested and how the handler merges it.
        String yearMonth = year + "-" + (month + 1);
        showLoadingDialog();
        String secret = MD5Util.ToMD5(yearMonth);
        ApiRequest.getSystemInformList(this, id, page, secret, new GetInformListHandler(this));
    }

    //    个人或者群组的请求列表
    class GetInformListHandler extends JsonHttpHandler {

        public GetInformListHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            hideLoadingDialog();
            Log.e("tag", "response==" + response);
            Gson gson = new Gson();
            // The response is a JSON array; the TypeToken keeps the generic element type Gson
            // needs to build SystemInformList objects.
            systemInformList = gson.fromJson(response, new TypeToken<List<SystemInformList>>() {
            }.getType());
            mlist.addAll(systemInformList);
            // On page 1, mlist holds the whole list and replaces the adapter data; on later pages
            // pull-up has cleared mlist first, so it holds only the new page, which is appended.
            if (page == 1) {
                systemInformAdapter.setItems(mlist);
            } else {
                systemInformAdapter.addItems(mlist);
            }
        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
            hideLoadingDialog();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Ends the refreshing state begun by the pull gesture or by setRefreshing, so the list
            // can be pulled again.
            list.onRefreshComplete();
        }
    }

    private void setAdapter() {
        Log.i(TAG, "第二个位置==" + mlist.size());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //位置标签是个人通知
                if (mlist.get(position).type.equals("1")) {
                    Intent intent = new Intent(SystemInformActivity.this, SystemInformDetails.class);
                    intent.putExtra("news_id", mlist.get(position).id);
                    startActivity(intent);
                }
                //位置标签是群组通知
                else if (mlist.get(position).type.equals("2")) {
                    Intent intent = new Intent(SystemInformActivity.this, SystemInformGroupMessaging.class);
                    intent.putExtra("news_id", mlist.get(position).id);
                    startActivity(intent);
                }
                //位置标签是系统消息
                else if (mlist.get(position).type.equals("3")) {
                    Intent intent = new Intent(SystemInformActivity.this, SystemInformMessageParticulars.class);
                    intent.putExtra("news_id", mlist.get(position).id);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The current date and time, abbreviated, become the header's last-updated text.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // page is reset here and again in onResume, which this method reuses to clear mlist and
        // fetch page 1.
        page = 1;
        list.setRefreshing();
        onResume();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: after the first load page is 1; one pull-up requests page 2 and appends it, a
        // second requests page 3.
        page++;
        list.setRefreshing();
        // Clearing first leaves only the incoming page in mlist, so addItems appends just the new
        // rows.
        mlist.clear();
        getInformList();
    }
}
