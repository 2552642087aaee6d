/*
 * Each server endpoint is one static method that names its path and form fields and hands them to
 * post, which adds the account and month fields and queues the request. The callback picks how the
 * reply is read: an ObjectCallBack reads the data as one object and an ArrayCallBack reads it as a
 * list, so the type argument of the callback passed at each call decides the decoding. The methods
 * keep no state of their own. The only inputs they share are the account that
 * AccountBean.getInstance returns at the moment of the call and the device clock.
 */
package com.dorrivex.NuanTalk.Helper;

import com.android.http.RequestManager;
import com.dorrivex.NuanTalk.Base.FriendsSearchBean;
import com.dorrivex.NuanTalk.Bean.AccountBean;
import com.dorrivex.NuanTalk.Bean.FriendBean;
import com.dorrivex.NuanTalk.Bean.GroupListBean;
import com.dorrivex.NuanTalk.Bean.PhoneBean;
import com.dorrivex.NuanTalk.Bean.ReceiverTaskBean;
import com.dorrivex.NuanTalk.Bean.TaskBean;
import com.dorrivex.NuanTalk.Bean.VerificodeBean;
import com.dorrivex.NuanTalk.Listener.ArrayCallBack;
import com.dorrivex.NuanTalk.Listener.BaseCallBack;
import com.dorrivex.NuanTalk.Listener.ObjectCallBack;
import com.example.warmcommunication.encryption.MD5Util;
import com.example.warmcommunication.http.ApiUrl;
import com.example.warmcommunication.model.GlobalSearchModel;
import com.example.warmcommunication.model.GroupDetailsModel;
import com.example.warmcommunication.model.GroupInformListModel;
import com.example.warmcommunication.model.GroupUserInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's API. Every request is a form POST that also carries the logged-in user's user_id
 * and the month's sign; the callback hears the reply later, on the main thread. Passwords go out
 * hashed with MD5Util.ToMD, as the other screens send them.
 */
public class HttpHelper {

    //--------------------------------------------------------
    //    账号
    //--------------------------------------------------------

    public static void login(String phone, String password, ObjectCallBack<AccountBean> callBack) {
        // The password is hashed before it enters the form. If AccountBean.getInstance() already
        // returns an account, post adds its user_id to this request as well.
        post("user/login", callBack, "phone_number", phone, "password", MD5Util.ToMD(password));
    }

    /**
     * 获取注册验证码
     */
    public static void getVerificode(String phone, ObjectCallBack<VerificodeBean> callBack) {
        // Only the phone number goes out here. checkVerify later sends the received code as
        // validate_code, together with the same phone number and the rest of the profile.
        post("user/register", callBack, "phone_number", phone);
    }

    /**
     * 完成注册
     */
    public static void checkVerify(String phone_number, String validate_code, String nick_name, String country,
                                   String password, ObjectCallBack<AccountBean> callBack) {
        // The password is hashed with the same MD5Util.ToMD as in login, so both requests send it
        // in one form.
        post("user/checkVerify", callBack, "phone_number", phone_number, "validate_code", validate_code,
                "nick_name", nick_name, "country", country, "password", MD5Util.ToMD(password));
    }

    /**
     * 验证当前密码
     */
    public static void updatePassword(String password, ObjectCallBack<String> callBack) {
        // Only the hashed password is sent. The user is identified by the user_id that post adds
        // from the current account.
        post("user/updatePwd", callBack, "password", MD5Util.ToMD(password));
    }

    /**
     * 记录拨号，type 1 打电话，2 查话费
     */
    public static void addDail(String from_phone, String to_phone, int type, ObjectCallBack<String> callBack) {
        // type goes out as decimal text, so 2 becomes "2". Nothing here limits it to the two
        // documented values.
        post("user/addDail", callBack, "from_phone", from_phone, "to_phone", to_phone, "type", String.valueOf(type));
    }

