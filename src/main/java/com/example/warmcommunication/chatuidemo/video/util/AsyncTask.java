package com.example.warmcommunication.chatuidemo.video.util;

/**
 * 后台任务：doInBackground 在后台线程执行，onPostExecute 回到主线程
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
