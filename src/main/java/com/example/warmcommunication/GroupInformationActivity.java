/*
 * Shows and edits one chat group's details. getGroupInfo loads a GroupDetailsModel from the server
 * when the screen starts and again on every resume, then fills the member and manager grids, the
 * name labels and two toggle switches. Until that first load succeeds, only the top-right menu
 * responds to taps. Each toggle flips a local string flag and resends both flags through
 * changeModel. An avatar change runs album or camera, then crop, then a Base64 upload, and then
 * reloads. The popup menu offers a report screen and a confirmed leave request.
 */
package com.example.warmcommunication;

import com.example.warmcommunication.http.ApiUrl;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.warmcommunication.adapter.GroupAdminNumberAdapter;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiRequest;
import com.example.warmcommunication.http.JsonHttpHandler;
import com.example.warmcommunication.model.GroupDetailsModel;
import com.example.warmcommunication.model.GroupUserInfo;
import com.example.warmcommunication.picture.BitmapTo;
import com.example.warmcommunication.task.cache.ImageLoader;
import com.dorrivex.NuanTalk.Adapter.GroupMemberAdapter;
import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Helper.HttpHelper;
import com.dorrivex.NuanTalk.Helper.ToastHelper;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.dorrivex.NuanTalk.Listener.OnEditDialogListener;
import com.dorrivex.NuanTalk.Listener.OnPromptDialogListener;
import com.dorrivex.NuanTalk.R;
import com.dorrivex.NuanTalk.Widget.EditDialogFragment;
import com.dorrivex.NuanTalk.Widget.PromptDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Activity that both displays and edits one group. groupdm holds the latest server snapshot, and
 * most click handlers read from it, so they depend on at least one successful getGroupInfo.
 */