    //--------------------------------------------------------
    //    好友
    //--------------------------------------------------------

    public static <T> void getFriendList(ArrayCallBack<T> callBack) {
        // The method is generic in T, so the caller's ArrayCallBack subclass picks the element
        // type the reply array is read into. The request has no fields beyond those post adds.
        post("user/getFriendList", callBack);
    }

    public static void addFriend(String friend_id, ObjectCallBack<String> callBack) {
        // addFriend and deleteFriend differ only in path. Both send friend_id as given.
        post("user/addFriend", callBack, "friend_id", friend_id);
    }

    public static void deleteFriend(String friend_id, ObjectCallBack<String> callBack) {
        // The same form as addFriend, posted to the delete path.
        post("user/delFriend", callBack, "friend_id", friend_id);
    }

    /**
     * 修改好友备注名
     */
    public static void modifyName(String friend_id, String name, ObjectCallBack<String> callBack) {
        // The remark is sent under the field name name, on the chatSetOk path. chatSet, just
        // below, reads into a GroupUserInfo instead.
        post("user/chatSetOk", callBack, "friend_id", friend_id, "name", name);
    }

    public static void chatSet(String friend_id, ObjectCallBack<GroupUserInfo> callBack) {
        // Only friend_id is sent, and the reply is read as a GroupUserInfo.
        post("user/chatSet", callBack, "friend_id", friend_id);
    }

    /**
     * 搜索好友及群中的好友
     */
    public static void getUserInfoList(String key, ArrayCallBack<FriendsSearchBean> callBack) {
        // The search text goes out under the field name param, as in searchAll.
        post("user/getUserInfoList", callBack, "param", key);
    }

    public static void sendFriendValidate(String receiver_id, String content, int flag, ObjectCallBack<String> callBack) {
        // Shares validate/sendValidate with sendGroupValidate. A friend request carries
        // receiver_id where the group one carries group_id, and flag goes out as decimal text in
        // is_show_oauth.
        post("validate/sendValidate", callBack, "receiver_id", receiver_id, "content", content,
                "is_show_oauth", String.valueOf(flag));
    }

    //--------------------------------------------------------
    //    搜索、首页
    //--------------------------------------------------------

    public static void searchAll(String param, ObjectCallBack<GlobalSearchModel> callBack) {
        // The whole search text goes out as one param field, and the reply is read as a single
        // GlobalSearchModel.
        post("search/searchAll", callBack, "param", param);
    }

    /**
     * 由环信账号查用户和群，hx_accounts 以逗号分隔
     */
    public static <T> void getChatUserOrGroupList(String hx_accounts, ObjectCallBack<T> callBack) {
        // Callers join account ids with commas, so conversations a1 and g7 give "a1,g7". T is
        // chosen by the callback's class, such as ChatBean on the home tab.
        post("home/getChatUserOrGroupList", callBack, "hx_accounts", hx_accounts);
    }

    //--------------------------------------------------------
    //    群组
    //--------------------------------------------------------

    public static void loadGroupList(ObjectCallBack<GroupListBean> callBack) {
        // Nothing is sent beyond the fields post adds.
        post("group/lists", callBack);
    }

    public static void groupInfo(String group_id, ObjectCallBack<GroupDetailsModel> callBack) {
        // The group is named id here, while the other group calls send group_id.
        post("group/groupInfo", callBack, "id", group_id);
    }

    public static void editGroupName(String group_id, String name, ObjectCallBack<String> callBack) {
        // group_id and the new name are sent as given.
        post("group/editGroupName", callBack, "group_id", group_id, "name", name);
    }

    public static void getGroupUserList(String group_id, String type, ArrayCallBack<FriendBean> callBack) {
        // type is passed through unchanged, and the reply array is read into FriendBean items.
        post("group/getGroupUserList", callBack, "group_id", group_id, "type", type);
    }

