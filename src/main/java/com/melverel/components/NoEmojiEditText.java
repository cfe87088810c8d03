/*
 * Edit text that adds an input filter removing characters in a set of emoji and symbol code point
 * ranges from every insertion, and shows a short toast whenever it removes any. setEmojiText
 * raises a flag around setText so the filter lets the text through unchanged, then puts the cursor
 * at the end.
 */
package com.melverel.components;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melverel.util.ToastUtils;

/**
 * 不能输入表情的输入框：键盘输入或粘贴的表情字符被去掉，并提示一次。
 * 程序里用 setEmojiText 填入已有的内容时不过滤，原样显示，光标放在最后。
 */
public class NoEmojiEditText extends EditText {

	/** 为 true 时（setEmojiText 期间）不过滤 */
	private boolean skipFilter = false;

	public NoEmojiEditText(Context context) {
		super(context);
		init();
	}

	public NoEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The new filter is appended to the existing ones instead of replacing them, so filters
		// set from XML, such as a length limit, keep working.
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new EmojiFilter();
		setFilters(filters);
	}

	/**
	 * 填入已有的文字（不过滤表情），光标移到最后
	 */
	public void setEmojiText(String text) {
		skipFilter = true;
		// setText runs the filters before returning, so the flag only has to cover this call;
		// finally clears it even if setText throws.
		try {
			setText(text);
		} finally {
			skipFilter = false;
		}
		if (getText() != null) {
			setSelection(getText().length());
		}
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) // 各种表情、符号
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF) // 技术符号（⌚ ⏰ 等）
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头、星形等
				|| (codePoint >= 0xE000 && codePoint <= 0xF8FF) // 私用区（旧的表情编码）
				|| codePoint == 0xFE0F || codePoint == 0x200D || codePoint == 0x20E3;
	}

	private class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (skipFilter) {
				return null;
			}
			StringBuilder sb = null;
			// Walks by code point so a surrogate pair is tested as one character. The builder is
			// created only at the first emoji and starts with the chars before it; later non-emoji
			// chars are appended. Example: a, U+1F600, b with end 4 gives "ab". Text with no emoji
			// returns null, which keeps the source as typed.
			int i = start;
			while (i < end) {
				int codePoint = Character.codePointAt(source, i);
				int count = Character.charCount(codePoint);
				if (isEmoji(codePoint)) {
					if (sb == null) {
						sb = new StringBuilder(source.subSequence(start, i));
					}
				} else if (sb != null) {
					// Math.min keeps a surrogate pair that is cut by end from copying past the
					// given range.
					sb.append(source, i, Math.min(i + count, end));
				}
				i += count;
			}
			if (sb == null) {
				// 没有表情，原样接受
				return null;
			}
			ToastUtils.showShort(getContext(), "不支持输入表情");
			return sb.toString();
		}
	}
}
