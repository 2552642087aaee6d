/*
 * Renders task rows for a ListView from a list of TaskListModel, using a Holder cached in each row
 * view's tag to reuse the inflated children. getView fills title, content and time, and uses the
 * category string to show or hide the feedback icon and the read and confirm percentage blocks.
 * The constructor's isRecycle value picks how the row header background is chosen. In modes 1 and
 * 2 it follows the ListView's checked state through updateBackground, which also keeps the public
 * id list in step with the rows bound as checked.
 */
package com.example.warmcommunication.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.warmcommunication.model.TaskListModel;
import com.dorrivex.NuanTalk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskInventoryAdapter extends BaseAdapter {
	/**
	 * Rows come from this list by position; when it is null getCount returns 0, so getView is
	 * never called.
	 */
	public List<TaskListModel> task ;
	private Context context;
	private ListView listview;
	/**
	 * Overwritten by each updateBackground call with that row's checked state; it is read only
	 * inside that call.
	 */
	private boolean flag = false;
	/**
	 * 0 picks the header background from the task's timeout state, and 1 or 2 from the ListView
	 * checked state; any other value leaves the background the reused row view already had.
	 */
	private int isRecycle;
	/**
	 * Ids of rows that were checked when bound in modes 1 and 2; updateBackground adds to it and
	 * removes from it as rows are bound.
	 */
	public List<String> list=new ArrayList<String>();

	/**
	 * The ListView is kept so updateBackground can ask it whether a position is checked.
	 */
	public TaskInventoryAdapter(Activity activity, List<TaskListModel> mlist,
			ListView taskinventory_view ,int isRecycle) {
		super();
		this.context = activity;
		this.task = mlist;
		this.listview = taskinventory_view;
		this.isRecycle = isRecycle;
	}

	@Override
	public int getCount() {
		return task != null ? task.size() : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the model; callers who need the data read
		// task.get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder ;
		
		// A new row is inflated and its children are looked up once, then stored in the tag so
		// reused views skip findViewById.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.adapter_taskinventory_item, null);
			holder = new Holder();
			holder.task_item_title = (TextView) convertView
					.findViewById(R.id.task_item_title);
			holder.task_itme_content = (TextView) convertView
					.findViewById(R.id.task_itme_content);
			holder.task_item_time = (TextView) convertView
					.findViewById(R.id.task_item_time);
			holder.task_item_feedback = (ImageView) convertView
					.findViewById(R.id.task_item_feedback);
			holder.task_item_status = (ImageView) convertView
					.findViewById(R.id.task_item_status);
			
			holder.head_lout = (LinearLayout)convertView.findViewById(R.id.head_lout);
			holder.read_imag = (ImageView)convertView.findViewById(R.id.read_imag);
			holder.read_percent_text = (TextView) convertView.findViewById(R.id.read_percent_text);
			holder.feedback_imag = (ImageView) convertView.findViewById(R.id.feedback_imag);
			holder.feedback_percent_text = (TextView) convertView.findViewById(R.id.feedback_percent_text);
			holder.made_reading_lout = (LinearLayout) convertView.findViewById(R.id.made_reading_lout);
			holder.affirm_feedback_lout = (LinearLayout) convertView.findViewById(R.id.affirm_feedback_lout);
			convertView.setTag(holder);
		} else{
			holder = (Holder)convertView.getTag();
		}

		TaskListModel taskListModel = task.get(position);
		holder.task_item_title.setText(taskListModel.title);
		holder.task_itme_content.setText(taskListModel.content);
		holder.task_item_time.setText(taskListModel.time);
		// Category "0" hides all three blocks, "1" shows only the feedback icon, "2" and "4" show
		// both percentage blocks, and "3" shows only the read block. With read_per 40 the read
		// text becomes "40%". Any other category keeps whatever visibility the reused view had.
		if (taskListModel.category.equals("0")) {
			holder.made_reading_lout.setVisibility(View.INVISIBLE);
			holder.affirm_feedback_lout.setVisibility(View.INVISIBLE);
			holder.task_item_feedback.setVisibility(View.INVISIBLE);
		} else if (taskListModel.category.equals("1")) {
			holder.made_reading_lout.setVisibility(View.INVISIBLE);
			holder.affirm_feedback_lout.setVisibility(View.INVISIBLE);
			holder.task_item_feedback.setVisibility(View.VISIBLE);
			// A type outside "1" to "3" leaves the icon's previous image in place.
			if (taskListModel.type.equals("1")) {
				holder.task_item_feedback.setImageResource(R.mipmap.fankui_moren);
			} else if (taskListModel.type.equals("2")) {
				holder.task_item_feedback.setImageResource(R.mipmap.taskinventory_read_icon);
			} else if (taskListModel.type.equals("3")) {
				holder.task_item_feedback.setImageResource(R.mipmap.fankui_hong);
			}
		} else if (taskListModel.category.equals("2")) {
			holder.made_reading_lout.setVisibility(View.VISIBLE);
			holder.affirm_feedback_lout.setVisibility(View.VISIBLE);
			holder.task_item_feedback.setVisibility(View.INVISIBLE);
			holder.read_percent_text.setText(taskListModel.read_per+"%");
			holder.feedback_percent_text.setText(taskListModel.confirm_per+"%");
		} else if (taskListModel.category.equals("3")) {
			holder.made_reading_lout.setVisibility(View.VISIBLE);
			holder.affirm_feedback_lout.setVisibility(View.INVISIBLE);
			holder.task_item_feedback.setVisibility(View.INVISIBLE);
			holder.read_percent_text.setText(taskListModel.read_per+"%");
		} else if (taskListModel.category.equals("4")) {
			holder.made_reading_lout.setVisibility(View.VISIBLE);
			holder.affirm_feedback_lout.setVisibility(View.VISIBLE);
			holder.task_item_feedback.setVisibility(View.INVISIBLE);
			holder.read_percent_text.setText(taskListModel.read_per+"%");
			holder.feedback_percent_text.setText(taskListModel.confirm_per+"%");
		}
	
		// importance_id is passed as the drawable level of the status image, so that drawable
		// decides what each level shows.
		holder.task_item_status.setImageLevel(taskListModel.importance_id);
		
		if (isRecycle == 0) {
			if (taskListModel.isTimeout()) {
				holder.head_lout.setBackgroundResource(R.drawable.kuang);
			} else {
				holder.head_lout.setBackgroundResource(R.drawable.conversation_item_background_read);
			}
		}else if(isRecycle == 1){
			// Modes 1 and 2 behave the same here, and each bind also updates the checked-id list.
			updateBackground(position, holder.head_lout);
		}else if(isRecycle == 2){
			updateBackground(position, holder.head_lout);
		}
		return convertView;
	}
	/**
	 * Builds a MediaPlayer for the default ringtone URI and plays it once without looping.
	 */
	private void startAlarm() {
        MediaPlayer mMediaPlayer = MediaPlayer.create(
        		context,
        		getSystemDefaultRingtoneUri());
        
        mMediaPlayer.setLooping(false);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
         
 }
	
	private Uri getSystemDefaultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(context,
        		RingtoneManager.TYPE_RINGTONE);
    }
	
	/**
	 * NewApi is suppressed for View.setBackground. A checked row gets the kuang background and its
	 * id is appended to list. An unchecked row gets the plain background and every entry equal to
	 * its id is removed.
	 */
	@SuppressLint("NewApi")
	public void updateBackground(int position, LinearLayout view) {
		int backgroundId ;
		if(listview.isItemChecked(position)){
			flag = true;
			backgroundId =R.drawable.kuang;
		}
		else{
			flag = false;
			backgroundId =R.drawable.conversation_item_background_read;
		}
		view.setBackground(context.getResources().getDrawable(backgroundId));
		if(flag){
			list.add(task.get(position).id);
		}else{
			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i);
				// i is decremented after a removal because the next element moves into index i and
				// must still be checked.
				if(id.equals(task.get(position).id)){//若flag表示为false那么从集合中移除
					list.remove(id);
					i--;
				}
			}
		}
	}
	
	/**
	 * Holds the child views of one row and is stored as the row view's tag.
	 */
	class Holder {
		TextView task_item_title;// 任务项的标题
		TextView task_itme_content;// 任务项的内容
		TextView task_item_time;// 任务项的时间
		ImageView task_item_feedback;// 任务反馈
		ImageView task_item_status;// 任务的状态
		
		LinearLayout head_lout;
		
		private LinearLayout made_reading_lout;
		private LinearLayout affirm_feedback_lout;
		
		ImageView read_imag;
		TextView read_percent_text;
		ImageView feedback_imag;
		TextView feedback_percent_text;
	}

}
