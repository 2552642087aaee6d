/*
 * Shows the current account's profile card (avatar, nickname and sn) and opens the settings, help,
 * feedback or profile activity when a row or the avatar is tapped. Setup runs once from
 * initContentView. start captures the current year and month and creates the image loader. init
 * then binds the views and fills them from the cached AccountBean, before a server request
 * refreshes them. The request repeats on every onResume, and GetPersonDataListHandler overwrites
 * the same three views with the server's answer.
 */
package com.dorrivex.NuanTalk.Views.Account;

import com.example.warmcommunication.http.ApiUrl;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.warmcommunication.HelpActivity;
import com.example.warmcommunication.OpinionActivity;
import com.example.warmcommunication.PersonImformationActivity;
import com.example.warmcommunication.SetActivity;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.PersonDataBeans;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.example.warmcommunication.widget.CircleImageView;
import com.google.gson.Gson;
import com.dorrivex.NuanTalk.Base.BaseFragment;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private PersonDataBeans personDataBeans;
    private TextView nikename_text;
    private TextView userid_text;
    private CircleImageView head_portait_image;
    private RelativeLayout set_layout;
    private RelativeLayout help_layout;
    private RelativeLayout opinion_layout;
    /**
     * Set once in start(). month keeps android.text.format.Time's zero-based numbering (0 to 11),
     * so getPersonDataList adds one.
     */
    private int year;
    private int month;
    private ImageLoader mImageLoader;
    private static final String TAG = "MeFragment";

    @Override
    public int getContentView() {
        return R.layout.fragment_me;
    }

    protected void initContentView() {
        super.initContentView();

        start();

    }

    /**
     * Needs mImageLoader already built and getView() non-null, since both are dereferenced here.
     * The values shown come from the cached AccountBean and are replaced when the profile request
     * returns.
     */
    private void init() {
        AccountBean accountBean = AccountBean.getInstance();
        View mefragment = getView();

        set_layout = (RelativeLayout) mefragment.findViewById(R.id.set_layout);
        set_layout.setOnClickListener(this);

        help_layout = (RelativeLayout) mefragment.findViewById(R.id.help_layout);
        help_layout.setOnClickListener(this);

        opinion_layout = (RelativeLayout) mefragment.findViewById(R.id.opinion_layout);
        opinion_layout.setOnClickListener(this);


        head_portait_image = (CircleImageView) mefragment.findViewById(R.id.head_portait_image);
        head_portait_image.setOnClickListener(this);
        mImageLoader.DisplayImage(accountBean.getAvatarImageUrl(), head_portait_image, false);

        nikename_text = (TextView) mefragment.findViewById(R.id.nikename_text);
        nikename_text.setText(accountBean.nick_name);

        userid_text = (TextView) mefragment.findViewById(R.id.userid_text);
        userid_text.setText(accountBean.sn);

    }

    /**
     * Order matters: year and month must be set before getPersonDataList signs the request, and
     * mImageLoader must exist before init() uses it to draw the avatar.
     */
    private void start() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        year = t.year;
        month = t.month;

        mImageLoader = new ImageLoader(this.getActivity());

        init();

        // 获取个人资料
        getPersonDataList();

    }

    @Override
    public void onResume() {
        // Refetches the profile whenever the fragment resumes, so the card shows the server's
        // latest data after returning from the activities opened in onClick.
        super.onResume();

        // 获取个人资料
        getPersonDataList();
    }

    /**
     * 获取个人资料
     */
    private void getPersonDataList() {

        // 年-月
        String date = year + "-" + (month + 1);
        // 要接口的数据md5
        String sign = MD5Util.ToMD5(date);
        // 账号id
        String user_id = AccountBean.getInstance().user_id;

        // The sign is the MD5 of a year-month string with no zero padding. In the fifth month,
        // month is 4, so the string ends in "-5", not "-05". user_id comes from the cached
        // AccountBean.
        ApiRequest.getPersonData(getActivity(), user_id, sign, new GetPersonDataListHandler(getActivity()));

    }

    /**
     * Runs when the profile request succeeds. msg is parsed as PersonDataBeans JSON, and
     * head_portrait is used as a path joined to ApiUrl.HOST with a slash.
     */
    class GetPersonDataListHandler extends JsonHttpHandler {
        public GetPersonDataListHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String msg) {

            super.onDo(msg);
            Log.e(TAG, TAG + msg);
            Gson gson = new Gson();
            personDataBeans = gson.fromJson(msg, PersonDataBeans.class);
            mImageLoader.DisplayImage(ApiUrl.HOST + "/" + personDataBeans.head_portrait, head_portait_image, false);

            nikename_text.setText(personDataBeans.nick_name);
            userid_text.setText(personDataBeans.sn);

        }

    }

    /**
     * Help and feedback are started through the host activity's startActivity, the other two
     * through the fragment's. Unknown ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // 个人资料
            case R.id.head_portait_image:
                Intent personIntent = new Intent(getActivity(), PersonImformationActivity.class);
                startActivity(personIntent);
                break;
            case R.id.set_layout:
                Intent intent = new Intent(getActivity(), SetActivity.class);
                startActivity(intent);
                break;
            case R.id.help_layout:
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                getActivity().startActivity(helpIntent);
                break;
            case R.id.opinion_layout:
                Intent opinionIntent = new Intent(getActivity(), OpinionActivity.class);
                getActivity().startActivity(opinionIntent);
                break;
            default:
                break;
        }

    }
}
