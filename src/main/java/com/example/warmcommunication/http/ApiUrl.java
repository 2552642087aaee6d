/*
 * Builds server request addresses: each constant is a path relative to BASE_URL, and callers pass
 * it to getUrl to get the full address, e.g. getUrl(ApiUrl.GROUP_LIST). HOST is also used without
 * the "/app/" segment by model classes such as SharePhoneBean and TaskUserList, which prefix it to
 * the relative head_portrait paths the server returns. All values are static finals computed once
 * when the class is initialised, so setting the nuantalk.server property after that has no effect.
 * Some constants share one path: GROUP_INVITE and BAR_NEAR are both "user/getFriendList", and
 * ADD_TASK and ADDTASKOK are both "task/addTaskOk".
 */
package com.example.warmcommunication.http;

/**
 * 接口链接
 */
public class ApiUrl {
    /** The server: the system property nuantalk.server, else the app's own address. */
    public final static String HOST = System.getProperty("nuantalk.server", "http://203.0.113.10");
    /**
     * HOST comes from a method call and so is not a compile-time constant; it must stay declared
     * above this line, because static fields initialise in textual order and an earlier BASE_URL
     * would read HOST as null and become "null/app/".
     */
    public final static String BASE_URL = HOST + "/app/";

    /**
     * 通用连接
     */
    public static String getUrl(String stringUrl) {
        // Plain concatenation with no separator added or removed: getUrl(REGISTER) gives HOST +
        // "/app/user/register", a path starting with "/" gives a double slash, and a null argument
        // yields a URL ending in "null".
        return BASE_URL + stringUrl;
    }

    /**
     * 点击体验 ios
     */
    public static final String INDEXIOS = "home/indexIos";

    /**
     * 获取验证码
     */
    public static final String VERIFICATION = "user/getValidateCode";

    /**
     * 注册
     */
    public static final String REGISTER = "user/register";

    /**
     * 完善资料
     */
    public static final String CHANGEHEADIMAGE = "user/uploadHeadPortrait";

    /**
     * 首页消息列表
     */
    public static final String GETCHATUSERORGROUPLIST = "home/getChatUserOrGroupList";

    /**
     * 群列表
     */
    public static final String GROUP_LIST = "group/lists";


    /**
     * 群详情
     */
    public static final String GROUP_DETAILS = "group/groupInfo";

    /**
     * 群邀请
     */
    public static final String GROUP_INVITE = "user/getFriendList";


    /**
     * 群邀请界面列表
     */
    public static final String GROUP_INVITE_OBJECT = "group/getGroupUserList";


    /**
     * 搜索用户弹出框填写验证信息
     */
    public static final String FRIEND_ADD_VERIFY = "user/addFriend";

    /**
     * 搜索群填写验证信息
     */
    public static final String GROUP_ADD_VERIFY = "group/joinGroup";

    /**
     * 群邀请界面确认邀请好友
     */
    public static final String GROUP_INVITE_CONFIRM = "group/inviteFriend";


    /**
     * 添加和通讯录好友
     */
    public static final String BAR_NEAR = "user/getFriendList";

    /**
     * 群聊踢出
     */
    public static final String GROUP_REMOVE_MEMBER = "group/removeGrouUser";


    /**
     * 任务 添加短信
     */
    public static final String ADD_PHONE_LIST = "phonelist/addList";

    /**
     * 任务 任务清除
     */
    public static final String CLEANER_TASK = "task/setTask";

    /**
     * 任务 任务列表
     */
    public static final String TASK_LIST = "task/lists";

    /**
     * 任务 编辑修改短信
     */
    public static final String EDIT_PHONE_LISTOK = "phonelist/editListOk";

    /**
     * 任务 短信列表
     */
    public static final String TELEPHONE_LIST = "phonelist/lists";

    /**
     * 任务 短信列表删除
     */
    public static final String DELETE_PHONE_LIST = "phonelist/del";

    /**
     * 任务 编辑任务
     */
    public static final String COMPILE_TASK = "task/editTask";

    /**
     * 新建任务
     */
    public static final String ADD_TASK = "task/addTaskOk";

    /**
     * 任务详情编辑修改
     */
    public static final String MODIFICATION_TASK = "task/editTaskOk";

