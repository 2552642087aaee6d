/*
 * Shows emoticon codes in message text as images. EMOTICONS maps each code to a drawable in
 * insertion order. getSmiledText scans the text with CODE and puts an ImageSpan over each match
 * that is a known code. Bracketed text that isn't in the map stays as plain text.
 */
package com.example.warmcommunication.chatuidemo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.dorrivex.NuanTalk.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：消息文字中的表情代码（如 "[微笑]"）显示为对应的表情图片
 */
public class SmileUtils {

	/** 表情代码 → 表情图片，按表情面板中的顺序 */
	public static final Map<String, Integer> EMOTICONS;

	static {
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("[微笑]", R.drawable.emoji_smile);
		map.put("[大笑]", R.drawable.emoji_laugh);
		map.put("[害羞]", R.drawable.emoji_shy);
		map.put("[得意]", R.drawable.emoji_proud);
		map.put("[惊讶]", R.drawable.emoji_surprise);
		map.put("[流泪]", R.drawable.emoji_cry);
		map.put("[生气]", R.drawable.emoji_angry);
		map.put("[疑问]", R.drawable.emoji_question);
		map.put("[睡觉]", R.drawable.emoji_sleep);
		map.put("[再见]", R.drawable.emoji_bye);
		map.put("[点赞]", R.drawable.emoji_good);
		map.put("[爱心]", R.drawable.emoji_heart);
		// Read-only to callers: put or remove throws UnsupportedOperationException, while
		// iteration keeps panel order.
		EMOTICONS = Collections.unmodifiableMap(map);
	}

	/**
	 * Matches brackets around 2 or 3 non-bracket characters: "[微笑]" matches, "[a]" does not, so
	 * any code added to the map must fit this length.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{2,3}\\]");

	/** 把 text 中的表情代码换成表情图片，其余文字不变 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = new SpannableString(text);
		// 22 dp converted to pixels; at density 2.0 that is 44 px.
		int size = (int) (22 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			Integer resId = EMOTICONS.get(matcher.group());
			if (resId != null) {
				// Each match gets its own Drawable, and its bounds must be set before an ImageSpan
				// can draw it.
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				// The code text stays in the string but is drawn as the image; EXCLUSIVE_EXCLUSIVE
				// keeps text typed at either edge out of the span.
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
