/*
 * Writes a bitmap as a JPEG under the public Pictures directory and registers it with the media
 * store. It also fits an image rectangle into an ImageView by setting the view's matrix.
 */
package com.belnerio.dfshared.framework;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class ImageLib {
	public static boolean saveImageToGallery(Context context, Bitmap bmp, String filePath, String imageName, Boolean copyToCameraRoll) {
		boolean imageSaveStatus = false;
		FileOutputStream out = null;
		String state = Environment.getExternalStorageState();
		// If external storage is not mounted, a toast is shown and false is returned.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(context, "SD Card is unmounted or unavailable", Toast.LENGTH_LONG).show();
		} else {
			// filePath is appended as raw text, so "/Funny" with imageName "cat" gives
			// Pictures/Funny/cat.jpg; filePath therefore needs a leading separator.
			File storagePath = new File(Environment.getExternalStoragePublicDirectory(
			    Environment.DIRECTORY_PICTURES) + filePath);
			storagePath.mkdirs();
			File myImage = new File(storagePath, String.format("%s.jpg", imageName));
			// An existing file counts as saved: it is not rewritten or registered again.
			if (!myImage.isFile()) {
				try {
					out = new FileOutputStream(myImage);
					// Quality 90 on a 0 to 100 scale.
					imageSaveStatus = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (Exception e) {
					Log.e("-------","Unable to write the image to gallery",e);
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (Exception e) { }
					}
				}
				
				ContentValues values = new ContentValues(3);
				values.put(MediaStore.Images.Media.TITLE, imageName);
				values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put("_data", myImage.getAbsolutePath());
				try {
					context.getContentResolver().insert(
					    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} catch (Exception e) {
					// A failed media store insert reports false even when the file was written.
					imageSaveStatus = false;
				}
			} else {
				imageSaveStatus = true;
			}
		}
		return imageSaveStatus;
	}

	public static void centerImage(ImageView imageView, int width, int height) {
		Matrix m = imageView.getImageMatrix();      
		RectF drawableRect = new RectF(0, 0, width, height);
		// Uses the view's current size, so the view must already be laid out; ScaleToFit.CENTER
		// scales uniformly and centres the result.
		RectF viewRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
		m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);    
		imageView.setImageMatrix(m);      
	}
}