public class GroupInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the member picker. onActivityResult has no case for it, so that result
     * falls to the default branch.
     */
    private static final int REQUEST_CODE_ADD_USER = 0;

    /**
     * Distinct request codes let onActivityResult tell the album, camera and crop results apart.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int ALBUM_REQUEST_CODE = 1;
    private static final int CROP_REQUEST_CODE = 4;
    private static final String IMAGE_UNSPECIFIED = "image/*";

    private ImageView mAvatarImageView;
    private TextView nickname_text;
    private TextView sn_text;
    private TextView me_name;
    private LinearLayout home_menu;
    private LinearLayout conceal_lout;
    private LinearLayout enroll_back;
    private TextView group_number;
    private TextView group_name;
    private LinearLayout gly_lout;
    private TextView administrator_number;
    private RelativeLayout head_layout;
    private LinearLayout invite_lout;
    public Window window;
    private GridView mGroupMemberGridView;
    private GridView mGroupManagerGridView;
    private GroupMemberAdapter groupMemberAdapter;
    private GroupMemberAdapter groupManagerAdapter;
    GroupDetailsModel groupdm;
    /**
     * Sent unchanged by changeModel. trouble_flage is its boolean twin, and both toggle code and
     * getGroupInfo update the pair together.
     */
    String is_trouble = "1";// 1为都接受 0 为不接受
    private ImageView mMessageDisturbImageView;
    boolean trouble_flage = true;
    private PopupWindow popupWindow;
    private ImageView phone_shouqun;
    /**
     * Pairs with oauth_flage the same way is_trouble pairs with trouble_flage. The string goes to
     * the server, and the boolean drives the selected state of phone_shouqun.
     */
    String is_show_oauth = "1";// 是否显示电话 0 不显示 1显示
    boolean oauth_flage = true;
    private ImageLoader mImageLoader;
    /**
     * groupId and group_id come from separate intent extras. Every request and every launched
     * screen here uses group_id, and groupId is only stored.
     */
    String groupId;
    String group_id;
    String id;
    /**
     * Ids of all current members, rebuilt on each successful load and handed to the member picker.
     */
    String[] groupNumberId;
    private GroupAdminNumberAdapter groupAdminNumberAdapter;
    /**
     * Year and zero-based month, captured once in initContentView. Every signed request derives
     * its secret from them, so the value stays fixed while the activity lives.
     */
    private int year;
    private int month;

    @Override
    public int getContentView() {
        return R.layout.groupinformation;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // The loader and ids must exist before initView wires the listeners and getGroupInfo
        // issues the first request.
        mImageLoader = new ImageLoader(this);
        Intent intent = super.getIntent();
        groupId = intent.getStringExtra("groupId");
        group_id = intent.getStringExtra("group_id");
        id = AccountBean.getInstance().user_id;
        Time t = new Time();
        t.setToNow(); // 取得系统时间
        // Time.month is zero-based, which is why each place that builds a secret adds one before
        // joining.
        year = t.year;
        month = t.month;
        initView();
        // First load. onResume calls getGroupInfo again, and each call shows and hides the loading
        // dialog on its own.
        getGroupInfo();
    }

    private void initView() {
        // The popup is built before any data arrives, because home_menu is the one click that
        // onClick lets through without groupdm.
        initPopwindow();
        mAvatarImageView = (ImageView) findViewById(R.id.mAvatarImageView);
        nickname_text = (TextView) findViewById(R.id.nickname_text);// 群昵称
        sn_text = (TextView) findViewById(R.id.sn_text);// 群号
        me_name = (TextView) findViewById(R.id.me_name);// 我的名字
        invite_lout = (LinearLayout) findViewById(R.id.invite_lout);// 删除群人
        invite_lout.setOnClickListener(this);
        $(R.id.mGroupNameLayout).setOnClickListener(this);
        gly_lout = (LinearLayout) findViewById(R.id.gly_lout);// 管理员设置
        gly_lout.setOnClickListener(this);

        group_number = (TextView) findViewById(R.id.group_number);// 群成员人数
        group_name = (TextView) findViewById(R.id.group_name);// 群昵称
        administrator_number = (TextView) findViewById(R.id.administrator_number);// 管理员数

        mMessageDisturbImageView = (ImageView) findViewById(R.id.mMessageDisturbImageView);
        mMessageDisturbImageView.setOnClickListener(this);

        phone_shouqun = (ImageView) findViewById(R.id.mShowPhoneNumberImageView); // 是否接受群成员电话
        phone_shouqun.setOnClickListener(this);
        conceal_lout = (LinearLayout) findViewById(R.id.conceal_lout); // 群昵称隐藏域
        enroll_back = (LinearLayout) findViewById(R.id.enroll_back);
        home_menu = (LinearLayout) findViewById(R.id.home_menu);
        home_menu.setOnClickListener(this);
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
        mGroupMemberGridView = (GridView) findViewById(R.id.mGroupMemberGridView);

        mGroupManagerGridView = (GridView) findViewById(R.id.mGroupManagerGridView);

        // Each grid adapter gets two callbacks. One starts an add or management flow, and the
        // other opens a person's profile from the tapped view's tag.
        groupMemberAdapter = new GroupMemberAdapter(this);
        groupMemberAdapter.setAddListener(addListener);
        groupMemberAdapter.setShowListener(showListener);
        mGroupMemberGridView.setAdapter(groupMemberAdapter);

        groupAdminNumberAdapter = new GroupAdminNumberAdapter(this);
        groupAdminNumberAdapter.setAddAdminListener(addAdminListener);
        groupAdminNumberAdapter.setShowAdminListener(showAdminListener);
        mGroupManagerGridView.setAdapter(groupAdminNumberAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after returning from the remove, admin or picker screens so counts and grids
        // reflect changes made there. The notify calls redraw the lists already held until the new
        // response arrives.
        getGroupInfo();
        groupMemberAdapter.notifyDataSetChanged();
        groupAdminNumberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Every case except home_menu reads groupdm, so those clicks are dropped before the first
        // successful load.
        if (groupdm == null && v.getId() != R.id.home_menu) {// 群信息未取到
            return;
        }
        switch (v.getId()) {
            case R.id.mAvatarImageView:
                changeAvatarImage();
                break;
            case R.id.home_menu:
                popupWindow.showAsDropDown(v, 5, 5);
                break;
            case R.id.mMessageDisturbImageView:
                changeMessageDisturb();
                break;
            case R.id.mShowPhoneNumberImageView:
                changeShowPhoneNumber();
                break;
            case R.id.mGroupNameLayout:
                showGroupNameDialog();
                break;
            // Role type and manager count are passed as the model's strings to the removal screen.
            case R.id.invite_lout:
                Intent intent = new Intent(this, RemoveGroupPeople.class);
                intent.putExtra("id", id);
                intent.putExtra("group_id", group_id);
                intent.putExtra("type", groupdm.currentUserInfo.type);
                intent.putExtra("manager_count", groupdm.groupInfo.manager_count);
                startActivity(intent);
                break;
            case R.id.gly_lout:
                // The admin settings screen gets the member count instead of the manager count.
                Intent adminIntent = new Intent(this, GroupAdministratorSet.class);
                adminIntent.putExtra("id", id);
                adminIntent.putExtra("group_id", group_id);
                adminIntent.putExtra("type", groupdm.currentUserInfo.type);
                adminIntent.putExtra("user_count", groupdm.groupInfo.user_count);
                startActivity(adminIntent);
                break;
        }
    }

    private void showGroupNameDialog() {
        EditDialogFragment.show(getSupportFragmentManager(), "群组名字", new OnEditDialogListener() {
            @Override
            public boolean onDialogClick(boolean confirm, String content) {
                // A confirmed empty name returns false and sends no request. A cancel or a
                // non-empty name returns true to EditDialogFragment.
                if (confirm) {
                    if (TextUtils.isEmpty(content)) {
                        return false;
                    }

                    changeGroupName(content);
                }
                return true;
            }
        });
    }

    /**
     * The model and both name labels update only after the server confirms, so a failed rename
     * leaves the shown name unchanged.
     */
    private void changeGroupName(final String content) {
        showLoadingDialog();
        HttpHelper.editGroupName(group_id, content, new ObjectCallBack<String>() {
            @Override
            public void onFailure(String message) {
                hideLoadingDialog();
                ToastHelper.showLong(message);
            }

            @Override
            public void onSuccess(String result) {
                hideLoadingDialog();
                groupdm.groupInfo.name = content;
                nickname_text.setText(content);
                group_name.setText(content);
            }
        });
    }

    // 电话是否不显示
    private void changeShowPhoneNumber() {
        // Flips between shown ("1") and hidden ("0"). Both branches resend the full settings
        // through changeModel, and the switch's selected state follows the local flag whatever the
        // request returns.
        if (oauth_flage) {// 点击前状态是显示
            is_show_oauth = "0";
            oauth_flage = false;
            changeModel();// 是否显示成员电话
        } else {// 点击前状态是不显示，变为显示
            is_show_oauth = "1";
            oauth_flage = true;
            changeModel();// 是否显示成员电话
        }
        phone_shouqun.setSelected(oauth_flage);
    }

    // 接受消息不提示
    private void changeMessageDisturb() {

        // Moving from "1" to "0" sends two requests: AddGroup_validation first, carrying
        // is_trouble already set to "0", then changeModel. Moving back to "1" sends only
        // changeModel.
        if (trouble_flage) {// 点击前状态是都接受
            is_trouble = "0";
            AddGroup_validation();// 都不接受
            trouble_flage = false;
            changeModel();// 是否接受群消息不提示
        } else {// 点击前状态不都接受，都不接受变为都接受
            is_trouble = "1";
            trouble_flage = true;
            changeModel();
        }
        mMessageDisturbImageView.setSelected(trouble_flage);

    }

    // 更换群图像
    private void changeAvatarImage() {
        // Bottom sheet dialog with cancel, album and camera buttons. Its y is set to the display
        // height and its width to match parent, which places it at the screen's bottom edge.
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
                null);
        final Dialog dialog = new Dialog(this,
                R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button storage_btn = (Button) view.findViewById(R.id.storage_btn);
        storage_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 打开系统相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // Picks from external images. The chosen Uri comes back in the result intent's
                // data under ALBUM_REQUEST_CODE.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, ALBUM_REQUEST_CODE);
            }
        });
        Button photograph_btn = (Button) view.findViewById(R.id.photograph_btn);
        photograph_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to temp.jpg at the external storage root. The
                // CAMERA_REQUEST_CODE branch rebuilds that same path instead of reading the
                // returned intent.
                intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, CAMERA_REQUEST_CODE);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request. Refreshing after the
        // member picker relies on onResume, not on this method.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case ALBUM_REQUEST_CODE:
                    // A null result intent from the album skips cropping, so nothing is uploaded.
                    if (data != null) {
                        startCrop(data.getData());
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    File picture = new File(Environment
                            .getExternalStorageDirectory() + "/temp.jpg");
                    startCrop(Uri.fromFile(picture));
                    break;

                case CROP_REQUEST_CODE:
                    // The returned intent is only logged. The cropped image is read from
                    // uritempFile, which startCrop set, and a missing file prints a stack trace
                    // and skips the upload.
                    Log.e("data", "data===" + data);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver()
                                .openInputStream(uritempFile));
                        updateGroupImage(bitmap);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void updateGroupImage(Bitmap bitmap) {
        // The month is made one-based before joining, so a Time month of 0 gives a string ending
        // in "-1". That string is MD5-hashed, the same way changeModel, getConfirm and
        // AddGroup_validation derive theirs.
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        // The whole cropped bitmap, limited to 300×300 by startCrop, is Base64-encoded into the
        // request.
        String image = BitmapTo.bitmapToBase64(bitmap);
        ApiRequest.updateGroupImg(this, group_id, image, secret,
                new UpdateGroupImgHandler(this));
    }

    /**
     * On success it shows a toast and calls onResume directly, which reloads group info and with
     * it the new avatar path. Failure is left to the base handler.
     */
    private class UpdateGroupImgHandler extends JsonHttpHandler {
        public UpdateGroupImgHandler(Context context) {
            super(context);
        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            ToastHelper.showShort("修改成功");
            // Called directly to reuse its reload: getGroupInfo plus the adapter refresh.
            onResume();
        }
    }

    /**
     * Crop destination. startCrop must assign it before the CROP_REQUEST_CODE result arrives,
     * because that branch reads it.
     */
    private Uri uritempFile;

    private void startCrop(Uri uri) {
        // Crop request for a square 1:1 region scaled to 300×300 pixels, written as JPEG to
        // uritempFile.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        uritempFile = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    public void initPopwindow() {
        View popView = getLayoutInflater().inflate(R.layout.out_group, null);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable and outside-touchable settings let the popup take input and respond to taps
        // outside it. The report and leave buttons each dismiss it themselves.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 举报
        popView.findViewById(R.id.report_lout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(GroupInformationActivity.this,
                        InformActivity.class);
                intent.putExtra("group_id", group_id);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        // 退出
        popView.findViewById(R.id.back_lout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving needs confirmation. The popup is dismissed and the exit request sent
                // only on confirm, while true is returned in both cases.
                PromptDialogFragment.show(getSupportFragmentManager(), "是否确定退出本群？", new OnPromptDialogListener() {
                    @Override
                    public boolean onDialogClick(boolean confirm) {
                        if (confirm) {
                            popupWindow.dismiss();
                            getConfirm();
                        }
                        return true;
                    }
                });
            }
        });
    }

    // 群成员添加
    private View.OnClickListener addListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (groupdm == null) {// 群信息未取到
                return;
            }
            Intent intent = new Intent(getApplicationContext(),
                    GroupSelect.class);
            // The picker receives the ids of current members alongside the user and group ids.
            intent.putExtra("groupNumberId", groupNumberId);
            intent.putExtra("id", id);
            intent.putExtra("group_id", group_id);
            startActivityForResult(intent, REQUEST_CODE_ADD_USER);
        }
    };

    // 群成员点击显示
    private View.OnClickListener showListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the tapped view's tag to hold a GroupUserInfo, which is converted to a
            // friend bean for the profile screen.
            GroupUserInfo item = (GroupUserInfo) v.getTag();
            Intent intent = new Intent(getApplicationContext(), PersonalData.class);
            intent.putExtra("FriendBean", item.toFriendBean());
            startActivity(intent);
        }
    };
    /**
     * Same as showListener, but attached to the manager grid's adapter.
     */
    private View.OnClickListener showAdminListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            GroupUserInfo item = (GroupUserInfo) v.getTag();
            Intent intent = new Intent(getApplicationContext(), PersonalData.class);
            intent.putExtra("FriendBean", item.toFriendBean());
            startActivity(intent);
        }
    };

    //身份管理
    private OnClickListener addAdminListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (groupdm == null) {// 群信息未取到
                return;
            }
            // The identity management screen gets the caller's role type along with the ids.
            Intent intent = new Intent(getApplicationContext(), GroupSetAdministrator.class);
            intent.putExtra("id", id);
            intent.putExtra("group_id", group_id);
            intent.putExtra("type", groupdm.currentUserInfo.type);
            startActivity(intent);
        }
    };

    public void back(View view) {
        Intent intent = new Intent();
        // Hands the current group name back to the caller, so an in-screen rename reaches it. The
        // name is null if no load ever succeeded.
        intent.putExtra("GroupName", groupdm == null ? null : groupdm.groupInfo.name);
        setResult(RESULT_OK, intent);
        finish();

    }

    // 获取群组信息
    private void getGroupInfo() {
        showLoadingDialog();
        // Success replaces groupdm and redraws everything from it. Failure shows a toast and
        // leaves the previous snapshot and views as they were.
        HttpHelper.groupInfo(group_id, new ObjectCallBack<GroupDetailsModel>() {
            @Override
            public void onFailure(String message) {
                hideLoadingDialog();
                ToastHelper.showShort(message);
            }

            @Override
            public void onSuccess(GroupDetailsModel result) {
                hideLoadingDialog();
                groupdm = result;

                // Array sized exactly to the member list and filled in list order, so three
                // members give three ids.
                groupNumberId = new String[groupdm.groupUserInfo.size()];
                for (int i = 0; i < groupdm.groupUserInfo.size(); i++) {
                    groupNumberId[i] = groupdm.groupUserInfo.get(i).id;
                }

                groupAdminNumberAdapter.setData(groupdm.groupManagerInfo);
                groupMemberAdapter.setData(groupdm.groupUserInfo);
                // The avatar URL is ApiUrl.HOST, a slash, then the relative path from the server.
                String head = ApiUrl.HOST + "/" + groupdm.groupInfo.head_portrait;
                Log.e(TAG, "head==" + head);
                mImageLoader.DisplayImage(head, mAvatarImageView, false);
                // Role "3" makes the avatar unclickable. Any other role attaches this activity as
                // its listener, which is the only place that listener is set.
                if (groupdm.currentUserInfo.type.equals("3")) {
                    mAvatarImageView.setClickable(false);
                } else {
                    mAvatarImageView.setOnClickListener(GroupInformationActivity.this);
                }
                nickname_text.setText(groupdm.groupInfo.name);
                group_name.setText(groupdm.groupInfo.name);
                sn_text.setText(groupdm.groupInfo.sn);
                me_name.setText(groupdm.currentUserInfo.name);
                is_trouble = groupdm.currentUserInfo.is_trouble;
                is_show_oauth = groupdm.currentUserInfo.is_show_oauth;
                group_number.setText(groupdm.groupInfo.user_count);
                administrator_number.setText(groupdm.groupInfo.manager_count);
                // Role "1" enables the admin settings row, while roles "2" and "3" hide
                // conceal_lout. Other values leave both as they were.
                if (groupdm.currentUserInfo.type.equals("1")) {
                    gly_lout.setEnabled(true);
                } else if (groupdm.currentUserInfo.type.equals("2")) {
                    conceal_lout.setVisibility(View.GONE);
                } else if (groupdm.currentUserInfo.type.equals("3")) {
                    conceal_lout.setVisibility(View.GONE);
                }

                // Only "1" or "0" change the flag. Any other value keeps the previous boolean even
                // though is_trouble was already overwritten with it.
                if (groupdm.currentUserInfo.is_trouble.equals("1")) {
                    trouble_flage = true;
                } else if (groupdm.currentUserInfo.is_trouble.equals("0")) {
                    trouble_flage = false;
                }
                mMessageDisturbImageView.setSelected(trouble_flage);

                // Same rule for the phone-visibility flag: only "1" or "0" change oauth_flage.
                if (groupdm.currentUserInfo.is_show_oauth.equals("1")) {
                    oauth_flage = true;
                } else if (groupdm.currentUserInfo.is_show_oauth.equals("0")) {
                    oauth_flage = false;
                }
                phone_shouqun.setSelected(oauth_flage);
            }
        });
    }

    // 是否都接受网络接口
    private void changeModel() {
        // Sends both flags plus the name shown in me_name, so each toggle also resends the other,
        // unchanged setting.
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        ApiRequest.changeModelvalidation(this, group_id, id, is_trouble,
                me_name.getText().toString(), is_show_oauth, secret,
                new ChangeModelHandler(this));
    }

    // 退出接口
    private void getConfirm() {
        // GetConfirmListHandler hides this loading dialog in both its failure and success
        // callbacks.
        showLoadingDialog();
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        ApiRequest.getGroupExit(this, group_id, id, secret, new GetConfirmListHandler(this));
    }

    /**
     * Exit result handler. On success it closes the screen without calling setResult, unlike
     * back().
     */
    class GetConfirmListHandler extends JsonHttpHandler {
        public GetConfirmListHandler(Context context) {
            super(context);
        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
            hideLoadingDialog();
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            hideLoadingDialog();
            finish();
            ToastHelper.showShort("你已退出该群");
        }
    }

    // 都接受添加接口
    private void AddGroup_validation() {
        // Uses groupdm.groupInfo.id instead of group_id, so it needs groupdm loaded. The guard in
        // onClick ensures that before any toggle.
        String yearMonth = year + "-" + (month + 1);
        String secret = MD5Util.ToMD5(yearMonth);
        Log.i(TAG, "群组id==" + groupdm.groupInfo.id + "用户id==" + id + "加群验证=="
                + is_trouble + "群名片==" + groupdm.groupInfo.name);
        ApiRequest.getAddGroup_validation(this, groupdm.groupInfo.id, id,
                is_trouble, groupdm.groupInfo.name, secret,
                new GetAddGroup_validationHandler(this));
    }

    /**
     * Only logs the response. Failure and finish go to the JsonHttpHandler base.
     */
    class GetAddGroup_validationHandler extends JsonHttpHandler {
        public GetAddGroup_validationHandler(Context context) {
            super(context);
        }

        @Override
        public void onFail(String msg) {
            super.onFail(msg);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            Log.i(TAG, "response" + response);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    // 是否都接受网络接口
    class ChangeModelHandler extends JsonHttpHandler {
        public ChangeModelHandler(Context context) {
            super(context);
        }

        /**
         * Success shows a toast. A failure goes to the base handler, and the local flags keep
         * their toggled values.
         */
        @Override
        public void onDo(String response) {
            super.onDo(response);
            Toast.makeText(GroupInformationActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
        }
    }

}
