/*
 * Shows the stored history as a list of titles and, on a tap, opens ShowFunny with a copy of the
 * tapped post marked HISTORY. onResume reloads the posts and rebuilds the adapter each time the
 * screen returns. The titles are added in the same order as the posts, so the position the click
 * listener from onCreate receives is also an index into posts.
 */
package com.belnerio.dailyfunny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostState;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the history, newest first, by title. A tap shows that funny again as a HISTORY post.
 */
public class HistoryActivity extends Activity {
	/**
	 * Replaced on every onResume and read by the click listener, so a position always refers to
	 * the list last shown.
	 */
	private List<WallPost> posts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A copy, so the stored entry, which a showing ShowFunny may hold, keeps its state.
				Parcel parcel = Parcel.obtain();
				// Writing and then reading through one Parcel by Java serialization builds a
				// separate object graph. setDataPosition(0) rewinds so the read starts at the
				// written object.
				parcel.writeSerializable(posts.get(position));
				parcel.setDataPosition(0);
				WallPost post = (WallPost) parcel.readSerializable();
				parcel.recycle();
				// Only the copy is marked, so the entry in history keeps its own state.
				post.state = WallPostState.HISTORY;

				Intent intent = new Intent(getApplicationContext(), ShowFunny.class);
				intent.putExtra("post", post);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		posts = ((MainApplication) getApplication()).getHistoryAll();
		List<String> titles = new ArrayList<String>();
		for (WallPost post : posts) {
			titles.add(post.title);
		}
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this, R.layout.history_item, R.id.title, titles));
	}
}
