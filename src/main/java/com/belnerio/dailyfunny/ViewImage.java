/*
 * Displays one image file, named by the "filename" extra, full screen. onCreate hides every other
 * control of the shared funny layout, then decodes the file on a background AsyncTask and hands
 * the bitmap to imageLoadComplete on the UI thread. The Delete menu item only reports the filename
 * and "id" extras back to the caller; nothing is removed here. Sharing needs the post's server id:
 * while post is null, the id is cut from the filename and sent to GetFunny, and onActivityResult
 * stores the returned post and restarts the share.
 */
package com.belnerio.dailyfunny;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.belnerio.dfshared.framework.ImageLib;
import com.belnerio.dfshared.framework.ImageViewTouchListener;
import com.belnerio.dfshared.framework.trac;
import com.belnerio.dfshared.wall.WallPost;
import com.belnerio.dfshared.wall.WallPostFrom;
import com.belnerio.dfshared.wall.WallPostState;
import com.belnerio.dfshared.wall.WallPostType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewImage extends Activity
{
    /**
     * Request code for the GetFunny lookup; onActivityResult acts only on results carrying it.
     */
    private static final int RESULT_CODE = 1;

    private String filename;
    /**
     * Stays null until GetFunny returns a post, so the first share always goes through the lookup.
     */
    private WallPost post;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.funny);

	((ImageButton) findViewById(R.id.hah)).setVisibility(View.GONE);
	((ImageButton) findViewById(R.id.nah)).setVisibility(View.GONE);
	((ImageButton) findViewById(R.id.skip)).setVisibility(View.GONE);
	((ImageButton) findViewById(R.id.save)).setVisibility(View.GONE);
	((ImageButton) findViewById(R.id.more)).setVisibility(View.GONE);
	((ImageButton) findViewById(R.id.facebook)).setVisibility(View.GONE);
	((VideoView) findViewById(R.id.video)).setVisibility(View.GONE);
	((LinearLayout) findViewById(R.id.adHolderTop)).setVisibility(View.GONE);
	((LinearLayout) findViewById(R.id.adHolderBottom)).setVisibility(View.GONE);

	Intent intent = getIntent();
	filename = intent.getStringExtra("filename");

	System.gc();
	new LoadImageFile().execute(filename);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
	// Returns RESULT_OK with delete=true plus the original filename and id (-1 when the extra is
	// absent), leaving the removal to the activity that started this one.
	menu.add(1, 1, 0, "Delete").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
	{

	    @Override
	    public boolean onMenuItemClick(final MenuItem item)
	    {
		Intent intent = new Intent();
		intent.putExtra("delete", true);
		intent.putExtra("filename", getIntent().getStringExtra("filename"));
		intent.putExtra("id", getIntent().getIntExtra("id", -1));
		setResult(Activity.RESULT_OK, intent);
		ViewImage.this.finish();
		return true;
	    }
	});
	return super.onCreateOptionsMenu(menu);
    }

    public void shareButtonClicked(View view)
    {
	startShareActivity();
    }

    private void startShareActivity()
    {
	// Two passes: with no post yet it asks GetFunny, and onActivityResult calls back here once the
	// post is known.
	if (post == null)
	    requestPostInfo();
	else
	{
	    // The shared text is only a link built from the fixed prefix and post.id; the image itself
	    // is not attached.
	    String uriToImage = "http://api.sample-host.example/Funny/" + post.id;

	    Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.putExtra(Intent.EXTRA_TEXT, uriToImage);
	    shareIntent.setType("text/plain");
	    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
	}
    }

    private void requestPostInfo()
    {
	// The id is the eight letters or digits after "DailyFunny_"; for example, a path ending
	// "DailyFunny_ab12CD34.jpg" yields "ab12CD34", and find() takes the first match anywhere in
	// the path.
	Pattern pattern = Pattern.compile("DailyFunny_([a-zA-Z0-9]{8})");
	Matcher matcher = pattern.matcher(filename);
	String id = "";

	boolean found = matcher.find();

	if (!found)
	{
	    Toast.makeText(this, "Error finding id", Toast.LENGTH_SHORT).show();
	}
	else
	{
	    id = matcher.group(1);

	    // This local post is only the request sent to GetFunny; the post field is filled later
	    // from the activity result.
	    WallPost post = new WallPost();
	    post.from = WallPostFrom.FAVORITES;
	    post.type = WallPostType.IMAGE;
	    post.state = WallPostState.FAVORITE;
	    post.id = id;

	    Intent intent = new Intent(this, GetFunny.class);
	    intent.putExtra("post", post);
	    startActivityForResult(intent, RESULT_CODE);
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentResult)
    {
	// A cancel or any other request code is ignored, so the share simply does not happen.
	if (resultCode == RESULT_OK && requestCode == RESULT_CODE)
	{
	    post = (WallPost) intentResult.getSerializableExtra("post");

	    startShareActivity();
	}
    }

    private class LoadImageFile extends AsyncTask<String, Void, Bitmap>
    {
	@Override
	protected Bitmap doInBackground(final String... filenames)
	{
	    // Only the first argument is used.
	    String filename = filenames[0];
	    Bitmap b = null;

	    try
	    {
		InputStream is = new FileInputStream(filename);
		// decodeStream returns null when the data is not a decodable image; an exception while
		// opening or reading is logged and also leaves b null.
		b = BitmapFactory.decodeStream(is);
		is.close();
	    }
	    catch (Exception e)
	    {
		trac.f("LoadImageFile error: " + e.getMessage());
		e.printStackTrace();
	    }

	    return b;
	}

	@Override
	protected void onPostExecute(final Bitmap result)
	{
	    // Runs on the UI thread, which is why the view work happens here rather than in
	    // doInBackground.
	    imageLoadComplete(result);
	}
    }

    private void imageLoadComplete(final Bitmap bitmap)
    {
	// the image could not be loaded
	if (bitmap == null)
	    return;

	// centerImage gets the bitmap's own width and height to place it in the view; the touch
	// listener is attached only once a bitmap is showing.
	ImageView imageView = (ImageView) findViewById(R.id.image);

	imageView.setImageBitmap(bitmap);
	ImageLib.centerImage(imageView, bitmap.getWidth(), bitmap.getHeight());
	imageView.setOnTouchListener(new ImageViewTouchListener(imageView));
    }
}