    /**
     * 新建任务
     */
    public static final String ADDTASKOK = "task/addTaskOk";

    /**
     * 发送群通知
     */
    public static final String SEND_INFORM = "group/groupNotice";

    /**
     * 新建群通知发送
     */
    public static final String SEND = "group/groupSendNotice";

    /**
     * 发送群通知任务列表
     */
    public static final String GROUP_INFORM_LIST = "group/groupNoticeList";

    /**
     * 任务 短信详情
     */
    public static final String TELEPHONE_LIST_DETAILS = "phonelist/editList";

    /**
     * 任务 编辑修改短信
     */
    public static final String SETNOTETASK = "task/setNoteTask";

    /**
     * 任务 编辑修改短信
     */
    public static final String GETNOTETASK = "task/getNoteTask";

    /**
     * 任务 编辑修改短信
     */
    public static final String GETGROUPNOTETASK = "task/getGroupNoteTask";

    /**
     * 任务 任务发送群短信列表
     */
    public static final String GROUP_INFORM = "report/lists";

    /**
     * 个人设置 好友设置
     */
    public static final String INDIVIDUAL_SET = "user/chatSet";


    /**
     * 创建群
     */
    public static final String FOUND_GROUP = "group/createGroup";

    /**
     * 删除好友
     */
    public static final String DELETE_FRIEND = "user/delFriend";

    /**
     * 群套餐消息设置
     */
    public static final String EXTRACT_TASK_ADD = "group/groupNoticeSeting";

    /**
     * 全局搜索
     */
    public static final String GLOBAL_SEARCH = "search/searchAll";

    /**
     * 添加好友
     */
    public static final String FRIEND_ADD = "search/searchUserOrGroup";

    /**
     * 群验证审核
     */
    public static final String GROUP_ADD_VERIFY_SEND = "validate/sendValidate";

    /**
     * 改群验证设置
     */
    public static final String ADDGROUP_VALIDATION = "group/setGroupTrouble";

    /**
     * 群验证审核
     */
    public static final String SHOWREQUIRE = "validate/showRequire";

    /**
     * 审核群加入用户
     */
    public static final String ALLOWREQUIRE = "validate/allowRequire";

    /**
     * 改变群管理员
     */
    public static final String GROUP_SET = "group/setManager";

    /**
     * 全部用户信息
     */
    public static final String GET_PERSONDATA = "user/userCenter";

    /**
     * 保存群聊设置
     */
    public static final String CHAT_SET = "user/chatSetOk";

    /**
     * 个人中心修改数据
     */
    public static final String AMEND_INFORMATION = "user/editUserInfo";

    /**
     * 隐私设置 个人设置 显示个人设置
     */
    public static final String PRIVACY_SHOW = "user/userSetting";

    /**
     * 取消群管理员
     */
    public static final String GROUP_REMOVE_ADMINISTRATOR = "group/changeManager";

    /**
     * 短信验证码
     */
    public static final String MULTISMS = "Multisms/sendMsg";

    /**
     * 更换手机号码-验证原手机号码
     */
    public static final String EDITPHONENUMBER = "user/editPhoneNumber";

    /**
     * 验证码
     */
    public static final String EDITPHONECHECKPWD = "user/editPhoneCheckPwd";

    /**
     * 更换头像
     */
    public static final String UPDATEGROUPIMG = "group/updateGroupImg";

    /**
     * 系统通知中的群通知详情
     */
    public static final String GROUP_INFORMATION_PARTICULARS = "systemnotice/groupNoteDetail";

    /**
     * 意见举报理由
     */
    public static final String GROUP_INFORM_TYPE = "report/reportOther";

    /**
     * 系统通知 列表
     */
    public static final String SYSTEMINFORMLIST = "systemnotice/lists";

    /**
     * 系统通知详情
     */
    public static final String SYSTEMINFORMPARTICULARS = "systemnotice/systemNoteDetail";


    /**
     * 退群
     */
    public static final String GROUP_EXIT = "group/exitGroup";

    /**
     * 群通知详情
     */
    public static final String GROUP_INFORM_PARTICULARS = "group/groupNoticeDetial";

}
