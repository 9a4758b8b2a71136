/*
 * Lets the user pick exactly eight chords out of 30 and returns their names to the caller.
 * getchordlist fills a grid of checkboxes through cbBoxAdapter, and myGalleryAdapter shows a
 * gallery of chord diagrams; both are indexed like chordArray and PicId. chordlist holds a 0/1
 * flag per chord and count the number of 1s; each change goes through cbBoxListener, which flips
 * the flag, adjusts count, updates tv_count and scrolls the gallery to a newly ticked chord.
 * Tapping a diagram ticks its chord, the delete menu clears all, and the back menu returns the
 * ticked names as result code 1 under "clist".
 */
package com.cytato.guitar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Chord extends Activity {
	GridView gridview;
	/**
	 * One flag per chord, 1 ticked and 0 not, at the same index as chordArray and PicId; the
	 * gallery's item count is its size.
	 */
	List<Integer> chordlist = new ArrayList<Integer>();
	ArrayList<String> newchordlist = new ArrayList<String>();
	TextView tv_count;
	cbBoxAdapter cbboxAdapter;
	private Gallery myGallery01;
	/**
	 * Chord names, PicId diagrams and grid rows share one index, so the three must keep the same
	 * length and order.
	 */
	String chordArray[] = { "C", "D", "E", "F", "#F", "G", "A", "bB", "B",
			"C7", "D7", "E7", "F7", "#F7", "G7", "A7", "B7", "Cm", "#Cm", "Dm",
			"Em", "Fm", "#Fm", "Gm", "Am", "Bm", "Dm7", "Em7", "Fm7", "Am7" };
	int PicId[] = {R.drawable.c,R.drawable.d,R.drawable.e,R.drawable.f,R.drawable.bg,
			R.drawable.g,R.drawable.a,R.drawable.bb,R.drawable.b,R.drawable.c7,
			R.drawable.d7,R.drawable.e7,R.drawable.f7,R.drawable.bg7,
			R.drawable.g7,R.drawable.a7,R.drawable.b7,R.drawable.cm,R.drawable.bdm,
			R.drawable.dm,R.drawable.em,R.drawable.fm,R.drawable.bgm,
			R.drawable.gm,R.drawable.am,R.drawable.bm,R.drawable.dm7,
			R.drawable.em7,R.drawable.fm7,R.drawable.am7 };
	/**
	 * Number of 1s in chordlist, kept by cbBoxListener and reset by DeleteAll.
	 */
	int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chordselect);
		// Runs after setContentView, since it looks up the grid, and before the gallery adapter is
		// set, since that adapter's count reads chordlist.
		getchordlist();
		tv_count = (TextView) findViewById(R.id.tv_count);
		myGallery01 = (Gallery) findViewById(R.id.gallery1);
		myGallery01.setAdapter(new myGalleryAdapter(this)); 
		myGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 点击图片时勾选对应的和弦
				LinearLayout ll = (LinearLayout) gridview.getChildAt(arg2 - gridview.getFirstVisiblePosition());
				// The grid only has child views for visible rows, so the tapped position is offset
				// by the first visible one; a position outside them yields null.
				if (ll == null) {
					// The row is off the screen: its flag is ticked, and the row shows it when bound.
					if (chordlist.get(arg2) == 0)
						cbboxAdapter.new cbBoxListener(arg2).onCheckedChanged(null, true);
					return;
				}
	    		int num = ll.getChildCount();
	    		for(int j=0; j< num; j++){
			    	View view = ll.getChildAt(j);
			    	if(view instanceof CheckBox){
			    		CheckBox cb = (CheckBox) view;
			    		// setChecked reports a change only when the box was unticked, so tapping a
			    		// diagram whose chord is already ticked leaves it ticked and count
			    		// unchanged.
			    		cb.setChecked(true);
			    	}
		    	}
			} 
		});
	}

	private void DeleteAll() {
			// Each visible ticked box reports its change to cbBoxListener, which lowers count on
			// its own; the fill and reset below cover the rest.
			int childnum = gridview.getChildCount();	
		    for(int i=0;i< childnum; i++){
		    	LinearLayout ll = (LinearLayout) gridview.getChildAt(i);
		    	int num = ll.getChildCount();
		    	for(int j=0; j< num; j++){
			    	View view = ll.getChildAt(j);
			    	if(view instanceof CheckBox){
			    		CheckBox cb = (CheckBox) view;
			    		cb.setChecked(false);
			    	}
		    	}
		    }
		    // Rows off the screen keep their flags, so those are cleared too.
		    Collections.fill(chordlist, 0);
		    count = 0;
		    tv_count.setText(count + "");
	}

	// 必须恰好选中8个和弦才能返回
	private void ReturnToMain() {
		// Below 8 and above 8 each show their own notice and keep the activity open; only exactly
		// 8 returns.
		if(count<8){
			Toast.makeText(getApplication(), R.string.chord_tv_notice1,
					Toast.LENGTH_LONG).show();
		}else if(count>8){
			Toast.makeText(getApplication(), R.string.chord_tv_notice2,
					Toast.LENGTH_LONG).show();
		}else if(count==8){
			newchordlist.clear();
			// Names are collected in chordArray order, not in the order they were ticked; example:
			// ticking G then C returns C before G.
			for(int i = 0;i < chordlist.size();i++){
				if(chordlist.get(i)==1){
					newchordlist.add(chordArray[i]);
				}	
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("clist", newchordlist);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}
		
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

		case R.id.menu_beat_close:
			this.finish();
			break;

		case R.id.menu_beat_delete:
			DeleteAll();
			break;
		}
		return true;
	}

	public class cbBoxAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, Object>> mAppList;
		private LayoutInflater mInflater;
		private Context mContext;
		private String[] keyString;
		private int[] valueViewID;
		private buttonViewHolder holder;

		private class buttonViewHolder {
			CheckBox cb_chord;
		}

		/**
		 * Only the first target view ID is used, to find the checkbox in each inflated row; the
		 * row texts come from each map's "ItemText".
		 */
		public cbBoxAdapter(Context c, ArrayList<HashMap<String, Object>> cbItem,
				int resource, String[] from, int[] to) {
			mAppList = cbItem;
			mContext = c;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			keyString = new String[from.length];
			valueViewID = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, valueViewID, 0, to.length);
		}

		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are reused: a recycled view keeps its holder as its tag, while a new one is
			// inflated and tagged once.
			if (convertView != null) {
				holder = (buttonViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.griditem, null);
				holder = new buttonViewHolder();
				holder.cb_chord = (CheckBox) convertView
						.findViewById(valueViewID[0]);
				convertView.setTag(holder);
			}
			HashMap<String, Object> appInfo = mAppList.get(position);
			// A recycled row shows this position's flag, set while no listener is attached.
			holder.cb_chord.setOnCheckedChangeListener(null);
			// Example: a row last bound to ticked chord 3 and now reused for unticked chord 15
			// would, with the old listener still attached, flip chord 3's flag while being
			// cleared.
			holder.cb_chord.setChecked(chordlist.get(position) == 1);
			if (appInfo != null) {
				holder.cb_chord.setOnCheckedChangeListener(new cbBoxListener(
						position));
			}
			holder.cb_chord.setText(mAppList.get(position).get("ItemText")
					.toString());
			return convertView;
		}

		public class cbBoxListener implements
				CompoundButton.OnCheckedChangeListener {
			private int position;

			cbBoxListener(int pos) {
				position = pos;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox state passed in is not read; the flag is flipped from its stored
				// value, so the off-screen gallery path can call this with null and true.
				if (chordlist.get(position) == 1) {
					// remove takes the index here, since position is an int, and add puts the new
					// flag back at the same place, so no other index shifts.
					chordlist.remove(position);
					chordlist.add(position,  0);
					count--;
				} else {
					chordlist.remove(position);
					chordlist.add(position, 1);
					count++;
					// A newly ticked chord scrolls the gallery to its diagram; unticking leaves
					// the gallery where it is.
					myGallery01.setSelection(position);
					myGallery01.setFocusableInTouchMode(true);
				}
				tv_count.setText(count + "");
			}

		}
	}

	public void getchordlist() {
		gridview = (GridView) findViewById(R.id.gridView1);		
		chordlist.clear();
		ArrayList<HashMap<String, Object>> cbItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < chordArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", chordArray[i]);
			cbItem.add(map);
			chordlist.add(0);
		}
		// chordlist gets one 0 per chord in the loop above, so every box starts unticked and count
		// matches at 0.
		cbboxAdapter = new cbBoxAdapter(Chord.this, cbItem, R.layout.griditem,
				new String[] { "ItemText" }, new int[] { R.id.cb_test });
		gridview.setAdapter(cbboxAdapter);
	}
	
    public class myGalleryAdapter extends BaseAdapter{  
		  
       private int mGalleryItemBackground;  
          
       private Context myContext;  
  
     
            
       public myGalleryAdapter(Context c){  
           myContext=c;  
             
           // The theme's gallery item background, or 0 when it is unset.
           TypedArray a = myContext.obtainStyledAttributes(R.styleable.Gallery);    
           mGalleryItemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);    
           a.recycle();    
             
       }
       
  
       @Override  
       public int getCount() {  
           // Sized from chordlist, which has one entry per chord, the same as PicId's length.
           return chordlist.size();  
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
       public int getItemViewType(int pos) {
           return pos;
       }
       
       
       @Override  
       public View getView(int position, View convertView, ViewGroup parent) {  
    	  // A new ImageView is built on every call, so convertView is never reused.
    	  ImageView imageView = new ImageView(myContext);
           imageView.setImageResource(PicId[position]);  
           imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);    
           // Each diagram is shown at 140 by 160 pixels, scaled to fit inside while keeping its
           // proportions.
           imageView.setLayoutParams(new Gallery.LayoutParams(140, 160));    
           imageView.setBackgroundResource(mGalleryItemBackground);   
           return imageView;    
       }  
    }
}
