package com.dorrivex.NuanTalk.Listener;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Request callback that reads the reply's data into a T. T is taken from the subclass, e.g.
 * {@code new ObjectCallBack<AccountBean>() {...}}. With T = String the subclass's own
 * onSuccess(String) receives the data text as it came.
 */
public abstract class ObjectCallBack<T> extends BaseCallBack {

    public abstract void onSuccess(T result);

    @Override
    public void onSuccess(String data) {
        T result = new Gson().fromJson(data, getType(getClass(), ObjectCallBack.class));
        onSuccess(result);
    }

    /**
     * The type argument that the class, or the nearest class above it, gives to base.
     */
    static Type getType(Class<?> clazz, Class<?> base) {
        while (clazz.getSuperclass() != base) {
            clazz = clazz.getSuperclass();
        }
        return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
