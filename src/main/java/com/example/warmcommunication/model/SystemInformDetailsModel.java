/*
 * Holds the whole response envelope for a system notice detail, with status and errorMsg next to
 * the payload; the payload in Data is a join request.
 */
package com.example.warmcommunication.model;

public class SystemInformDetailsModel extends BaseBean {


    /**
     * data : {"status":"0","create_time":"2016-01-08 15:42:11","content":"222","sex":"0","nick_name":"来电测试",
     * "sn":"70001","head_portrait":"/uploads/ic_launcher.png","user_id":"1"}
     * errorMsg : 请求成功
     * status : 1
     */

    public Data data;
    public String errorMsg;
    public String status;

    /**
     * Payload fields, kept as strings; status is the review state described below, and the
     * remaining fields identify the requesting user.
     */
    public class Data extends BaseBean {
        /**
         * 审核状态 0 未处理 1 为同意 2 为驳回
         */
        public String status;
        public String create_time;
        public String content;
        public String sex;
        public String nick_name;
        public String sn;
        public String head_portrait;
        public String user_id;
    }
}
