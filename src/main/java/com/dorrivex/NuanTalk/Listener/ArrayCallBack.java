package com.dorrivex.NuanTalk.Listener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Request callback that reads the reply's data array into a list of T, T taken from the
 * subclass. Data that is no array, such as the message text of an empty reply, gives an empty
 * list.
 */
public abstract class ArrayCallBack<T> extends BaseCallBack {

    public abstract void onSuccess(ArrayList<T> result);

    @Override
    public void onSuccess(String data) {
        ArrayList<T> result = null;
        if (data != null && data.trim().startsWith("[")) {
            Type type = TypeToken.getParameterized(ArrayList.class, ObjectCallBack.getType(getClass(), ArrayCallBack.class)).getType();
            result = new Gson().fromJson(data, type);
        }
        onSuccess(result != null ? result : new ArrayList<T>());
    }
}
