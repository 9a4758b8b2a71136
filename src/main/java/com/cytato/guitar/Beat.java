/*
 * Lets the user pick exactly four strumming or picking patterns for one time signature and hands
 * them back to the calling activity. onCreate builds four tabs (2/4, 3/4, 4/4, 6/8), each a list
 * of pattern images from pic2, pic3, pic4 or pic6. tabChangedListener records the chosen tab in
 * tabId and gives that tab's list a fresh MyAdapter, while listviewlistener and SelectAll keep
 * fingeringlist in step with the adapter's tick map. ReturnToMain turns the ticked indexes into
 * pattern strings from the fingerArray matching tabId and returns them as result code 2 under
 * "flist". Because adapter, fingeringlist and tabId are shared across tabs, switching tabs clears
 * the selection.
 */
package com.cytato.guitar;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Beat extends TabActivity {
	private ListView lv_1;
	private ListView lv_2;
	private ListView lv_3;
	private ListView lv_4;
	private TabHost tabHost;
	private TextView tv_count;
	private MyAdapter adapter;
	public static Map<Integer, Boolean> isSelected;
	private boolean isChecked = false;
	/**
	 * Indexes of the ticked rows in the current tab, in ascending order, rebuilt from the
	 * adapter's tick map after each click or select-all.
	 */
	private List<Integer> fingeringlist = new ArrayList<Integer>();
	/**
	 * Pattern strings sent back to the caller, cleared and rebuilt on each return attempt.
	 */
	private ArrayList<String> fingeringT = new ArrayList<String>();

	/**
	 * Each image array runs parallel to the fingerArray of the same time signature, so row i of a
	 * tab maps to entry i of its strings; for example pic3 and fingerArray3 both have 7 entries.
	 */
	int pic2[] = { R.drawable.ry1, R.drawable.ry2, R.drawable.ry3,
			R.drawable.ry4, R.drawable.ry5, R.drawable.ry6, R.drawable.ry7,
			R.drawable.ry8, R.drawable.ry9, R.drawable.ry10, R.drawable.ry11,
			R.drawable.ry12, R.drawable.ry13, R.drawable.ry14 };
	int pic3[] = { R.drawable.rs1, R.drawable.rs2, R.drawable.rs3,
			R.drawable.rs4, R.drawable.rs5, R.drawable.rs6, R.drawable.rs7 };
	int pic4[] = { R.drawable.r1, R.drawable.r2, R.drawable.r3, R.drawable.r4,
			R.drawable.r5, R.drawable.r6, R.drawable.r7, R.drawable.r8,
			R.drawable.r9, R.drawable.r10, R.drawable.r11, R.drawable.r12,
			R.drawable.r13 };
	int pic6[] = { R.drawable.rz1, R.drawable.rz2, R.drawable.rz3,
			R.drawable.rz4 };
	String[] fingerArray2 = { "60302010", "60102030", "60103020", "60326010",
			"60321020", "60236010", "60321230", "60321320", "60321032",
			"60321023", "63231030", "63231020", "63231323", "63231321" };
	String[] fingerArray3 = { "603020102030", "603020301030", "603020301020",
			"603060206010", "601060206030", "601020304030", "603020304030" };
	String[] fingerArray4 = { "6030203010302030", "6030201060302010",
			"6030201060302010", "6000302060301020", "6030203060301230",
			"6000203000001230", "6030201020304030", "6323103063231030",
			"6323102063231020", "6323012363230123", "6030201030201030",
			"6000203060001030", "6032613260326132" };
	String[] fingerArray6 = { "603020102030", "603230102030", "603230103230",
			"603020103230" };
	/**
	 * Tab tag parsed as an int, 0 to 3; it starts at 0, matching the first tab, and picks which
	 * fingerArray ReturnToMain reads.
	 */
	int tabId;
	int beatln = pic2.length;
	TabWidget tabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = getTabHost();
		// The tabs' list views come from this inflated layout, so the lv_ and tv_count lookups
		// below only work after it.
		LayoutInflater.from(this).inflate(R.layout.beatselect,
				tabHost.getTabContentView(), true); // TabHost载入Layout文件
		tabHost.addTab(tabHost.newTabSpec("0")
				.setIndicator("2/4", null).setContent(R.id.lv_1));
		tabHost.addTab(tabHost.newTabSpec("1")
				.setIndicator("3/4", null).setContent(R.id.lv_2));
		tabHost.addTab(tabHost.newTabSpec("2")
				.setIndicator("4/4", null).setContent(R.id.lv_3));
		tabHost.addTab(tabHost.newTabSpec("3")
				.setIndicator("6/8", null).setContent(R.id.lv_4));
		tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);
		setContentView(tabHost);
		lv_1 = (ListView) findViewById(R.id.lv_1);
		lv_2 = (ListView) findViewById(R.id.lv_2);
		lv_3 = (ListView) findViewById(R.id.lv_3);
		lv_4 = (ListView) findViewById(R.id.lv_4);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tabHost.setOnTabChangedListener(new tabChangedListener()); // 分页监听事件
		// Only the first tab's list gets an adapter here; the other lists get theirs when their
		// tab is chosen.
		adapter = new MyAdapter(this, pic2);
		lv_1.setAdapter(adapter);
		lv_1.setOnItemClickListener(new listviewlistener());
		lv_2.setOnItemClickListener(new listviewlistener());
		lv_3.setOnItemClickListener(new listviewlistener());
		lv_4.setOnItemClickListener(new listviewlistener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_beat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_beat_back:
			ReturnToMain();
			break;

		case R.id.menu_beat_delete:
			SelectAll();
			break;

		case R.id.menu_beat_close:
			this.finish();
			break;
		}
		return true;
	}

	// 必须恰好选中4个节奏型才能返回
	private void ReturnToMain() {
		fingeringT.clear();
		// Exactly four ticks are required; with more or fewer only a notice is shown and the
		// activity stays open.
		if (fingeringlist.size() == 4) {
			for (int i = 0; i < fingeringlist.size(); i++) {
				// Example: on the 3/4 tab with rows 0, 2, 4 and 6 ticked, fingeringT becomes
				// entries 0, 2, 4 and 6 of fingerArray3, in that order.
				switch (tabId) {
				case 0:
					fingeringT.add(fingerArray2[fingeringlist.get(i)]);
					break;
				case 1:
					fingeringT.add(fingerArray3[fingeringlist.get(i)]);
					break;
				case 2:
					fingeringT.add(fingerArray4[fingeringlist.get(i)]);
					break;
				case 3:
					fingeringT.add(fingerArray6[fingeringlist.get(i)]);
					break;

				}
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("flist", fingeringT);
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
		}else{
			Toast.makeText(getApplication(), R.string.beat_notice2,
					Toast.LENGTH_LONG).show();
		}
		

	}

	private void SelectAll() { // 全选或取消全选
		// The row count is taken from the tick map of whichever adapter is currently shown.
		int listItemNum = adapter.isSelected.size();
		fingeringlist.clear();
		for (int i = 0; i < listItemNum; i++) { // 根据isSelected来设置checkbox的选中状况
			// isChecked is false when the next call should tick every row and true when it should
			// clear them, so repeated calls alternate; after ticking all, fingeringlist holds 0 to
			// n-1 and the count shows n.
			if (!isChecked) {
				adapter.isSelected.put(i, true);
				fingeringlist.add(i);
				tv_count.setText(listItemNum + "");
			} else {
				adapter.isSelected.put(i, false);
				tv_count.setText(0 + "");
			}
		}
		if (isChecked)
			isChecked = false;
		else
			isChecked = true;

		adapter.notifyDataSetChanged();
	}

	class tabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// Tags are "0" to "3", set in onCreate, so parsing always yields one of the four
			// switch cases.
			Beat.this.tabId = Integer.parseInt(tabId);
			// A new adapter brings a different image set, so indexes kept from the previous tab
			// would point at the wrong patterns.
			fingeringlist.clear();
			switch (Integer.parseInt(tabId)) {
			case 0:
				adapter = new MyAdapter(getBaseContext(), pic2);
				lv_1.setAdapter(adapter);
				break;

			case 1:
				adapter = new MyAdapter(getBaseContext(), pic3);
				lv_2.setAdapter(adapter);
				break;

			case 2:
				adapter = new MyAdapter(getBaseContext(), pic4);
				lv_3.setAdapter(adapter);
				break;

			case 3:
				adapter = new MyAdapter(getBaseContext(), pic6);
				lv_4.setAdapter(adapter);
				break;

			}
		}

	}

	class listviewlistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int cnt = 0;
			fingeringlist.clear();
			// The row's view holder carries its checkbox; toggling it and writing the new state
			// back at this position keeps the map and the screen in step.
			MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag(); // 得到触发该事件的checkbox
																		// 布局
			holder.cBox.toggle(); // 将CheckBox的选中状况记录下来
			MyAdapter.isSelected.put(position, holder.cBox.isChecked());
			int listItemNum = MyAdapter.isSelected.size();
			// The scan reads keys 0 to size-1 of the map; example: with rows 1 and 3 ticked,
			// fingeringlist becomes [1, 3] and the count shows 2.
			for (int i = 0; i < listItemNum; i++) {
				if (MyAdapter.isSelected.get(i)) {
					cnt++;
					fingeringlist.add(i);
				}
			}
			tv_count.setText(cnt + "");
		}

	}
}
