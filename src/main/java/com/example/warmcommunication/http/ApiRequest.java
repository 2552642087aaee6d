/*
 * Builds the app's form requests to its server and starts them asynchronously. Each request method
 * creates its own loopj RequestParams and fills it with String fields, plus a few int or JSONArray
 * fields. It adds the caller's secret under sign, turns a relative path such as user/register into
 * a URL through ApiUrl.getUrl, and posts it with AsyncHttp.post, returning the RequestHandle; the
 * result arrives later on the caller's JsonHttpHandler. No state is kept between calls, so this
 * class imposes no call order. Several methods share one endpoint and differ only in the keys they
 * send, notably user/editUserInfo, task/editTaskOk and group/groupNoticeSeting.
 */
package com.example.warmcommunication.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;

/**
 * API接口请求参数封装类
 */
public class ApiRequest {

    /**
     * Logcat tag for the Log.i calls that trace ids and fields in the report, member-list, admin,
     * extract-to-task and privacy requests.
     */
    private static final String TAG = "ApiRequest";

    /**
     * Returns a new RequestParams holding only os=android on every call, so a caller can add
     * fields without affecting later calls. None of the request methods in this class start from
     * it; each builds its own empty RequestParams, so their requests carry no os field.
     */
    public static RequestParams getBaseParams() {
        RequestParams params = new RequestParams();
        params.put("os", "android");
        return params;
    }

    /**
     * 获取公共的登录参数
     *
     * @return params
     */
    public static RequestParams getBaseLoginParams(Context context) {
        // The context argument is not read, so the result is the same as getBaseParams: a fresh
        // set holding only os=android.
        return getBaseParams();
    }

    /**
     * Sends the phone number under phone_number together with sign to user/register. The returned
     * loopj RequestHandle is what a caller keeps to cancel or query the request while it runs; the
     * response itself reaches handler.
     */
    public static RequestHandle getregister(Context context, String mobile_phone, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone_number", mobile_phone);//账号
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/register"), params, handler);
    }

    /**
     * 获取手机好友列表
     */
    public static RequestHandle getNearBarList(Context context, String id, String secret, JsonHttpHandler handler) {
        // Sends only user_id and sign. getGroupInviteList builds this exact request to the same
        // user/getFriendList path, so changing this endpoint's fields affects both methods.
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/getFriendList"), params, handler);
    }

