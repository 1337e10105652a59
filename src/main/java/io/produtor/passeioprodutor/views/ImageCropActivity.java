/*
 * Shows an image in a crop view with a fixed aspect ratio and returns the cropped bitmap. Callers
 * start it through cropImage with the source and output URIs and the request code CROP_IMAGE. On
 * Done, the crop is stored in the static result, written as a JPEG to the output file when one was
 * given, and the activity finishes with RESULT_OK. Cancel and any setup failure finish with
 * RESULT_CANCELED. The caller collects the bitmap once through getResult, which clears the shared
 * field.
 */
package io.produtor.passeioprodutor.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;

import io.produtor.passeioprodutor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCropActivity extends Activity implements View.OnClickListener  {

	/**
	 * Request code used by both cropImage methods.
	 */
	public static final int	CROP_IMAGE	= 1101;

	private CropImageView	mCropImageView;
	private Button			butCancel;
	private Button			butDone;
	private Uri				outputUri;
	/**
	 * Static, so it outlives the activity and is shared by every instance; getResult and onCreate
	 * each clear it after use.
	 */
	private static Bitmap	result;

	public static void cropImage(Uri image, Uri output, Fragment fragment){
		Intent intent = new Intent(fragment.getActivity(), ImageCropActivity.class);
		intent.putExtra("image_uri", image);
		intent.putExtra("output_uri", output);
		fragment.startActivityForResult(intent, CROP_IMAGE);
	}

	public static void cropImage(Uri image, Uri output, Activity activity){
		Intent intent = new Intent(activity, ImageCropActivity.class);
		intent.putExtra("image_uri", image);
		intent.putExtra("output_uri", output);
		activity.startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Hands over the last crop once: a second call returns null until another crop is done.
	 */
	public static Bitmap getResult(){
		Bitmap b = result;
		result = null;
		return b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_crop_image);
			mCropImageView = findViewById(R.id.CropImageView);
			mCropImageView.setFixedAspectRatio(true);
			butCancel = findViewById(R.id.butCancel);
			butCancel.setOnClickListener(this);
			butDone = findViewById(R.id.butDone);
			butDone.setOnClickListener(this);
			Bundle bundle = getIntent().getExtras();
			// Without an image_uri extra, a bitmap left in result is shown instead and then
			// cleared.
			if (bundle != null && bundle.containsKey("image_uri")){
				outputUri = (Uri) bundle.get("output_uri");
				Uri image = (Uri) bundle.get("image_uri");
				// The EXIF data is read from the same file path and passed to the crop view
				// together with the decoded bitmap.
				ExifInterface ei = new ExifInterface(image.getPath());
				Bitmap b = BitmapFactory.decodeFile(image.getPath());

				mCropImageView.setImageBitmap(b, ei);
			} else if (result != null){
				mCropImageView.setImageBitmap(result);
				result = null;
			}

		} catch (Exception e){
			// Any failure while loading, e.g. an unreadable path, ends the activity as cancelled.
			cancel();
		}

	}

	private static Bitmap rotateBitmap(Bitmap b, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		int w = b.getWidth();
		int h = b.getHeight();
		int size = 3379;
		double ratio = b.getWidth() / (double) b.getHeight();
		boolean resize = false;
		if (w > size){
			w = size;
			h = (int) (size * ratio);
			resize = true;
		}
		if (h > size){
			h = size;
			w = (int) (size * ratio);
			resize = true;
		}
		return degrees > 0 || resize ? Bitmap.createBitmap(b, 0, 0, w, h, matrix, true) : b;
	}

	private static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		}
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}

		return 0;
	}

	@Override
	public void onClick(View v) {
		// Any click other than Done, in practice Cancel, cancels the crop.
		if (v.getId() == R.id.butDone){
			done();
		} else {
			cancel();
		}
	}

	private void done() {
		try{
			if (mCropImageView != null){
				result = mCropImageView.getCroppedImage();
			}
			// Without an output file (bitmap mode) the result is handed back through getResult()
			// only.
			if (outputUri == null){
				setResult(RESULT_OK);
				finish();
				return;
			}
			File out = new File(outputUri.getPath());
			// A missing output file is created first; if creation is refused, the crop is
			// cancelled.
			if (!out.exists() && !out.createNewFile()){
				cancel();
				return;
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(out);
				// Quality 100 is the highest JPEG setting.
				result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (Exception e) {
				// write errors are ignored; the cropped bitmap stays available through getResult()
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
			}
		} catch (IOException e){
			// a failed file creation cancels, as a refused one does
			cancel();
			return;
		}
		setResult(RESULT_OK);
		finish();
	}

	private void cancel(){
		setResult(RESULT_CANCELED);
		finish();
	}

}
