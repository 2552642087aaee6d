/*
 * Adapts a list of TelephoneListModel entries to rows that show a fixed phone icon, the entry name
 * and a delete control. Tapping delete opens a confirmation dialog. Confirming it passes the
 * entry's id to the OnDeletePhoneListListener given in the constructor, and the adapter does not
 * remove the row itself.
 */
package com.example.warmcommunication.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.warmcommunication.TelephoneListActivity;
import com.example.warmcommunication.model.TelephoneListModel;
import com.dorrivex.NuanTalk.R;

import java.util.List;

public class TelephoneListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Context context;
	List<TelephoneListModel> tele;
	/**
	 * This must be non-null by the time a user confirms a delete, because it is called without a
	 * check.
	 */
	private OnDeletePhoneListListener mListener ;

	public TelephoneListAdapter(TelephoneListActivity telephoneListActivity,
			List<TelephoneListModel> tele_list, OnDeletePhoneListListener mListener) {
		super();
		this.context = telephoneListActivity;
		this.tele = tele_list;
		inflater = LayoutInflater.from(telephoneListActivity);
		this.mListener=mListener;
	}
	
	@Override
	public int getCount() {
		
		return tele !=null ?tele.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder ;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.telephonelistadapter, null);
			holder = new Holder();
			holder.telephone_avatar = (ImageView) convertView.findViewById(R.id.telephone_avatar);
			holder.telephone_name = (TextView) convertView.findViewById(R.id.telephone_name);
			holder.delete = (RelativeLayout) convertView.findViewById(R.id.delete_button);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.telephone_avatar.setImageResource(R.mipmap.telephone_icon);
		holder.telephone_name.setText(tele.get(position).name);
		// A new listener is set on every bind so that a reused row captures its current position
		// and not the one it was first built for.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The window content is replaced only after show(), so the delete layout takes
				// over from the default AlertDialog content.
				final AlertDialog dlg = new AlertDialog.Builder(context,R.style.loading_dialog).create();
				dlg.setCancelable(true);
				EditText password = new EditText(context);
				dlg.setView(password);
				dlg.show();
				Window window =dlg.getWindow();
				window.setContentView(R.layout.dialog_delete_phone_list);
				TextView cancel_text = (TextView) window.findViewById(R.id.cancel_text);
				
				cancel_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				TextView origin_password = (TextView) window.findViewById(R.id.original_password);
				// Clears the hint on the original_password view of the shared dialog layout.
				origin_password.setHint("");
				TextView affirm_text = (TextView) window.findViewById(R.id.affirm_text);
				affirm_text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is dismissed first, and the id at the captured position is
						// then handed to the listener. The caller must update tele and refresh the
						// adapter.
						dlg.dismiss();
						mListener.onDeletePhoneList(tele.get(position).id);
					}
				});
			}
		});
		return convertView;
	}
	class Holder{
		ImageView telephone_avatar;//电话Icon
		ImageView mGuideImageView;
		TextView telephone_name;//电话名称
		RelativeLayout delete ;
	}
	/**
	 * Receives the id of the entry whose deletion the user confirmed.
	 */
	public interface OnDeletePhoneListListener {
		void onDeletePhoneList(String id);
	}
}
