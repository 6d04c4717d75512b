/*
 * Drives the image browser against a loopback HTTP server that draws PNGs on request. It checks
 * the page counter, the size of the decoded image, saving a downloaded, a local and a failing
 * image, and the back button. The @Before method starts the server on a free port, and the test
 * builds its URLs from that port. The handler keeps the last bytes it served, so the saved file
 * can be compared byte for byte. Loads and saves finish off the main thread, so the test polls
 * with await, which idles the Robolectric main looper between checks.
 */
package com.talmeria.venues.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.polites.android.GestureImageView;
import com.sun.net.httpserver.HttpServer;
import com.talmeria.venues.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBrowserActivityTest {

	/**
	 * A new server is started before each test and stopped after it; port 0 lets the system pick a
	 * free port.
	 */
	private HttpServer server;

	/**
	 * Bytes of the most recent PNG response, written on the server's handler thread and read by
	 * the test once the save has completed.
	 */
	private byte[] served;

	/** Serves /W/H.png, a W x H PNG; /missing.png answers 404. */
	@Before
	public void serveImages() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Any path beginning with /missing gets a 404 with no body (length -1), which is how
			// the fourth page comes to fail on save.
			if (exchange.getRequestURI().getPath().startsWith("/missing")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			// For /30/60.png, dropping .png and splitting on / gives ["", "30", "60"], so index 1
			// is the width and index 2 the height.
			String[] size = exchange.getRequestURI().getPath().replace(".png", "").split("/");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(Integer.parseInt(size[1]), Integer.parseInt(size[2]), Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			served = png.toByteArray();
			// The exact length is sent before the body is written, so the reply is not chunked.
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void pagesThroughImagesWithNumberSaveAndBack() throws Exception {
		String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		String local = "file:///sdcard/DCIM/c.png";
		// Four pages: two served images, a local file URL and the 404 path; start index 1 is
		// expected to show as 2/4, so the counter is one-based.
		ImageBrowserActivity activity = Robolectric.buildActivity(ImageBrowserActivity.class, ImageBrowserActivity
				.createIntent(RuntimeEnvironment.getApplication(), 1,
						new ArrayList<String>(Arrays.asList(base + "/40/20.png", base + "/30/60.png", local, base + "/missing.png"))))
				.setup().get();
		TextView pageNumber = (TextView) activity.findViewById(R.id.aib_tv_page_number);
		GalleryViewPager pager = (GalleryViewPager) activity.findViewById(R.id.aib_gvp_gallery_view_pager);
		assertEquals("2/4", pageNumber.getText().toString());

		// mCurrentView is read once and captured by the lambda, so the wait stays on the second
		// page's image view.
		GestureImageView image = pager.mCurrentView;
		await(() -> image.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(60, shown.getHeight());
		// Once the bitmap is in place, the loading overlay in the page's parent must be hidden.
		assertEquals(View.GONE, ((View) image.getParent()).findViewById(R.id.aibpi_rl_loading_view).getVisibility());

		// Cleared so that the toast check below only sees toasts raised by this click.
		ShadowToast.reset();
		activity.findViewById(R.id.aib_ib_save).performClick();
		// SAVE_DIRECTORY_NAME is used as a path relative to the working directory; the wait needs
		// exactly one file there and a toast naming that file's absolute path.
		File folder = new File(ImageBrowserActivity.SAVE_DIRECTORY_NAME);
		assertTrue(await(() -> folder.list() != null && folder.list().length == 1 && ShadowToast
				.showedToast(activity.getString(R.string.picture_saved_in, folder.listFiles()[0].getAbsolutePath()))));
		// The saved file must equal the bytes served for /30/60.png, byte for byte.
		assertArrayEquals(served, Files.readAllBytes(folder.listFiles()[0].toPath()));

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/4", pageNumber.getText().toString());
		ShadowToast.reset();
		activity.findViewById(R.id.aib_ib_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// For a local image the toast names the original URL string, and it has already appeared
		// after a single idle, with no polling.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.picture_saved_in, local)));

		// The 404 page: saving must end in the failure toast.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.aib_ib_save).performClick();
		assertTrue(await(() -> ShadowToast.showedToast(activity.getString(R.string.picture_save_failed))));

		activity.findViewById(R.id.aib_ib_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Runs the main looper until done holds, for up to 10 s. */
	private boolean await(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 20 ms so background threads can progress, then idles the main looper
		// to run what they posted; the deadline is 10000 ms after the first check.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more so that a success in the last round is still
		// reported; callers assert on this result.
		return done.getAsBoolean();
	}
}
