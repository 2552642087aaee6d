/*
 * Inflates a row layout and stores itself as the root view's tag, which is how
 * BaseListAdapter.getView finds the holder again for a recycled view. The $ helpers look up child
 * views by id with an unchecked cast to the caller's type.
 */
package com.dorrivex.NuanTalk.Base;

import android.content.Context;
import android.view.View;

public class BaseViewHolder {

	private View convertView;

	public BaseViewHolder(Context context, int layoutResId) {
		convertView = View.inflate(context, layoutResId, null);
		convertView.setTag(this);
	}
	
	public View getConvertView() {
		return convertView;
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T $(int id){
		return (T) convertView.findViewById(id);
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T $(View view,int id){
		return (T) view.findViewById(id);
	}
	
}
