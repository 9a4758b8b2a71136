/*
 * Holds one lyric line's text and its begin, timeline and end times.
 */
package com.cytato.guitar.musicbox;

public class LyricObject {
	 public String	lrc	;
	 public int		begintime;
	 public int		timeline;
	 public int		endtime;
}
