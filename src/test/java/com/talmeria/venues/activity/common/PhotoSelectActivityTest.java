/*
 * Tests the photo picker activity by playing the part of the camera, album and crop screens. Each
 * test starts the activity with one of its intents and takes the started-for-result intent from
 * the Robolectric shadow. It then writes a JPEG where that screen would and feeds back a result.
 * The helpers write JPEGs with a chosen EXIF orientation and read back only the decoded size. The
 * checks cover scaling, turning by EXIF, copying album pictures, the crop step and its absence,
 * and not reopening the album after recreation.
 */
package com.talmeria.venues.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectActivityTest {

	/**
	 * Writes a blank JPEG of the given size, then stamps its EXIF orientation tag; the pixels stay
	 * unrotated, so only the tag tells the activity to turn the picture.
	 */
	private static void writePhoto(File file, int width, int height, int orientation) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	/**
	 * With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without building a
	 * bitmap.
	 */
	private static BitmapFactory.Options bounds(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		return bounds;
	}

	/** Answers the picker the activity asked for with a 1600x1200 photo and returns the file it hands back. */
	private static File answer(Activity activity, String action, Intent reply, File photo, int orientation)
			throws Exception {
		// Takes the oldest pending start-for-result; the action check makes sure the activity
		// asked for the expected screen.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		if (photo == null) { // the camera writes where it was told
			photo = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		}
		// The file is written before the result is delivered, so it exists when the activity
		// reacts.
		writePhoto(photo, 1600, 1200, orientation);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, reply);

		// A successful pick must finish the activity with RESULT_OK and a File extra under
		// RESULT_PHOTO_FILE.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		File result = (File) shadowOf(activity).getResultIntent().getSerializableExtra(PhotoSelectActivity.RESULT_PHOTO_FILE);
		assertNotNull(result);
		return result;
	}

	@Test
	public void cameraShotComesBackScaledAndTurnedUpright() throws Exception {
		Activity activity = Robolectric.buildActivity(PhotoSelectActivity.class,
				PhotoSelectActivity.createCameraIntent(RuntimeEnvironment.getApplication())).setup().get();
		// The camera path passes no photo file, so the helper writes to the EXTRA_OUTPUT location
		// and replies with an empty intent.
		BitmapFactory.Options photo = bounds(answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, new Intent(), null,
				ExifInterface.ORIENTATION_ROTATE_90));
		// 1600x1200 turned by 90 degrees, within 480x640 (no Wi-Fi or 3G) after sampling
		assertTrue(photo.outWidth + "x" + photo.outHeight, photo.outWidth < photo.outHeight);
		// The message argument prints the actual size as WxH, so a failure shows what came back.
		assertTrue(photo.outWidth + "x" + photo.outHeight, photo.outWidth <= 480 && photo.outHeight <= 640);
	}

	@Test
	public void albumPictureIsCopiedAndScaled() throws Exception {
		Activity activity = Robolectric.buildActivity(PhotoSelectActivity.class,
				PhotoSelectActivity.createAlbumIntent(RuntimeEnvironment.getApplication())).setup().get();
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		File copy = answer(activity, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(picked)), picked,
				ExifInterface.ORIENTATION_NORMAL);
		assertEquals(1600, bounds(picked).outWidth); // the picked picture stays as it was
		// The copy's width must be positive and at most 640, well below the 1600 of the picture
		// that was picked.
		assertTrue(bounds(copy).outWidth + "", bounds(copy).outWidth > 0 && bounds(copy).outWidth <= 640);
	}

	@Test
	public void cameraShotWithCropComesBackAsTheCropOrFailsWithoutACropScreen() throws Exception {
		// KEY_CROP_FLAG set to true adds a crop step after the shot; the same intent is used for
		// both halves of the test.
		Intent cropped = PhotoSelectActivity.createCameraIntent(RuntimeEnvironment.getApplication())
				.putExtra(PhotoSelectActivity.KEY_CROP_FLAG, true);
		Activity activity = Robolectric.buildActivity(PhotoSelectActivity.class, cropped).setup().get();
		shoot(activity);
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// After the shot, the activity must start the crop action instead of finishing.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop screen's output is written as a 110x110 JPEG at the path named by the crop
		// intent's EXTRA_OUTPUT.
		writePhoto(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 110, 110,
				ExifInterface.ORIENTATION_NORMAL);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		File result = (File) shadowOf(activity).getResultIntent().getSerializableExtra(PhotoSelectActivity.RESULT_PHOTO_FILE);
		// A width of 110, not the shot's 1600, shows that the returned file is the crop.
		assertEquals(110, bounds(result).outWidth);

		// Second half: the same flow on a fresh activity, now with no screen able to crop.
		activity = Robolectric.buildActivity(PhotoSelectActivity.class, cropped).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no crop screen on this device
		shoot(activity);
		assertTrue(activity.isFinishing());
		// Without a crop screen the activity still finishes, but its result carries no photo.
		assertFalse(shadowOf(activity).getResultIntent().hasExtra(PhotoSelectActivity.RESULT_PHOTO_FILE));
	}

	@Test
	public void albumPickerIsNotOpenedAgainOnRecreationAndAFailedCopyReturnsNoPhoto() throws Exception {
		ActivityController<PhotoSelectActivity> controller = Robolectric.buildActivity(PhotoSelectActivity.class,
				PhotoSelectActivity.createAlbumIntent(RuntimeEnvironment.getApplication())).setup();
		// The album request is kept so that its result can be delivered to the recreated activity.
		ShadowActivity.IntentForResult album = shadowOf(controller.get()).getNextStartedActivityForResult();
		// recreate replaces the activity with a new instance built from saved state; that instance
		// must not start the picker a second time.
		controller.recreate();
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

		// gone.jpg is never written, so copying it has to fail.
		File missing = new File(Environment.getExternalStorageDirectory(), "gone.jpg");
		shadowOf(controller.get()).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
		assertTrue(controller.get().isFinishing());
		Intent result = shadowOf(controller.get()).getResultIntent();
		// A failed copy may leave no result intent at all or one without the photo extra; either
		// is accepted.
		assertTrue(result == null || !result.hasExtra(PhotoSelectActivity.RESULT_PHOTO_FILE));
	}

	/** The camera asked for writes a photo where it was told and returns. */
	private static void shoot(Activity activity) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// The path comes from the Uri the activity put in EXTRA_OUTPUT, so the shot lands where
		// the activity will read it.
		writePhoto(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1600, 1200,
				ExifInterface.ORIENTATION_NORMAL);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}
}
