/*
 * Pairs a receiver task id with a user task id.
 */
package com.dorrivex.NuanTalk.Bean;

public class ReceiverTaskBean {

    public String receiver_task_id;
    public String user_task_id;
}
