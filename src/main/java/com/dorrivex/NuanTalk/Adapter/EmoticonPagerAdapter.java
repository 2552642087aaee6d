/*
 * Pages the emoticon codes from SmileUtils.EMOTICONS into grids of seven columns, each holding a
 * slice of the codes and a delete key in its last cell. instantiateItem builds a fresh GridView
 * per page. A tap on a code calls input, which replaces the EditText's selection with the code
 * drawn as its picture. A tap on the delete key calls delete, which removes the selection or the
 * unit before the cursor. The code order is the map's key-set order, copied once per adapter.
 */
package com.dorrivex.NuanTalk.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrivex.NuanTalk.Base.BaseListAdapter;
import com.dorrivex.NuanTalk.Base.BaseViewHolder;
import com.dorrivex.NuanTalk.R;
import com.example.warmcommunication.chatuidemo.utils.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of emoticons for the chat input, each page ending in a delete key. A tap puts the
 * emoticon's code, drawn as its picture, into the EditText at the cursor.
 */
public class EmoticonPagerAdapter extends PagerAdapter {

    private static final int COLUMNS = 7;
    /**
     * Three rows of seven cells less the one kept for the delete key gives 20 codes a page.
     */
    private static final int PAGE_SIZE = COLUMNS * 3 - 1;
    private static final String DELETE_KEY = "删除";

    private final EditText editText;
    /**
     * Copied once so every page slices the same fixed order for the adapter's lifetime.
     */
    private final List<String> codes = new ArrayList<>(SmileUtils.EMOTICONS.keySet());

    public EmoticonPagerAdapter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public int getCount() {
        // Ceiling division: 45 codes give (45 + 19) / 20 = 3 pages, the last holding 5 codes; no
        // codes give no pages.
        return (codes.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // Page 2 of 45 codes takes indices 40 to 44, because the end is capped at the list size
        // instead of 60.
        ArrayList<String> keys = new ArrayList<>(codes.subList(position * PAGE_SIZE,
                Math.min(codes.size(), (position + 1) * PAGE_SIZE)));
        keys.add(DELETE_KEY);

        final GridView gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setAdapter(new KeyAdapter(context, keys));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The key is read back from the grid's adapter, so the page's key list decides
                // between input and delete.
                String key = (String) parent.getItemAtPosition(index);
                if (DELETE_KEY.equals(key)) delete();
                else input(key);
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void input(String code) {
        // getSelectionStart is -1 when the field has no cursor, and clamping to 0 then inserts at
        // the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // min and max order the ends because a selection can run backwards; when they are equal,
        // replace inserts at the cursor.
        editText.getText().replace(Math.min(start, end), Math.max(start, end),
                SmileUtils.getSmiledText(editText.getContext(), code));
    }

    /**
     * Deletes the selection, else the emoticon code or the character before the cursor.
     */
    private void delete() {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (start == end) {
            // Nothing lies before the cursor to delete.
            if (end == 0) return;
            String before = text.subSequence(0, end).toString();
            int open = before.lastIndexOf('[');
            // If the text before the cursor ends with a known code starting at the last '[', the
            // whole code goes as one unit. For example, with "ab[c]" where "[c]" is a code, open
            // is 2 and indices 2 to 4 are removed. Otherwise only the single char at end - 1 goes.
            start = open >= 0 && SmileUtils.EMOTICONS.containsKey(before.substring(open)) ? open : end - 1;
        }
        text.delete(Math.min(start, end), Math.max(start, end));
    }

    private static class KeyAdapter extends BaseListAdapter<String, KeyAdapter.ViewHolder> {

        KeyAdapter(Context context, List<String> keys) {
            // The list arrives with the delete key already appended as its last item.
            super(context, keys);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new ViewHolder(getContext(), R.layout.view_emoticon_item);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The delete key has no code, so it shows as its plain word.
            holder.mTextView.setText(SmileUtils.getSmiledText(getContext(), getItem(position)));
        }

        class ViewHolder extends BaseViewHolder {

            private TextView mTextView = $(R.id.mTextView);

            ViewHolder(Context context, int layoutResId) {
                super(context, layoutResId);
            }
        }
    }
}