    /**
     * @param guest 被邀请好友的 JSON 数组
     */
    public static void inviteFriend(String group_id, String guest, ObjectCallBack<String> callBack) {
        // guest is a whole JSON array carried in one string field.
        post("group/inviteFriend", callBack, "group_id", group_id, "guest", guest);
    }

    public static void sendGroupValidate(String group_id, String content, int flag, ObjectCallBack<String> callBack) {
        // This is the group form of sendFriendValidate: group_id takes the place of receiver_id,
        // and flag is again sent as decimal text.
        post("validate/sendValidate", callBack, "group_id", group_id, "content", content,
                "is_show_oauth", String.valueOf(flag));
    }

    public static void groupNoticeList(int page, ArrayCallBack<GroupInformListModel> callBack) {
        // page goes out as decimal text.
        post("group/groupNoticeList", callBack, "page", String.valueOf(page));
    }

    //--------------------------------------------------------
    //    任务
    //--------------------------------------------------------

    public static void getTaskList(ArrayCallBack<TaskBean> callBack) {
        // status "1" lists active tasks. getRecycleTaskList uses the same path with "0".
        post("task/lists", callBack, "status", "1");
    }

    /**
     * 回收站中的任务
     */
    public static void getRecycleTaskList(ArrayCallBack<TaskBean> callBack) {
        // status "0" selects the recycle bin from the same task/lists path.
        post("task/lists", callBack, "status", "0");
    }

    /**
     * 把任务移入回收站，ids 以逗号分隔
     */
    public static void deleteTask(String ids, ObjectCallBack<String> callBack) {
        // deleteTask and recycleTask share task/setTask and the comma-separated ids format. The
        // status sent matches the list that then shows the tasks: 0 for getRecycleTaskList, 1 for
        // getTaskList.
        post("task/setTask", callBack, "ids", ids, "status", "0");
    }

    /**
     * 从回收站恢复任务
     */
    public static void recycleTask(String ids, ObjectCallBack<String> callBack) {
        // status "1" returns the tasks to the list that getTaskList reads.
        post("task/setTask", callBack, "ids", ids, "status", "1");
    }

    public static void editTask(String task_id, String category, ObjectCallBack<TaskBean> callBack) {
        // Only the id and category are sent, and the reply is read as one TaskBean.
        post("task/editTask", callBack, "task_id", task_id, "category", category);
    }

    public static void editTaskOk(String task_id, String content, String title, String remind_time, String importance,
                                  String type, String is_voice, String is_shake, String is_image,
                                  ObjectCallBack<String> callBack) {
        // All nine task fields go out together. importance is sent under the field name
        // importance_id.
        post("task/editTaskOk", callBack, "task_id", task_id, "content", content, "title", title,
                "remind_time", remind_time, "importance_id", importance, "type", type, "is_voice", is_voice,
                "is_shake", is_shake, "is_image", is_image);
    }

    public static void updateImportance(String task_id, String importance, ObjectCallBack<String> callBack) {
        // Reuses editTaskOk with only task_id and importance_id, so only that value is in the
        // form.
        post("task/editTaskOk", callBack, "task_id", task_id, "importance_id", importance);
    }

    public static void updateTaskType(String task_id, String type, ObjectCallBack<String> callBack) {
        // Reuses editTaskOk with only task_id and type.
        post("task/editTaskOk", callBack, "task_id", task_id, "type", type);
    }

    /**
     * 新建个人任务
     */
    public static void addTask(String importance, String title, String content, String remind_time, String is_voice,
                               String is_shake, String hx_msg_id, String is_image,
                               ObjectCallBack<ReceiverTaskBean> callBack) {
        // category "0" marks a task of one's own. The reminder time and the voice, shake and image
        // flags pass through as the given strings.
        post("task/addTaskOk", callBack, "category", "0", "importance_id", importance, "title", title,
                "content", content, "remind_time", remind_time, "is_voice", is_voice, "is_shake", is_shake,
                "hx_msg_id", hx_msg_id, "is_image", is_image);
    }

