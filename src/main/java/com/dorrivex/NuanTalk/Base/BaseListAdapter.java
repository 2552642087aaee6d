/*
 * Generic list adapter that keeps a list of items and turns each one into a row through a holder
 * type. getView makes a new holder when no recycled view is given; otherwise it takes the holder
 * from the recycled view's tag, and then lets the subclass bind it. The list is created lazily,
 * and the public mutators call notifyDataSetChanged after changing it, apart from clearData.
 */
package com.dorrivex.NuanTalk.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<Dao,T extends BaseViewHolder> extends BaseAdapter implements Serializable {

	private Context context;
	private List<Dao> data;
	/**
	 * Caps how many rows are shown; 0 means no cap.
	 */
	private int maxShowCount;
	public View.OnClickListener onImageClickListener;
	
	public BaseListAdapter(Context context){
		this(context, null);
	}

	public BaseListAdapter(Context context, List<Dao> data){
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (data != null){
			count = data.size();
			// With 10 items and a cap of 3 the view shows 3; with a cap of 20 it shows all 10.
			if (maxShowCount != 0){
				count = Math.min(count,maxShowCount);
			}
		}
		return count;
	}

	@Override
	public Dao getItem(int index) {
        // An index past the end gives null rather than throwing.
        return data != null && index < data.size() ? data.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T viewHolder = null;
        if (convertView == null)
			viewHolder = onCreateViewHolder(parent, position);
        else viewHolder = (T) convertView.getTag();
		onBindViewHolder(viewHolder,position);
		return viewHolder.getConvertView();
	}

	public List<Dao> getData() {
		if (data == null) data = new ArrayList<Dao>();
		return data;
	}

	public void setData(List<Dao> data) {
		// The list is cleared in place, so a list passed to the constructor is emptied too; the
		// adapter's own list is copied first, or clearing it would empty what is copied.
		if (data != null && data == this.data) data = new ArrayList<Dao>(data);
		clearData();
		if (data != null)
			this.data.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Nulls among the arguments are skipped here, while addData(Dao...) adds them.
	 */
	public void setData(Dao... data) {
		clearData();
		if (data != null) {
			for (Dao dao : data) {
				if (dao != null)
					this.data.add(dao);
			}
		}
		notifyDataSetChanged();
	}

	public void addData(List<Dao> data) {
		if (this.data == null) this.data = new ArrayList<Dao>();
		if (data != null)
			this.data.addAll(data);
		notifyDataSetChanged();
	}
	
	public void addData(List<Dao> data,boolean isfilter) {
        if (this.data == null) this.data = new ArrayList<Dao>();
        if (data != null) {
        	// With filtering, items equal to incoming ones are removed first and then re-added at
        	// the end, so a duplicate moves instead of repeating: existing [a,b,c] plus [b] gives
        	// [a,c,b].
        	if (isfilter && ! this.data.isEmpty())
    			for (Dao dao : data) {
    				this.data.remove(dao);
    			}
         	this.data.addAll(data);
         	notifyDataSetChanged();
        }
    }
	
	public void addData(Dao... data) {
		if (this.data == null) this.data = new ArrayList<Dao>();
		if (data != null){
			for (Dao dao : data) {
				this.data.add(dao);
			}
		}
		notifyDataSetChanged();
	}
	
	public void addData(Dao data,boolean isfilter) {
        if (this.data == null) this.data = new ArrayList<Dao>();
        // With filtering, an item already in the list is not added and no change is notified.
        if (!isfilter || ! this.data.contains(data)){
        	this.data.add(data);
        	notifyDataSetChanged();
        }
    }
	
	
	public Context getContext() {
		return context;
	}

	public void setOnImageClickListener(View.OnClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }


	public abstract void onBindViewHolder(T holder, int position);

	public abstract T onCreateViewHolder(ViewGroup parent, int position);
	
	public void deleteData(Dao dao){
		if (dao != null && data.contains(dao)){
			data.remove(dao);
			notifyDataSetChanged();
		}
	}
	
	public void deleteData(List<Dao> dao){
		if (dao != null && ! data.isEmpty()){
			data.removeAll(dao);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * This does not notify; setData calls notifyDataSetChanged after refilling the list.
	 */
	public void clearData() {
		if (data == null) {
			data = new ArrayList<Dao>();
		} else {
			data.clear();
		}
	}

    public void setMaxShowCount(int showItemCount) {
        this.maxShowCount = showItemCount;
		notifyDataSetChanged();
    }
}
