/*
 * Turns a view click into a typed callback carrying the object stored in the view's tag.
 */
package com.dorrivex.NuanTalk.Listener;

import android.view.View;

public abstract class OnAdapterClickListener<T> implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        T t = (T) v.getTag();
        onClick(t);
    }

    public abstract void onClick(T t);

}