    /**
     * 删除好友
     */
    public static RequestHandle getDeleteFriend(Context context, String me_id, String id, String secret, JsonHttpHandler handler) {
        // The caller's own id comes first (me_id goes to user_id) and the other user second (id
        // goes to friend_id). Both are Strings, so a swapped call still compiles and sends each id
        // under the wrong key.
        RequestParams params = new RequestParams();
        params.put("user_id", me_id);
        params.put("friend_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/delFriend"), params, handler);
    }

    /**
     * 单人设置信息
     */
    public static RequestHandle getIndividualSet(Context context, String me_id, String id, String secret, JsonHttpHandler handler) {
        // Uses the same user_id and friend_id pair as the delete call but posts to user/chatSet.
        // The writes for these chat settings are getAccredit and getModifyAccredit, which post to
        // user/chatSetOk.
        RequestParams params = new RequestParams();
        params.put("user_id", me_id);
        params.put("friend_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/chatSet"), params, handler);
    }

    /**
     * 群列表
     */
    public static RequestHandle getGroupList(Context context, String id, String secret, JsonHttpHandler handler) {
        // Only user_id and sign are sent, so this request carries no paging or filter fields.
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/lists"), params, handler);
    }

    /**
     * 发起群聊
     */
    public static RequestHandle getFoundGroup(Context context, String id, String gp_name, String gp_number, String is_validate, String is_show_oauth, String hx_account, String secret, JsonHttpHandler handler) {
        // All seven values are Strings, including max_num and the flags is_validate and
        // is_show_oauth, so callers must pass them already formatted as the server expects.
        // hx_account is sent to group/createGroup in the same request as the group data.
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("group_name", gp_name);
        params.put("max_num", gp_number);
        params.put("is_validate", is_validate);
        params.put("is_show_oauth", is_show_oauth);
        params.put("hx_account", hx_account);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/createGroup"), params, handler);
    }

    /**
     * 群详情
     */
    public static RequestHandle getGroupParticular(Context context, String id, String group_id, String secret, JsonHttpHandler handler) {
        // The group id goes under the key id rather than group_id, as it also does in
        // getGroupExit, getAGroupVerify, getSend and updateGroupImg. The user id is the second
        // argument and the group id the third here, which is the reverse of getGroupExit.
        RequestParams params = new RequestParams();
        params.put("id", group_id);
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/groupInfo"), params, handler);
    }

    /**
     * 获取举报列表
     */
    public static RequestHandle getGroupInform(Context context, String secret, JsonHttpHandler handler) {
        // This three-argument overload reads the list of report reasons from report/lists and
        // sends nothing but sign. The four-argument getGroupInform posts to group/groupNotice
        // instead, so Java picks the endpoint by the number of arguments.
        RequestParams params = new RequestParams();
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("report/lists"), params, handler);
    }

    /**
     * 提交举报
     */
    public static RequestHandle getGroupInformType(Context context, String item_id, String yh_id, String group_id, String secret, JsonHttpHandler handler) {
        // Reports a group: item_id, a reason id from report/lists, goes under report_id and yh_id
        // goes under from_id. getGroupInformType2 posts to the same report/reportOther path with
        // user_id instead of group_id, so only the key that is present tells the two kinds of
        // report apart.
        RequestParams params = new RequestParams();
        params.put("report_id", item_id);
        params.put("from_id", yh_id);
        params.put("group_id", group_id);
        params.put("sign", secret);
        Log.i(TAG, "report_id==" + item_id + "==from_id==" + yh_id + "==group_id==" + group_id);
        return AsyncHttp.post(context, ApiUrl.getUrl("report/reportOther"), params, handler);
    }

    /**
     * 提交举报
     */
    public static RequestHandle getGroupInformType2(Context context, String item_id, String yh_id, String user_id, String secret, JsonHttpHandler handler) {
        // Matches getGroupInformType field for field, except that the reported id is sent under
        // user_id.
        RequestParams params = new RequestParams();
        params.put("report_id", item_id);
        params.put("from_id", yh_id);
        params.put("user_id", user_id);
        params.put("sign", secret);
        Log.i(TAG, "report_id==" + item_id + "==from_id==" + yh_id + "==user_id==" + user_id);
        return AsyncHttp.post(context, ApiUrl.getUrl("report/reportOther"), params, handler);
    }

    /**
     * 退出群聊
     */
    public static RequestHandle getGroupExit(Context context, String group_id, String id, String secret, JsonHttpHandler handler) {
        // Arguments run group first, then user: group_id goes to id and id goes to user_id.
        RequestParams params = new RequestParams();
        params.put("id", group_id);
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/exitGroup"), params, handler);
    }

    /**
     * 获取手机好友列表
     */
    public static RequestHandle getGroupInviteList(Context context, String id, String secret, JsonHttpHandler handler) {
        // Sends exactly the request that getNearBarList sends: the same user_id and sign to
        // user/getFriendList, so both calls receive the same response.
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/getFriendList"), params, handler);
    }

    /**
     * 邀请好友加入群聊
     */
    public static RequestHandle getGroupInvite(Context context, String id, String group_id, JSONArray datas, String secret, JsonHttpHandler handler) {
        // All invitees go as one JSONArray under guest rather than as repeated fields, so the
        // caller must build the whole array before calling. This method sends the group under
        // group_id, not id.
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("group_id", group_id);
        params.put("guest", datas);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/inviteFriend"), params, handler);
    }

    /**
     * 获取添加群成员参数
     */
    public static RequestHandle getGroupInviteParameter(Context context, String group_id, String id, String mtype, String secret, JsonHttpHandler handler) {
        // mtype is forwarded unchanged under type to group/getGroupUserList. Its value is not
        // checked here, and Log.i records all three ids before the post.
        RequestParams params = new RequestParams();
        params.put("group_id", group_id);
        params.put("user_id", id);
        params.put("type", mtype);
        params.put("sign", secret);
        Log.i(TAG, "group_id==" + group_id + "==user_id==" + id + "==type==" + mtype);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/getGroupUserList"), params, handler);
    }

    /**
     * 移除群成员
     */
    public static RequestHandle getRemoveGroupMember(Context context, String group_id, String id, String secret, JsonHttpHandler handler) {
        // The argument named id is sent under user_ids as a single String, so several members have
        // to be combined into that one String by the caller.
        RequestParams params = new RequestParams();
        params.put("group_id", group_id);
        params.put("user_ids", id);
        params.put("sign", secret);
        Log.i(TAG, "group_id==" + group_id + "==user_ids==" + id);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/removeGrouUser"), params, handler);
    }

    /**
     * 设为管理员
     */
    public static RequestHandle getSetAdministrator(Context context, String group_id, String user_ids, String secret, JsonHttpHandler handler) {
        // Has the same field layout as getRemoveGroupAdministrator and differs only in the path:
        // group/setManager here, group/changeManager there. Calling the wrong method still sends a
        // well-formed request and draws no error from this code.
        RequestParams params = new RequestParams();
        params.put("group_id", group_id);
        params.put("user_ids", user_ids);
        params.put("sign", secret);
        Log.i(TAG, "group_id==" + group_id + "==user_ids==" + user_ids);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/setManager"), params, handler);
    }

    /**
     * 移除管理员
     */
    public static RequestHandle getRemoveGroupAdministrator(Context context, String group_id, String user_ids, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("group_id", group_id);
        params.put("user_ids", user_ids);
        params.put("sign", secret);
        Log.i(TAG, "group_id==" + group_id + "==user_ids==" + user_ids);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/changeManager"), params, handler);
    }

    /**
     * 获取代办事项列表
     */
    public static RequestHandle getTaskList(Context context, String id, String status, String secret, JsonHttpHandler handler) {
        // status is forwarded as a String. getCleanerTask sends a status under the same key to
        // task/setTask along with the task ids it lists.
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("status", status);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/lists"), params, handler);
    }

    /**
     * 新增代办
     */
    public static RequestHandle getAddTask(Context context, String cate, String id, String importance_id, String hx_msg_id, String title, String content, String time, String is_voice, String is_shake, String is_image, String secret, JsonHttpHandler handler) {
        // Sends ten fields plus sign to task/addTaskOk, tied to the current user by user_id.
        // getaddTaskOk_two posts to the same path but sends sender_id and receiver_id instead of
        // user_id, and no title, time or alert flags, so only the keys present tell the two
        // requests apart.
        RequestParams params = new RequestParams();
        params.put("category", cate);
        params.put("user_id", id);
        params.put("importance_id", importance_id);
        params.put("title", title);
        params.put("content", content);
        params.put("remind_time", time);
        params.put("is_voice", is_voice);//语音提示
        params.put("is_shake", is_shake);//震动提示
        params.put("hx_msg_id", hx_msg_id);
        params.put("is_image", is_image);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/addTaskOk"), params, handler);
    }

    /**
     * 修改代办
     */
    public static RequestHandle getModificationTask(Context context, String id, String task_id, String content, String title, String time, String importance_id, String type, String is_voice, String is_shake, String secret, String is_image, JsonHttpHandler handler) {
        // Parameter order differs from getAddTask: task_id follows id, content comes before title,
        // and secret sits before is_image near the end. All of them are Strings, so swapping
        // is_image and secret compiles without warning and sends each value under the other's key.
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("task_id", task_id);
        params.put("content", content);
        params.put("title", title);
        params.put("remind_time", time);
        params.put("importance_id", importance_id);
        params.put("type", type);
        params.put("is_voice", is_voice);//语音提示
        params.put("is_shake", is_shake);//震动提示
        params.put("sign", secret);
        params.put("is_image", is_image);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/editTaskOk"), params, handler);
    }

    /**
     * 清除代办事项
     */
    public static RequestHandle getCleanerTask(Context context, String list, String status, String id, String secret, JsonHttpHandler handler) {
        // list is one String sent under ids, so clearing several tasks needs their ids already
        // joined by the caller in the form task/setTask reads.
        RequestParams params = new RequestParams();
        params.put("ids", list);
        params.put("status", status);
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/setTask"), params, handler);
    }

    /**
     * 编辑代办条目的参数
     */
    public static RequestHandle getCompile(Context context, String task_id, String category, String id, String secret, JsonHttpHandler handler) {
        // Reads one task from task/editTask, identified by task_id, category and user. The
        // matching save request in this class is getModificationTask, which posts to
        // task/editTaskOk.
        RequestParams params = new RequestParams();
        params.put("task_id", task_id);
        params.put("category", category);
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/editTask"), params, handler);
    }

    /**
     * 群聊天信息
     */
    public static RequestHandle getGroupInform(Context context, String id, String secret, JsonHttpHandler handler) {
        // Here id is the group id, sent under id to group/groupNotice. Because the report-list
        // getGroupInform has one argument fewer, the two overloads never resolve to each other.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/groupNotice"), params, handler);
    }

    /**
     * 新通知公告
     */
    public static RequestHandle getSend(Context context, String group_id, String id, String send_title, String send_content, String is_active, String ids, String secret, JsonHttpHandler handler) {
        // group_id goes under id and the caller's own id under sender_id. receiver_ids is a single
        // String, so the recipients must already be combined by the caller; is_active is forwarded
        // as given.
        RequestParams params = new RequestParams();
        params.put("id", group_id);
        params.put("sender_id", id);
        params.put("title", send_title);
        params.put("content", send_content);
        params.put("is_active", is_active);
        params.put("receiver_ids", ids);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/groupSendNotice"), params, handler);
    }

    /**
     * 群组-通知详情
     */
    public static RequestHandle getGroupNewsParticulars(Context context, String news_id, String id, String secret, JsonHttpHandler handler) {
        // Reads a group notice detail from systemnotice/groupNoteDetail. getInformParticulars
        // sends the same id and user_id keys to group/groupNoticeDetial, so choosing the method is
        // what chooses the server path.
        RequestParams params = new RequestParams();
        params.put("id", news_id);
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("systemnotice/groupNoteDetail"), params, handler);
    }

    /**
     * 获取系统通知消息详情
     */
    public static RequestHandle getSystemInformMessageParticulars(Context context, String news_id, String id, String secret, JsonHttpHandler handler) {
        // Uses the same two keys as getGroupNewsParticulars; only the path,
        // systemnotice/systemNoteDetail, differs.
        RequestParams params = new RequestParams();
        params.put("id", news_id);
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("systemnotice/systemNoteDetail"), params, handler);
    }

    /**
     * 群通知列表
     */
    public static RequestHandle getInformList(Context context, String id, int page, String secret, JsonHttpHandler handler) {
        // page passes straight through with no range check, so a page of 0 or a negative page
        // reaches group/groupNoticeList as given.
        RequestParams params = new RequestParams();
        // page is an int. RequestParams sends it as its decimal text, so page 3 goes out as
        // "3".
        params.put("user_id", id);
        params.put("page", page);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/groupNoticeList"), params, handler);
    }

    /**
     * 系统通知消息列表
     */
    public static RequestHandle getSystemInformList(Context context, String id, int page, String secret, JsonHttpHandler handler) {
        // Has the same user_id, page and sign layout as getInformList, posted to
        // systemnotice/lists. Nothing here keeps track of the current page, so the caller
        // increases page itself to load more.
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("page", page);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("systemnotice/lists"), params, handler);
    }

    /**
     * 群——通知详情
     */
    public static RequestHandle getInformParticulars(Context context, String id, String user_id, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("user_id", user_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/groupNoticeDetial"), params, handler);
    }

    /**
     * 设置授权基本参数
     */
    public static RequestHandle getAccredit(Context context, String me_id, String lxr_id, String is_trouble, String is_show_oauth, String secret, JsonHttpHandler handler) {
        // Writes the is_trouble and is_show_oauth flags for one friend to user/chatSetOk.
        // getModifyAccredit posts to the same path with name instead of these two flags, so each
        // call carries only its own fields.
        RequestParams params = new RequestParams();
        params.put("user_id", me_id);
        params.put("friend_id", lxr_id);
        params.put("is_trouble", is_trouble);
        params.put("is_show_oauth", is_show_oauth);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/chatSetOk"), params, handler);
    }

    /**
     * 修改授权名称
     */
    public static RequestHandle getModifyAccredit(Context context, String me_id, String friend_id, String name, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", me_id);
        params.put("friend_id", friend_id);
        params.put("name", name);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/chatSetOk"), params, handler);
    }

    /**
     * 全局搜索
     */
    public static RequestHandle getGlobalSearch(Context context, String param, String me_id, String secret, JsonHttpHandler handler) {
        // param is the raw search text and is neither trimmed nor checked here. getFriendAddition
        // sends the same three keys to search/searchUserOrGroup instead of search/searchAll.
        RequestParams params = new RequestParams();
        params.put("param", param);
        params.put("user_id", me_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("search/searchAll"), params, handler);
    }

    /**
     * 好友加入搜索
     */
    public static RequestHandle getFriendAddition(Context context, String param, String me_id, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("param", param);
        params.put("user_id", me_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("search/searchUserOrGroup"), params, handler);
    }

    /**
     * 好友加入-发送验证请求
     */
    public static RequestHandle getAFriendVerify(Context context, String lxr_id, String id, String secret, JsonHttpHandler handler) {
        // The other person's id is the first id argument (lxr_id goes to friend_id) and the
        // caller's own id the second (id goes to user_id).
        RequestParams params = new RequestParams();
        params.put("friend_id", lxr_id);
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/addFriend"), params, handler);
    }

    /**
     * 群加入-发送验证请求
     */
    public static RequestHandle getAGroupVerify(Context context, String group_id, String id, String secret, JsonHttpHandler handler) {
        // The group id goes under id here, while getAGroupVerifySend sends it as group_id to
        // validate/sendValidate. Moving fields between these two requests therefore needs that key
        // renamed.
        RequestParams params = new RequestParams();
        params.put("id", group_id);
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/joinGroup"), params, handler);
    }

    /**
     * 群加入-发送验证请求
     */
    public static RequestHandle getAGroupVerifySend(Context context, String yh_id, String group_id, String group_verify_content, String is_show_oauth, String secret, JsonHttpHandler handler) {
        // yh_id is sent as user_id, the verification text goes under content, and is_show_oauth is
        // forwarded as given.
        RequestParams params = new RequestParams();
        params.put("user_id", yh_id);
        params.put("group_id", group_id);
        params.put("content", group_verify_content);
        params.put("is_show_oauth", is_show_oauth);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("validate/sendValidate"), params, handler);
    }

    /**
     * 手机好友列表
     */
    public static RequestHandle getTelephoneList(Context context, String me_id, String secret, JsonHttpHandler handler) {
        // Reads the phone contact lists from phonelist/lists. addPhoneList, editPhoneListOk and
        // deletePhoneList post to other paths under the same phonelist prefix.
        RequestParams params = new RequestParams();
        params.put("user_id", me_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("phonelist/lists"), params, handler);
    }

    /**
     * 手机结交-详情
     */
    public static RequestHandle getTelephoneDetails(Context context, String phone_id, String secret, JsonHttpHandler handler) {
        // Sends only the list id under id, plus sign, with no user_id, to phonelist/editList.
        RequestParams params = new RequestParams();
        params.put("id", phone_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("phonelist/editList"), params, handler);
    }

    /**
     * 首页列表
     */
    public static RequestHandle getHomeList(Context context, String id, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("home/indexIos"), params, handler);
    }

    /**
     * 根据环信ID获取用户
     */
    public static RequestHandle getChatUserOrGroupList(Context context, String id, String hx_account, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // hx_account is one String sent under the plural key hx_accounts, so several accounts must
        // already be combined into that String.
        params.put("user_id", id);
        params.put("hx_accounts", hx_account);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("home/getChatUserOrGroupList"), params, handler);
    }

    /**
     * 通过消息id获取消息信息
     */
    public static RequestHandle getNoteTaskList(Context context, String sender_id, String receiver_id, String hx_msg_ids, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // Looks up tasks linked to one-to-one chat messages by sender, receiver and a String of
        // message ids. getQunNoteTaskList does the same for group messages, sending only
        // hx_msg_ids to task/getGroupNoteTask.
        params.put("sender_id", sender_id);
        params.put("receiver_id", receiver_id);
        params.put("hx_msg_ids", hx_msg_ids);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/getNoteTask"), params, handler);
    }

    /**
     * 通过群消息id获取消息信息
     */
    public static RequestHandle getQunNoteTaskList(Context context, String hx_msg_ids, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("hx_msg_ids", hx_msg_ids);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/getGroupNoteTask"), params, handler);
    }

    /**
     * 新增代办
     */
    public static RequestHandle getaddTaskOk_two(Context context, String category, String sender_id, String receiver_id, String hx_msg_ids, String secret, String content, String is_image, JsonHttpHandler handler) {
        // secret comes before content and is_image in the argument list; all three are Strings, so
        // the compiler won't catch a swap. hx_msg_ids is sent under the singular key hx_msg_id,
        // the same key getAddTask uses.
        RequestParams params = new RequestParams();
        params.put("category", category);
        params.put("sender_id", sender_id);
        params.put("receiver_id", receiver_id);
        params.put("hx_msg_id", hx_msg_ids);
        params.put("content", content);
        params.put("is_image", is_image);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/addTaskOk"), params, handler);
    }

    /**
     * 抽取成代办
     */
    public static RequestHandle getExtractTask_add(Context context, String id, String group_notice_task_id, String content, String title, String time, String importance_id, String is_voice, String is_shake, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // Posts to task/editTaskOk, the path getModificationTask also uses, and sends
        // group_notice_task_id as task_id. Unlike getExtractTask_add2 it sends no type, and unlike
        // getModificationTask it sends no is_image.
        params.put("user_id", id);
        params.put("task_id", group_notice_task_id);
        params.put("content", content);
        params.put("title", title);
        params.put("remind_time", time);
        params.put("importance_id", importance_id);
        params.put("is_voice", is_voice);
        params.put("is_shake", is_shake);
        params.put("sign", secret);
        Log.i(TAG, "当前用户id==" + id + "任务id==" + group_notice_task_id + "任务内容==" + content + "任务标题==" + title + "提醒时间==" + time + "重要程度==" + importance_id + "声音提示==" + is_voice + "震动提示==" + is_shake);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/editTaskOk"), params, handler);
    }

    /**
     * 抽取成代办——反馈
     */
    public static RequestHandle getExtractTask_add2(Context context, String id, String group_notice_task_id, String content, String title, String time, String importance_id, String type, String is_voice, String is_shake, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // Matches getExtractTask_add plus a type field; whether type is present is the only
        // difference between the two requests to task/editTaskOk.
        params.put("user_id", id);
        params.put("task_id", group_notice_task_id);
        params.put("content", content);
        params.put("title", title);
        params.put("remind_time", time);
        params.put("importance_id", importance_id);
        params.put("type", type);
        params.put("is_voice", is_voice);
        params.put("is_shake", is_shake);
        params.put("sign", secret);
        Log.i(TAG, "当前用户id==" + id + "任务id==" + group_notice_task_id + "任务内容==" + content + "任务标题==" + title + "提醒时间==" + time + "重要程度==" + importance_id + "反馈==" + type + "声音提示==" + is_voice + "震动提示==" + is_shake);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/editTaskOk"), params, handler);
    }

    /**
     * 对通知的操作----反馈
     */
    public static RequestHandle getExtractTask_addition(Context context, String id, String user_id, String notice_task_id, String is_feedback, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // Three methods post to group/groupNoticeSeting with id, user_id and notice_task_id. This
        // one adds only is_feedback; getExtractTask_addition2 adds importance, sender, title,
        // content and type; getGroupExtractTask adds remind_time on top of those.
        params.put("id", id);
        params.put("user_id", user_id);
        params.put("notice_task_id", notice_task_id);
        params.put("is_feedback", is_feedback);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/groupNoticeSeting"), params, handler);
    }

    /**
     * 对通知的操作
     */
    public static RequestHandle getExtractTask_addition2(Context context, String id, String user_id, String notice_task_id, String importance_id, String sender_id, String title, String content, String type, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("user_id", user_id);
        params.put("notice_task_id", notice_task_id);
        params.put("importance_id", importance_id);
        params.put("sender_id", sender_id);
        params.put("title", title);
        params.put("content", content);
        params.put("type", type);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/groupNoticeSeting"), params, handler);
    }

    /**
     * 对通知的操作
     */
    public static RequestHandle getGroupExtractTask(Context context, String remind_time, String id, String user_id, String notice_task_id, String importance_id, String sender_id, String title, String content, String type, String secret, JsonHttpHandler handler) {
        // remind_time is the first String argument after context, a position it holds in no other
        // method here. Apart from it, the fields match getExtractTask_addition2.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("user_id", user_id);
        params.put("notice_task_id", notice_task_id);
        params.put("importance_id", importance_id);
        params.put("sender_id", sender_id);
        params.put("title", title);
        params.put("content", content);
        params.put("remind_time", remind_time);
        params.put("type", type);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/groupNoticeSeting"), params, handler);
    }

    /**
     * 获取隐私设置
     */
    public static RequestHandle getPrivacyShow(Context context, String id, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // Reads the settings from user/userSetting. The matching writes are the
        // getAmendInformation variants and getUpdataVoice, Shake, City, Name and Sex, which all
        // post to user/editUserInfo.
        params.put("user_id", id);
        params.put("sign", secret);
        Log.i(TAG,"用户id=="+id);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/userSetting"), params, handler);
    }

    /**
     * 修改资料
     */
    public static RequestHandle getAmendInformation(Context context, String id, String add_validate, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // Each user/editUserInfo method here sends user_id, sign and exactly one setting,
        // add_validate in this case. Changing two settings therefore takes two requests and two
        // handler callbacks.
        params.put("user_id", id);
        params.put("add_validate", add_validate);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 修改资料-----is_show_oauth
     */
    public static RequestHandle getAmendInformation2(Context context, String id, String is_show_oauth, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("is_show_oauth", is_show_oauth);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 修改资料-----search_for_id
     */
    public static RequestHandle getAmendInformation3(Context context, String id, String search_for_id, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("search_for_id", search_for_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 修改资料-----search_for_phone
     */
    public static RequestHandle getAmendInformation4(Context context, String id, String search_for_phone, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("search_for_phone", search_for_phone);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 设置声音
     */
    public static RequestHandle getUpdataVoice(Context context, String id, String is_voice, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("is_voice", is_voice);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 设置震动
     */
    public static RequestHandle getUpdataShake(Context context, String id, String is_shake, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("is_shake", is_shake);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 修改城市
     */
    public static RequestHandle getUpdataCity(Context context, String id, String address, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("address", address);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 修改用户名
     */
    public static RequestHandle getUpdataName(Context context, String id, String nick_name, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("nick_name", nick_name);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 修改手机号
     */
    public static RequestHandle getUpdataPhone(Context context, String id, String phone_number, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // Unlike the other profile setters, this posts to user/editPhoneNumber.
        // getEditPhoneCheckPwd and getAcquireVerification post to the password-check and
        // validate-code paths of the same user module.
        params.put("user_id", id);
        params.put("phone_number", phone_number);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editPhoneNumber"), params, handler);
    }

    /**
     * 修改性别
     */
    public static RequestHandle getUpdataSex(Context context, String id, String sex, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        params.put("sex", sex);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editUserInfo"), params, handler);
    }

    /**
     * 修改头像
     */
    public static RequestHandle getUpdataHead(Context context, String id, String head_portrait, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // head_portrait is a String value and no file part is attached, so the image reaches
        // user/uploadHeadPortrait only in whatever String form the caller passes.
        params.put("user_id", id);
        params.put("head_portrait", head_portrait);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/uploadHeadPortrait"), params, handler);
    }

    /**
     * 修改手机号——验证密码
     */
    public static RequestHandle getEditPhoneCheckPwd(Context context, String id, String password, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // The password String is forwarded unchanged under password to user/editPhoneCheckPwd.
        params.put("user_id", id);
        params.put("password", password);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/editPhoneCheckPwd"), params, handler);
    }

    /**
     * 获取短信验证码
     */
    public static RequestHandle getAcquireVerification(Context context, String phone, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // No user id is needed: only phone_number and sign are sent. The number uses the same key
        // as in getregister and getUpdataPhone.
        params.put("phone_number", phone);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/getValidateCode"), params, handler);
    }

    /**
     * 设置群消息免打扰
     */
    public static RequestHandle getAddGroup_validation(Context context, String group_id, String id, String is_trouble, String name, String secret, JsonHttpHandler handler) {
        // Shares group/setGroupTrouble with changeModelvalidation, which sends the same fields
        // plus is_show_oauth.
        RequestParams params = new RequestParams();
        params.put("group_id", group_id);
        params.put("user_id", id);
        params.put("is_trouble", is_trouble);
        params.put("name", name);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/setGroupTrouble"), params, handler);
    }

    /**
     * 设置群授权信息
     */
    public static RequestHandle changeModelvalidation(Context context, String group_id, String id, String is_trouble, String name, String is_show_oauth, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("group_id", group_id);
        params.put("user_id", id);
        params.put("is_trouble", is_trouble);
        params.put("name", name);
        params.put("is_show_oauth", is_show_oauth);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/setGroupTrouble"), params, handler);
    }

    /**
     * 删除手机好友
     */
    public static RequestHandle deletePhoneList(Context context, String user_id, String id, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // The argument order is user_id then id, while the puts add id first; only the key names
        // shape the request, not the order of the puts.
        params.put("id", id);
        params.put("user_id", user_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("phonelist/del"), params, handler);
    }

    /**
     * 个人资料信息
     */
    public static RequestHandle getPersonData(Context context, String user_id, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("user/userCenter"), params, handler);
    }

    /**
     * 消息-详情-同意
     */
    public static RequestHandle agree(Context context, String user_id, String require_id, String validate_id, String status, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // Answers a pending request: require_id and validate_id identify it and status carries the
        // decision, all forwarded as Strings. showRequire reads the content behind a validate_id
        // from validate/showRequire.
        params.put("user_id", user_id);
        params.put("require_id", require_id);
        params.put("validate_id", validate_id);
        params.put("status", status);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("validate/allowRequire"), params, handler);
    }

    /**
     * 新建手机好友
     */
    public static RequestHandle addPhoneList(Context context, String user_id, String name, JSONArray datas, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // The contact details go as a JSONArray under detail_list. editPhoneListOk sends the same
        // layout plus the list id under id, to phonelist/editListOk.
        params.put("detail_list", datas);
        params.put("name", name);
        params.put("user_id", user_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("phonelist/addList"), params, handler);
    }

    /**
     * 编辑手机好友
     */
    public static RequestHandle editPhoneListOk(Context context, String user_id, String name, String phone_id, JSONArray datas, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("detail_list", datas);
        params.put("name", name);
        params.put("user_id", user_id);
        params.put("id", phone_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("phonelist/editListOk"), params, handler);
    }

    /**
     * 记录代办的id
     */
    public static RequestHandle setNoteTask(Context context, String hx_msg_id, int importance_id, String type, String category, String secret, JsonHttpHandler handler) {
        // importance_id is an int here, while every other method takes it as a String; it goes out
        // as its decimal text, so 2 is sent as "2". The request is keyed by hx_msg_id and carries
        // no user id.
        RequestParams params = new RequestParams();
        params.put("category", category);
        params.put("importance_id", importance_id);
        params.put("hx_msg_id", hx_msg_id);
        params.put("type", type);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("task/setNoteTask"), params, handler);
    }

    /**
     * 通过验证id获取内容
     */
    public static RequestHandle showRequire(Context context, String validate_id, String user_id, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        params.put("validate_id", validate_id);
        params.put("user_id", user_id);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("validate/showRequire"), params, handler);
    }

    /**
     * 修改群图像
     */
    public static RequestHandle updateGroupImg(Context context, String id, String head_portrait, String secret, JsonHttpHandler handler) {
        // The group id goes under id, the same key the group detail and exit requests use for the
        // group.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("head_portrait", head_portrait);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("group/updateGroupImg"), params, handler);
    }

    /**
     * 多条消息
     */
    public static RequestHandle multiSMS(Context context, String user_id, String sender_phone, String secret, JsonHttpHandler handler) {
        RequestParams params = new RequestParams();
        // The user id goes under global_user_id, a key no other method here uses. The path
        // Multisms/sendMsg starts with a capital M and is passed to ApiUrl.getUrl exactly as
        // written.
        params.put("global_user_id", user_id);
        params.put("sender_phone", sender_phone);
        params.put("sign", secret);
        return AsyncHttp.post(context, ApiUrl.getUrl("Multisms/sendMsg"), params, handler);
    }
}
