/*
 * A named phone list entry, identified by id.
 */
package com.example.warmcommunication.model;

public class TelephoneListModel extends BaseBean {


    /**
     * id : 13
     * name : 测试
     */

    public String id;
    public String name;
}