    /**
     * 由聊天消息向对方发起任务
     */
    public static void addTask(String sender_id, String receiver_id, String hx_msg_id, String content, String is_image,
                               ObjectCallBack<ReceiverTaskBean> callBack) {
        // category "1" is sent with both sender_id and receiver_id. No importance, title or
        // reminder is sent in this form.
        post("task/addTaskOk", callBack, "category", "1", "sender_id", sender_id, "receiver_id", receiver_id,
                "hx_msg_id", hx_msg_id, "content", content, "is_image", is_image);
    }

    /**
     * 把聊天消息记为自己的任务
     */
    public static void addSimpleTask(String importance, String content, String hx_msg_id, String is_image,
                                     ObjectCallBack<ReceiverTaskBean> callBack) {
        // A shorter category "0" form, with no title, reminder time, voice or shake flags.
        post("task/addTaskOk", callBack, "category", "0", "importance_id", importance, "content", content,
                "hx_msg_id", hx_msg_id, "is_image", is_image);
    }

    /**
     * 单聊消息上的任务，hx_msg_ids 以逗号分隔
     */
    public static void getNoteTask(String sender_id, String receiver_id, String hx_msg_ids,
                                   ArrayCallBack<TaskBean> callBack) {
        // hx_msg_ids is joined with commas like hx_accounts. Single chats also name both sides of
        // the chat.
        post("task/getNoteTask", callBack, "sender_id", sender_id, "receiver_id", receiver_id,
                "hx_msg_ids", hx_msg_ids);
    }

    /**
     * 群聊消息上的任务
     */
    public static void getGroupNoteTask(String hx_msg_ids, ArrayCallBack<TaskBean> callBack) {
        // The group form sends only the message ids.
        post("task/getGroupNoteTask", callBack, "hx_msg_ids", hx_msg_ids);
    }

    //--------------------------------------------------------
    //    号码本
    //--------------------------------------------------------

    /**
     * @param detail_list 号码的 JSON 数组
     */
    public static void addList(String name, String detail_list, ObjectCallBack<String> callBack) {
        // detail_list travels as one JSON string field.
        post("phonelist/addList", callBack, "name", name, "detail_list", detail_list);
    }

    public static void editListOk(String id, String name, String detail_list, ObjectCallBack<String> callBack) {
        // The same fields as addList, plus the id of the list being edited.
        post("phonelist/editListOk", callBack, "id", id, "name", name, "detail_list", detail_list);
    }

    public static void editList(String id, ArrayCallBack<PhoneBean> callBack) {
        // Only the id is sent, and the reply array is read into PhoneBean items.
        post("phonelist/editList", callBack, "id", id);
    }

    /**
     * Posts the name/value pairs to the path under the API base. A null value leaves its field
     * out; a null callback ignores the reply.
     */
    private static void post(String path, BaseCallBack callBack, String... fields) {
        // Fields are read two at a time: fields[0] is a name and fields[1] its value, and so on.
        // An odd count throws ArrayIndexOutOfBoundsException at the last name, and a repeated name
        // keeps its later value.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        // These puts come after the caller's fields, so user_id and sign always replace any pair
        // of the same name passed in. With no account yet, user_id is left out.
        AccountBean account = AccountBean.getInstance();
        if (account != null) params.put("user_id", account.user_id);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: March is 2 and becomes 3, so the hashed text
        // is the year, a dash and 3, with no zero padding. The value changes only when the
        // device's local month changes.
        params.put("sign", MD5Util.ToMD5(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)));

        // A no-op callback takes the place of null, so RequestManager is always handed an object
        // to call back.
        if (callBack == null) callBack = new BaseCallBack() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        };
        RequestManager.getInstance().post(ApiUrl.getUrl(path), params, callBack, 0);
    }
}
