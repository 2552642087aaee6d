/*
 * One task in the task list, with the server's fields kept as public strings apart from the
 * timeout flag and importance id, which are ints.
 */
package com.example.warmcommunication.model;

public class TaskListModel extends BaseBean {

    public String id;
    public String title;
    public String content;
    /**
     * 发送任务类型 1=>粗接任务 0->短信群发 系统通知发送群 3->系统通知发个人
     */
    public String type;
    public String time;
    public String category;
    /**
     * 是否有图片 1有 0 没有
     */
    public String is_image;
    public String read_per;
    public String confirm_per;
    public int time_out;
    public String is_rush;
    public int importance_id;

    /**
     * Only exactly 1 counts as timed out; the default 0 and any other value read as not timed out.
     */
    public boolean isTimeout() {
        return time_out == 1;
    }
}
