/*
 * The user's groups, split into those created and those joined; the two nested row types have
 * identical fields, so code that reads one can read the other.
 */
package com.example.warmcommunication.model;

import java.util.List;

public class GroupListModel extends BaseBean {

    public List<CreateGroup> createGroup;
    public List<JoinGroup> joinGroup;

    public class JoinGroup extends BaseBean {
        public String group_id;
        public String hx_group_id;
        public String name;
        public String head_portrait;
        public String is_manager;
    }

    public class CreateGroup extends BaseBean {
        public String group_id;
        public String hx_group_id;
        public String name;
        public String head_portrait;
        public String is_manager;
    }
}
