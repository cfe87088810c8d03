/*
 * Builds a pager of face images and turns bracketed names in text into inline images. The pager
 * lays out the faces in pages of 7 columns by 5 rows and reports the name of a tapped face to a
 * listener. The static helpers look names up in a name-to-drawable map that is built once by
 * reflection and shared by all callers. A face's position links its grid index, the drawable named
 * face plus that index, and its entry in faceNames.
 */
package com.melverel.components;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.renrelin.frame.components.ViewPagerAdapter;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.util.TextUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceView extends ViewPager implements View.OnClickListener {

	private Context context = null;
	/**
	 * Filled lazily by getfaces and kept for the life of the process.
	 */
	private static HashMap<String, Integer> faces = null;
	private SelectLisenter lisenter = null;
	/**
	 * Index i names the drawable face i, so this order must match the drawable resources.
	 */
	private static String[] faceNames = new String[] { "闭嘴", "高兴", "调皮", "流汗",
			"偷笑", "再见", "敲打", "擦汗", "猪头", "鲜花", "流泪", "大哭", "嘘", "酷", "抓狂", "委屈",
			"便便", "炸弹", "菜刀", "可爱", "色", "害羞", "得意", "吐", "你好", "愤怒", "尴尬", "惊恐",
			"冷汗", "爱心", "示爱", "白眼", "傲慢", "难过", "惊讶", "疑问", "睡", "亲亲", "憨笑", "爱情",
			"衰", "撇嘴", "阴险", "奋斗", "发呆", "右哼哼", "拥抱", "坏笑", "飞吻", "鄙视", "晕", "大兵",
			"可怜", "强", "弱", "握手", "胜利", "抱拳", "凋谢", "饭", "蛋糕", "西瓜", "啤酒", "瓢虫",
			"勾引", "赞同", "爱你", "咖啡", "月亮", "刀", "发抖", "差劲", "拳头", "心碎", "太阳", "礼物",
			"足球", "骷髅", "挥手", "闪电", "饥饿", "困", "咒骂", "折磨", "抠鼻", "鼓掌", "糗大了",
			"左哼哼", "无聊", "伤心", "吓", "篮球", "乒乓", "反对", "跳跳", "怄火", "转圈", "磕头",
			"回头", "跳绳", "激动", "街舞", "献吻", "左太极", "右太极", "值得思考", "太慢了", "太快了",
    };
	public interface SelectLisenter {
		public void onSelect(FaceView faceview, String emotion_name);
	}

	public FaceView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	private void initialize() {
		LinearLayout llMain = new LinearLayout(context);
		llMain.setBackgroundColor(Color.parseColor("#55000000"));
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setGravity(Gravity.BOTTOM);
		ArrayList<View> listViews = new ArrayList<View>();

		int col = 7;// 列
		int row = 5;// 行
		int faceCount = 105;// 可选的表情数
		int pageSize = col * row;
		// With 105 faces and 35 per page, this gives 3 pages and a remainder of 0, so every page
		// is full.
		int pageCount = faceCount / pageSize;
		int pageSurplus = faceCount % pageSize;
		LinearLayout.LayoutParams layoutParams = null;
		pageCount += (pageSurplus > 0 ? 1 : 0);// 页数

		int currRow = row;
		int currCol = col;
		for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {

			LinearLayout llFacePage = new LinearLayout(context);
			llFacePage.setOrientation(LinearLayout.VERTICAL);
			// Only a partial last page shrinks its row count; for example, a remainder of 10 would
			// give 10/7 + 1 = 2 rows. The column count stays 7, so each such row would still hold
			// 7 buttons.
			if (pageIndex == (pageCount - 1) && pageSurplus > 0) {
				currRow = pageSurplus / col + (pageSurplus % col > 0 ? 1 : 0);// 行
			}

			for (int r = 0; r < currRow; r++) {
				LinearLayout llFace = new LinearLayout(context);
				llFace.setOrientation(LinearLayout.HORIZONTAL);
				for (int c = 0; c < currCol; c++) {
					final ImageButton ibtnFace = new ImageButton(context);
					// Global face index; for example, page 1, row 2, column 3 gives 35 + 14 + 3 =
					// 52.
					int faceIndex = pageIndex * pageSize + r * col + c;
					ibtnFace.setTag(faceIndex);
					ibtnFace.setBackgroundColor(0);
					ibtnFace.setImageResource(getFaceForIndex(context,
							(Integer) ibtnFace.getTag()));
					ibtnFace.setOnClickListener(this);
					layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					// Weight 1 spreads the seven buttons evenly across the row.
					layoutParams.weight = 1;
					llFace.addView(ibtnFace, layoutParams);
				}
				layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				llFacePage.addView(llFace, layoutParams);

			}
			listViews.add(llFacePage);
		}

		setBackgroundColor(Color.WHITE);
		setAdapter(new ViewPagerAdapter(listViews));
		setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		// The tag is the global face index set in initialize, used directly as a position in
		// faceNames.
		Integer tag = (Integer) v.getTag();
		if (lisenter != null) {
			lisenter.onSelect(this, faceNames[tag]);
		}

	}

	public void setSelectLisenter(SelectLisenter lisenter) {
		this.lisenter = lisenter;
	}

	public static HashMap<String, Integer> getfaces(Context context) {
		if (faces != null) {
			return faces;
		}
		faces = new HashMap<String, Integer>();
		for (int i = 0; i <= 107; i++) {
			String faceName = "face" + i;
			try {
				// Each drawable id is read from the static field R.drawable.face<i>. The object
				// passed to getInt is ignored for static fields, and any failure is logged and
				// that index skipped.
				Field field = R.drawable.class.getDeclaredField(faceName);
				int resourceId = field.getInt(context);
				faces.put(faceNames[i], resourceId);
			} catch (Exception e) {
				LogUtil.e("FaceView",e.getMessage());
			}
		}
		return faces;
	}

	public static int getFaceForIndex(Context context, int index) {
		String faceName = "face" + index;
		return TextUtil.getImageForName(context, faceName);
	}

	public static SpannableString formatImage(CharSequence text,
			Context context) {
		// Full-width brackets are turned into ASCII ones first, so both 【name】 and [name] are
		// matched.
		SpannableString texts = new SpannableString(text.toString().replaceAll(
				"【", "[").replaceAll("】", "]"));
		Pattern pattern = Pattern.compile("\\[[^\\]]+\\]");
		Matcher matcher = pattern.matcher(texts);
		while (matcher.find()) {

			String faceName = matcher.group();
			int startPos = matcher.start();
			int endPos = matcher.end();
			// The brackets are stripped to get the lookup key; tokens with unknown names stay as
			// plain text.
			String key = faceName.substring(1, faceName.length() - 1);
			
			
			if (getfaces(context).containsKey(key)) {
				texts.setSpan(
						new ImageSpan(context, getfaces(context).get(key)),
						startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return texts;
	}

	public static SpannableString formatContent(CharSequence text,
			Context context) {
		SpannableString spannableString = new SpannableString(text);
		// The first alternative matches an @ mention up to and including a colon, full-width colon
		// or whitespace; the second matches one to four non-digit characters in square brackets.
		Pattern pattern = Pattern.compile("@[^\\s:：]+[:：\\s]|\\[[^0-9]{1,4}\\]");
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {

			String key = matcher.group();
			int startPos = matcher.start();
			int endPos = matcher.end();
			if (key.startsWith("@")) {

				// Mentions are coloured, including the trailing separator the pattern consumed.
				spannableString.setSpan(new ForegroundColorSpan(0xff0077ff),
						startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else if (key.startsWith("[")) {
				key = key.substring(1, key.length() - 1);

				if (getfaces(context).containsKey(key)) {
					spannableString.setSpan(new ImageSpan(context,
							getfaces(context).get(key)), startPos, endPos,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		}
		return spannableString;
	}
}
