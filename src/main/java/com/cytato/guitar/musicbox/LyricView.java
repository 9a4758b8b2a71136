package com.cytato.guitar.musicbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws the current song's LRC lyric from offsetY down, with the line sounding now highlighted.
 * The lines are static, since readLRC is called before the view is known.
 */
public class LyricView extends View {
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(\\.\\d+)?)\\]");
	private static List<LyricObject> lrc_list = new ArrayList<LyricObject>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float maxTextSize;
	private float textSize;
	private float offsetY;
	private int selectIndex = 0;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = 20 * context.getResources().getDisplayMetrics().density;
		textSize = maxTextSize;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Replaces the lines with those of an LRC text. A line may carry several [mm:ss.xx] tags; lines
	 * without one are skipped. Each line ends where the next one begins.
	 */
	public static void readLRC(String lrc) {
		TreeMap<Integer, String> lines = new TreeMap<Integer, String>();
		for (String line : lrc.split("\n")) {
			Matcher m = TIME_TAG.matcher(line);
			List<Integer> times = new ArrayList<Integer>();
			int end = 0;
			while (m.find() && m.start() == end) {
				times.add(Integer.parseInt(m.group(1)) * 60000
						+ Math.round(Float.parseFloat(m.group(2)) * 1000));
				end = m.end();
			}
			for (int time : times)
				lines.put(time, line.substring(end).trim());
		}
		List<LyricObject> list = new ArrayList<LyricObject>();
		LyricObject previous = null;
		for (Map.Entry<Integer, String> entry : lines.entrySet()) {
			LyricObject lyric = new LyricObject();
			lyric.begintime = entry.getKey();
			lyric.lrc = entry.getValue();
			if (previous != null) {
				previous.endtime = lyric.begintime;
				previous.timeline = previous.endtime - previous.begintime;
			}
			list.add(lyric);
			previous = lyric;
		}
		lrc_list = list;
	}

	/** Shrinks the text so that the longest line fits the view's width. */
	public void SetTextSize() {
		paint.setTextSize(maxTextSize);
		float longest = 0;
		for (LyricObject lyric : lrc_list)
			longest = Math.max(longest, paint.measureText(lyric.lrc));
		textSize = longest > getWidth() && getWidth() > 0 ? maxTextSize * getWidth() / longest
				: maxTextSize;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * The step for one progress tick: a tenth of the distance between the selected line and the
	 * view's middle, so that the line eases into the middle.
	 */
	public float SpeedLrc() {
		if (lrc_list.isEmpty())
			return 0;
		return (offsetY + selectIndex * lineHeight() - getHeight() / 2f) / 10;
	}

	/** Selects the line sounding at time ms: the last one that has begun. */
	public void SelectIndex(int time) {
		selectIndex = 0;
		for (int i = 0; i < lrc_list.size(); i++)
			if (lrc_list.get(i).begintime <= time)
				selectIndex = i;
	}

	private float lineHeight() {
		return textSize * 1.5f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(textSize);
		for (int i = 0; i < lrc_list.size(); i++) {
			paint.setColor(i == selectIndex ? Color.YELLOW : Color.LTGRAY);
			canvas.drawText(lrc_list.get(i).lrc, getWidth() / 2f, offsetY + i * lineHeight(), paint);
		}
	}
}
