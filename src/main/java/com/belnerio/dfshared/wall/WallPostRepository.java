/*
 * Keeps the wall's posts in memory and mirrors them to an app-private file by Java serialization
 * of a WallPosts wrapper. The constructor loads the file once, and each add, remove, clear and set
 * rewrites the whole file. all() returns the live list, so changes made through it reach the file
 * only with the next saving call.
 */
package com.belnerio.dfshared.wall;

import android.content.Context;

import com.belnerio.dfshared.framework.trac;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WallPostRepository {
	private String filename;
	private WallPosts wall;
	private final Context context;

	public WallPostRepository(Context context, String filename) {
		this.context = context;
		this.filename = filename;
		load();
	}

	public void add(WallPost wallPost) {
		wall.posts.add(wallPost);
		save();
	}
	
	public void remove(String uuid) {
		boolean found = false;
		// Walks backwards so that removing an entry does not shift entries still to be checked.
		// Every post with that uuid is removed, and the file is rewritten only if something
		// matched.
		for (int i = wall.posts.size() - 1; i >= 0; i--) {
			if (uuid.equals(wall.posts.get(i).uuid)) {
				wall.posts.remove(i);
				found = true;
			}
		}
		
		if (found) {
			save();
		}
	}

	public void clear() {
		wall.posts.clear();
		save();
	}

	public int size() {
		return wall.posts.size();
	}
	
	public List<WallPost> all() {
		return wall.posts;
	}

	public void set(List<WallPost> posts) {
		wall.posts = posts;
		save();
	}
	
	private void load() {
		
		wall = new WallPosts();
		// Any read failure, such as the file not existing yet, leaves the empty wall created
		// above.
		try (FileInputStream fis = context.openFileInput(filename)) {
			ObjectInputStream is = new ObjectInputStream(fis);
			wall = (WallPosts) is.readObject();
			is.close();
        }
        catch (Exception e) {
        	
        }
	}
	
	private void save() {
		try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(wall);
			os.close();
		}
		catch (Exception e) {
			trac.e("repository save error: " + e.getMessage());
		}
	}

	private static class WallPosts implements Serializable {
		private static final long serialVersionUID = 1L;
		public List<WallPost> posts;
	
		public WallPosts() {
			posts = new ArrayList<WallPost>();
		}
	}
}
