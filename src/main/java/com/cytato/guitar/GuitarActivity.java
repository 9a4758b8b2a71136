/*
 * Turns taps on eight chord buttons into a strummed or arpeggiated guitar pattern played from
 * SoundPool samples, and lights the radio button of the string being plucked. A tap looks the
 * chord up in parallel tables, builds a note list from the current right-hand pattern, and starts
 * a background thread that plays the notes. That thread posts each sounded note to a main-thread
 * Handler, which moves the string highlight. The chord labels and the four patterns can be
 * replaced by lists that the Chord and Beat screens return.
 */
package com.cytato.guitar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cytato.guitar.musicbox.MusicBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The UI thread writes lefthand, noteslist, strlist, beat and speed, and the playing threads read
 * them, so a new tap or speed change can reach a thread that is still playing.
 */
public class GuitarActivity extends SherlockActivity {
	private TextView tv_speed, tv_speed1, tv1;
	private SeekBar sb_speed;
	private Button bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8;
	private RadioGroup mRadioGroup1;
	private RadioButton mRadio1, mRadio2, mRadio3, mRadio4;
	private RadioButton rb;
	private CheckBox cb_bayin;
	private ImageView iv_chords;
	private Handler mHandler;
	/**
	 * True while the checkbox is ticked; a chord tap then plays each fretted string once instead
	 * of the right-hand pattern.
	 */
	boolean isbayin = false;
	/**
	 * Current right-hand pattern, one digit per step: 1 to 5 name a string, 0 is a rest, and 6
	 * stands for the chord's root string from root[].
	 */
	String beat;
	HashMap<Integer, Integer> chordsMap;
	/**
	 * Fingering of the chord tapped last, six characters from the sixth string to the first: a
	 * digit is a fret key and a non-digit is a string the chord leaves out. It stays null until
	 * the first tap.
	 */
	private String lefthand, chordsname = "";
	private SoundPool soundPool;
	/**
	 * Maps note keys 1 to 36 to the sample ids that SoundPool.load returns, six keys per string.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	boolean soundLoad = false;
	/**
	 * String number n is shown by rbArray[n - 1].
	 */
	private int rbArray[] = { R.id.radioButton6, R.id.radioButton5,
			R.id.radioButton4, R.id.radioButton3, R.id.radioButton2,
			R.id.radioButton1 };
	String sixth[] = { "e", "f", "gb", "g", "ab", "a" },
			fifth[] = { "a", "bb", "b", "c1", "db1", "d1" },
			fouth[] = { "d1", "eb1", "e1", "f1", "gb1", "g1", "ab1" },
			third[] = { "g1", "ab1", "a1", "bb1", "b1", "c2", "ab2" },
			second[] = { "b1", "c2", "db2", "d2", "eb2", "e2" },
			first[] = { "e2", "f2", "gb2", "g2", "ab2", "a2" },
			all[] = { "e", "f", "gb", "g", "ab", "a", "bb", "b", "c1", "db1",
					"d1", "eb1", "e1", "f1", "gb1", "g1", "ab1", "a1", "bb1",
					"b1", "c2", "db2", "d2", "eb2", "e2", "f2", "gb2", "g2",
					"ab2", "a2" };
	String strings[] = { "first", "second", "third", "fouth", "fifth", "sixth" };
	/**
	 * Four patterns of sixteen steps each, chosen by the radio group; setRightHand can overwrite
	 * them.
	 */
	String righthand[] = { "6030203010302030", "6030201060302010",
			"6032631250326312", "6030203060102030" };
	/**
	 * chords, fingering, PicId and root are parallel arrays of 30 entries each, all indexed by the
	 * chord position that findfingering finds.
	 */
	String chords[] = { "C", "D", "E", "F", "#F", "G", "A", "bB", "B",
			"C7", "D7", "E7", "F7", "#F7", "G7", "A7", "B7", "Cm", "#Cm",
			"Dm", "Em", "Fm", "#Fm", "Gm", "Am", "Bm", "Dm7", "Em7", "Fm7",
			"Am7" };
	String fingering[] = { "032010", "x00232", "022100", "133211", "244522",
			"320003", "002220", "113331", "224442", "032310", "x00212",
			"022103", "131211", "242522", "320001", "002223", "x21202",
			"335543", "446654", "x00231", "022000", "133111", "244222",
			"355333", "002210", "224432", "xx0211", "020000", "131111",
			"x02010" };
	int PicId[] = { R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f,
			R.drawable.bg, R.drawable.g, R.drawable.a, R.drawable.bb,
			R.drawable.b, R.drawable.c7, R.drawable.d7, R.drawable.e7,
			R.drawable.f7, R.drawable.bg7, R.drawable.g7, R.drawable.a7,
			R.drawable.b7, R.drawable.cm, R.drawable.bdm, R.drawable.dm,
			R.drawable.em, R.drawable.fm, R.drawable.bgm, R.drawable.gm,
			R.drawable.am, R.drawable.bm, R.drawable.dm7, R.drawable.em7,
			R.drawable.fm7, R.drawable.am7 },
			// 每個和弦的根音弦
			root[] = { 5, 4, 6, 6, 6, 6, 5, 5, 5, 5, 4, 6, 6, 6, 6, 5, 5, 5, 5,
					4, 6, 6, 6, 6, 5, 5, 4, 6, 6, 5 };
	/**
	 * Steps are spaced by 15000 / speed ms in a strum and 5000 / speed ms in an arpeggio, so 96
	 * gives 156 ms and 52 ms.
	 */
	int speed = 96;
	List<String> chordlist = new ArrayList<String>();
	List<Integer> strlist = new ArrayList<Integer>();// 就是指弦,第幾弦,用於搖指時的提示
	ArrayList<String> newchordlist = new ArrayList<String>();// 用來取得用戶自定義的琴格;
	ArrayList<String> fingerlist = new ArrayList<String>();
	List<Integer> noteslist = new ArrayList<Integer>();// 用來存放要播放的音符,0表示休止
	protected ProgressDialog dialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Index is started about 30 ms after this screen and opens on top of it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(GuitarActivity.this, Index.class);
				GuitarActivity.this.startActivity(mainIntent);
			}
		}, 30);

		tv_speed = (TextView) findViewById(R.id.tv_speed);
		tv_speed1 = (TextView) findViewById(R.id.tv_speed1);
		tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setVisibility(View.GONE);
		sb_speed = (SeekBar) findViewById(R.id.sb_speed);
		sb_speed.setMax(180);
		sb_speed.setProgress(speed);
		tv_speed1.setText(String.valueOf(speed));
		// Reads the progress back, so speed matches the clamped value the bar holds.
		speed = sb_speed.getProgress();
		bt1 = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		bt3 = (Button) findViewById(R.id.bt3);
		bt4 = (Button) findViewById(R.id.bt4);
		bt5 = (Button) findViewById(R.id.bt5);
		bt6 = (Button) findViewById(R.id.bt6);
		bt7 = (Button) findViewById(R.id.bt7);
		bt8 = (Button) findViewById(R.id.bt8);
		mRadioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		mRadio1 = (RadioButton) findViewById(R.id.radio0);
		mRadio2 = (RadioButton) findViewById(R.id.radio1);
		mRadio3 = (RadioButton) findViewById(R.id.radio2);
		mRadio4 = (RadioButton) findViewById(R.id.radio3);
		cb_bayin = (CheckBox) findViewById(R.id.cb_bayin);
		iv_chords = (ImageView) findViewById(R.id.iv_chords);
		// Up to 40 streams can sound at once, so quick taps overlap instead of cutting earlier
		// notes off.
		soundPool = new SoundPool(40, AudioManager.STREAM_MUSIC, 100); // 用來播放SoundPool的內容
		soundPoolMap = new HashMap<Integer, Integer>(); // 建立對應Sound Pool
		// Loading must finish before any listener can play a key, because soundPoolMap.get on a
		// missing key would unbox null.
		if (!soundLoad)
			loadsound();
		bt1.setOnClickListener(mBtListener);
		bt2.setOnClickListener(mBtListener);
		bt3.setOnClickListener(mBtListener);
		bt4.setOnClickListener(mBtListener);
		bt5.setOnClickListener(mBtListener);
		bt6.setOnClickListener(mBtListener);
		bt7.setOnClickListener(mBtListener);
		bt8.setOnClickListener(mBtListener);
		cb_bayin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				isbayin = arg1;
			}

		});
		iv_chords.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// chordlist is filled in onCreate, so this check passes; Arpeggio itself does
				// nothing until a chord has been tapped and lefthand is set.
				if (chordlist.size() > 0) {
					Thread thread = new Thread(Arpeggio);
					thread.start();
				}
			}
		});
		sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv_speed1.setText(String.valueOf(progress));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Only the label follows the thumb; the playing speed changes when the drag ends. The
			// notes are spaced by 15000 / speed ms, so the slowest speed is 1.
			public void onStopTrackingTouch(SeekBar seekBar) {
				speed = Math.max(1, sb_speed.getProgress());
				tv_speed1.setText(String.valueOf(speed));
			}
		});
		mRadioGroup1.setOnCheckedChangeListener(mChangeRadio);
		beat = righthand[0];
		setChord();
		// Created on the main thread so the radio buttons can be changed from the playing threads
		// through messages. msg.what is the 1-based count of notes sounded so far, and it selects
		// the matching entry of the playing thread's own string list, msg.obj.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int redid = (Integer) ((List<?>) msg.obj).get(msg.what - 1);
				// Clears all six buttons first, so only one string is shown at a time.
				for (int i = 0; i < rbArray.length; i++) {
					rb = (RadioButton) findViewById(rbArray[i]);
					rb.setChecked(false);

				}
				rb = (RadioButton) findViewById(rbArray[redid - 1]);
				rb.setChecked(true);
			}
		};
	}

	View.OnClickListener mBtListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Each button's label, set by setChord, is the chord name passed to findfingering,
			// which also starts playback.
			tv1.setVisibility(View.VISIBLE);
			switch (arg0.getId()) {
			case R.id.bt1:
				chordsname = bt1.getText().toString();

				findfingering(chordsname);
				break;
			case R.id.bt2:
				chordsname = bt2.getText().toString();

				findfingering(chordsname);
				break;
			case R.id.bt3:
				chordsname = bt3.getText().toString();
				findfingering(chordsname);
				break;
			case R.id.bt4:
				chordsname = bt4.getText().toString();
				findfingering(chordsname);
				break;
			case R.id.bt5:
				chordsname = bt5.getText().toString();
				findfingering(chordsname);
				break;
			case R.id.bt6:
				chordsname = bt6.getText().toString();
				findfingering(chordsname);
				break;
			case R.id.bt7:
				chordsname = bt7.getText().toString();
				findfingering(chordsname);

				break;
			case R.id.bt8:
				chordsname = bt8.getText().toString();
				findfingering(chordsname);
				break;

			}
		}
	};
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// Only the pattern used by the next chord tap changes; a thread already playing keeps
			// its own notes.
			switch (arg1) {
			case R.id.radio0:
				beat = righthand[0];
				break;
			case R.id.radio1:
				beat = righthand[1];
				break;
			case R.id.radio2:
				beat = righthand[2];
				break;
			case R.id.radio3:
				beat = righthand[3];
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();// 拿出menu屬性管理員
		inflater.inflate(R.menu.index, menu);// 選取選單Resource
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		super.onOptionsItemSelected(item);

		Intent intent = new Intent();
		switch (item.getItemId()) {

		// Chord and Beat both use request code 1 and are told apart by the result code in
		// onActivityResult.
		case R.id.menu_chord: {
			intent.setClass(GuitarActivity.this, Chord.class);
			startActivityForResult(intent, 1);

			break;
		}
		case R.id.menu_fingering: {
			intent.setClass(this, Beat.class);
			startActivityForResult(intent, 1);
		}

			break;
		case R.id.menu_turner: {
			intent.setClass(GuitarActivity.this, Tuner.class);
			startActivity(intent);

			break;
		}
		case R.id.menu_musicbox: {
			intent.setClass(GuitarActivity.this, MusicBox.class);
			startActivity(intent);

			break;
		}

		}

		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("", "resultcode=" + resultCode);
		Log.v("", "requestCode=" + requestCode);
		// Result 1 carries chord names under "clist", and result 2 carries right-hand patterns
		// under "flist".
		if (requestCode == 1) {
			if (resultCode == 1) {
				// setChord appends to chordlist, so it is cleared first or the old labels would
				// stay at indexes 0 to 7.
				chordlist.clear();
				newchordlist.clear();
				newchordlist = data.getExtras().getStringArrayList("clist");
				Log.v("", "newchordlist=" + newchordlist);
				setChord();
			}
			if (resultCode == 2) {
				fingerlist.clear();
				fingerlist = data.getExtras().getStringArrayList("flist");
				Log.v("", "fingerlist=" + fingerlist);
				setRightHand();
			}
		}

	}

	// 設定指法陣列,指法陣列會由自定義的指法中讀取
	private void setRightHand() {
		// Copies the custom patterns over the built-in ones by index; any that are not replaced
		// stay as they were. The current beat goes back to the first pattern, whatever radio
		// button is checked.
		for (int i = 0; i < fingerlist.size(); i++) {
			righthand[i] = fingerlist.get(i);
		}
		beat = righthand[0];
	}

	// 設定和弦的陣列,和弦的陣列可以由預設的和弦,或著是自定義的和弦
	private void setChord() {

		// A custom list must hold at least eight names, and only the first eight are used.
		if (newchordlist.size() > 0) {
			for (int i = 0; i < 8; i++) {
				chordlist.add(newchordlist.get(i));
			}
		} else {
			chordlist.add("C");
			chordlist.add("F");
			chordlist.add("G");
			chordlist.add("G7");
			chordlist.add("Am");
			chordlist.add("Dm");
			chordlist.add("Em");
			chordlist.add("E");
		}
		bt1.setText(chordlist.get(0));
		bt2.setText(chordlist.get(1));
		bt3.setText(chordlist.get(2));
		bt4.setText(chordlist.get(3));
		bt5.setText(chordlist.get(4));
		bt6.setText(chordlist.get(5));
		bt7.setText(chordlist.get(6));
		bt8.setText(chordlist.get(7));

	}

	// 載入各音符的音效,鍵值即音符編號
	private void loadsound() {
		// Keys run in blocks of six from the sixth string up: 1 is the open sixth string, 7 the
		// open fifth, 13 the fourth, 19 the third, 25 the second and 31 the first. Keys 6 and 7
		// load the same sample, as do 12 and 13, 18 and 19, and 30 and 31, because the last fret
		// key of one string sounds like the open string above it.
		soundPoolMap.put(1, soundPool.load(this, R.raw.e, 0));
		soundPoolMap.put(2, soundPool.load(this, R.raw.f, 0));
		soundPoolMap.put(3, soundPool.load(this, R.raw.gb, 0));
		soundPoolMap.put(4, soundPool.load(this, R.raw.g, 0));
		soundPoolMap.put(5, soundPool.load(this, R.raw.ab, 0));
		soundPoolMap.put(6, soundPool.load(this, R.raw.a, 0));
		soundPoolMap.put(7, soundPool.load(this, R.raw.a, 0));
		soundPoolMap.put(8, soundPool.load(this, R.raw.bb, 0));
		soundPoolMap.put(9, soundPool.load(this, R.raw.b, 0));
		soundPoolMap.put(10, soundPool.load(this, R.raw.c1, 0));
		soundPoolMap.put(11, soundPool.load(this, R.raw.db1, 0));
		soundPoolMap.put(12, soundPool.load(this, R.raw.d1, 0));
		soundPoolMap.put(13, soundPool.load(this, R.raw.d1, 0));
		soundPoolMap.put(14, soundPool.load(this, R.raw.eb1, 0));
		soundPoolMap.put(15, soundPool.load(this, R.raw.e1, 0));
		soundPoolMap.put(16, soundPool.load(this, R.raw.f1, 0));
		soundPoolMap.put(17, soundPool.load(this, R.raw.gb1, 0));
		soundPoolMap.put(18, soundPool.load(this, R.raw.g1, 0));
		soundPoolMap.put(19, soundPool.load(this, R.raw.g1, 0));
		soundPoolMap.put(20, soundPool.load(this, R.raw.ab1, 0));
		soundPoolMap.put(21, soundPool.load(this, R.raw.a1, 0));
		soundPoolMap.put(22, soundPool.load(this, R.raw.bb1, 0));
		soundPoolMap.put(23, soundPool.load(this, R.raw.b1, 0));
		soundPoolMap.put(24, soundPool.load(this, R.raw.c2, 0));
		soundPoolMap.put(25, soundPool.load(this, R.raw.b1, 0));
		soundPoolMap.put(26, soundPool.load(this, R.raw.c2, 0));
		soundPoolMap.put(27, soundPool.load(this, R.raw.db2, 0));
		soundPoolMap.put(28, soundPool.load(this, R.raw.d2, 0));
		soundPoolMap.put(29, soundPool.load(this, R.raw.eb2, 0));
		soundPoolMap.put(30, soundPool.load(this, R.raw.e2, 0));
		soundPoolMap.put(31, soundPool.load(this, R.raw.e2, 0));
		soundPoolMap.put(32, soundPool.load(this, R.raw.f2, 0));
		soundPoolMap.put(33, soundPool.load(this, R.raw.gb2, 0));
		soundPoolMap.put(34, soundPool.load(this, R.raw.g2, 0));
		soundPoolMap.put(35, soundPool.load(this, R.raw.ab2, 0));
		soundPoolMap.put(36, soundPool.load(this, R.raw.a2, 0));
		soundLoad = true;
	}

	Runnable soundplay = new Runnable() {
		public void run() {
			int count = 0;
			// The lists of the chord tapped last; a later tap makes new ones, so these stay whole.
			List<Integer> notes = noteslist, strs = strlist;
			for (int i = 0; i < notes.size(); i++) {
				int songid = notes.get(i);
				if (songid != 0) {
					// The pause comes after the note and before the message, so the highlight
					// moves when the step ends. speed is read at every step, so a new speed set
					// during playback applies to the remaining notes.
					soundPool.play(soundPoolMap.get(songid), 15, 15, 0, 0, 1.0f);
					SystemClock.sleep(15000 / speed);
					count++;
					Message msg = new Message();
					msg.what = count;
					msg.obj = strs;
					// count counts sounded notes only, so it lines up with strs, which has one
					// entry per sounded note.
					mHandler.sendMessage(msg);
				} else
					SystemClock.sleep(15000 / speed);

			}
		}
	};
	Runnable Arpeggio = new Runnable() {
		public void run() {
			List<Integer> singlelist = new ArrayList<Integer>();
			List<Integer> strlist = new ArrayList<Integer>();
			int singlenote, stringn;
			if (lefthand != null) {

				// Walks the fingering from the sixth string (index 0) to the first (index 5), so
				// the arpeggio rises from low to high. Non-digit strings are skipped, not rested.
				for (int i = 0; i < 6; i++) {
					if (Character.isDigit(lefthand.substring(i, i + 1)
							.charAt(0))) {

						singlenote = Integer
								.parseInt(lefthand.substring(i, i + 1));
						// Turns index i into the string number 6 - i, so i = 0 gives string 6 and
						// i = 5 gives string 1.
						stringn = Math.abs(i - 6);
						singlenote = playableFret(singlenote, stringn);

						switch (stringn) {
						case 0: {
							singlelist.add(0);
							break;
						}
						case 1: {
							strlist.add(1);
							// The same key formula as in findfingering: fret key plus the string's
							// base from loadsound.
							singlelist.add(singlenote + 24 + 6 + 1);
							break;
						}
						case 2: {
							strlist.add(2);
							singlelist.add(singlenote + 18 + 6 + 1);
							break;
						}
						case 3: {
							strlist.add(3);
							singlelist.add(singlenote + 12 + 6 + 1);
							break;
						}
						case 4: {
							strlist.add(4);
							singlelist.add(singlenote + 6 + 6 + 1);
							break;
						}
						case 5: {
							strlist.add(5);
							singlelist.add(singlenote + 6 + 1);
							break;
						}
						case 6: {
							strlist.add(6);
							singlelist.add(singlenote + 0 + 1);
						}
							break;
						}
					}

				}
				int songid;
				int count = 0;

				Log.v("", "strlist=" + strlist);
				for (int i = 0; i < singlelist.size(); i++) {
					songid = singlelist.get(i);
					if (songid != 0) {
						soundPool.play(soundPoolMap.get(songid), 15, 15, 0, 0, 1.0f);
						// A third of the strum spacing, so the six strings ring in quick
						// succession.
						SystemClock.sleep(5000 / speed);
						count++;
						Message msg = new Message();
						msg.what = count;
						// Sends the local strlist, which lists the played strings in the same
						// order as the sounded notes.
						msg.obj = strlist;
						mHandler.sendMessage(msg);
					} else {
						SystemClock.sleep(5000 / speed);
					}

				}

			}

		}

	};

	/**
	 * Keys hold frets 0 to 5 of a string. Fret 6 is fret 1 of the next string up, fret 2 from
	 * string 3, whose next string is a major third higher.
	 */
	private static int playableFret(int fret, int string) {
		if (fret == 6)
			return string == 3 ? 8 : 7;
		return fret;
	}

	// 依和弦名稱取得左手指法,再依節奏組出要播放的音符並開始播放
	private void findfingering(String chordsname) {

		int chordpos = 0, fretnumber = 0, lnbeat;
		// The match ignores case and the last match wins. A name found nowhere leaves chordpos at
		// 0, so C is played and shown.
		for (int i = 0; i < chords.length; i++) {
			if (chords[i].equalsIgnoreCase(chordsname)) {
				chordpos = i;
			}
		}
		lefthand = fingering[chordpos];
		noteslist = new ArrayList<Integer>();
		strlist = new ArrayList<Integer>();
		lnbeat = beat.length();

		// Example with C (fingering "032010", root 5) and the pattern "6030203010302030": the
		// first digit 6 becomes string 5. Index 6 - 5 = 1 holds '3', so the note is 3 + 7 = 10,
		// the c1 sample. The next digit 0 adds a rest. Then 3 reads '0' at index 3 and gives key
		// 19, the g1 sample.
		for (int i = 0; i < lnbeat; i++) {
			int strnumber = Integer.parseInt(beat.substring(i, i + 1));
			if (strnumber == 6)
				strnumber = root[chordpos];

			if (strnumber != 0) {

				// Converts a string number to its index in lefthand, because the fingering is
				// written from the sixth string to the first.
				int rstrnumber = Math.abs(strnumber - 6);

				if (Character.isDigit(lefthand.substring(rstrnumber,
						rstrnumber + 1).charAt(0))) {
					fretnumber = Integer.parseInt(lefthand.substring(
							rstrnumber, rstrnumber + 1));
					fretnumber = playableFret(fretnumber, strnumber);
				} else
					strnumber = 0; // a string the chord does not play is a rest
			}
			// fretnumber keeps its last value between steps, but every case that uses it is
			// reached only after it was set in the same step.
			switch (strnumber) {
			case 1: {
				strlist.add(1);
				// The first string's base is 31, so frets 0 to 5 give keys 31 to 36.
				noteslist.add(fretnumber + 24 + 6 + 1);
				break;
			}
			case 2: {
				strlist.add(2);
				noteslist.add(fretnumber + 18 + 6 + 1);
				break;
			}
			case 3: {
				strlist.add(3);
				noteslist.add(fretnumber + 12 + 6 + 1);
				break;
			}
			case 4: {
				strlist.add(4);
				noteslist.add(fretnumber + 6 + 6 + 1);
				break;
			}
			case 5: {
				strlist.add(5);
				noteslist.add(fretnumber + 6 + 1);

				break;
			}
			case 6: {
				strlist.add(6);

				noteslist.add(fretnumber + 0 + 1);
				break;
			}
			case 0:
				noteslist.add(0);// 代表休止
				break;
			}

		}
		// The mode is chosen when the chord is tapped; ticking the box during playback affects
		// only the next tap.
		if (!isbayin) {
			Thread thread = new Thread(soundplay);
			thread.start();
		} else {
			Thread thread = new Thread(Arpeggio);
			thread.start();
		}

		// The image uses the same chord position as the sound, so a name that is not found shows
		// the C diagram.
		iv_chords.setImageResource(PicId[chordpos]);
	}

	@Override
	protected void onDestroy() {
		// Frees every loaded sample; later play calls on this pool make no sound.
		soundPool.release();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back opens the dialog, so holding the key does not stack
		// dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			android.app.AlertDialog.Builder alertbBuilder = new android.app.AlertDialog.Builder(
					this);
			alertbBuilder
					.setTitle(R.string.exit_notice)
					.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Ends the whole process, including any playing thread,
									// instead of finishing the activity.
									int nPid = android.os.Process.myPid();
									android.os.Process.killProcess(nPid);
								}
							}).setNegativeButton(R.string.No,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			alertbBuilder.show();
		}

		// Returns true for every key, so no key reaches the default handling and Back never closes
		// the screen by itself.
		return true;
	}

}
