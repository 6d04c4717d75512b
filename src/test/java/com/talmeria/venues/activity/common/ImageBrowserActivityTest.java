package com.talmeria.venues.activity.common;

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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBrowserActivityTest {

	private HttpServer server;

	/** Serves /W/H.png, a W x H PNG. */
	@Before
	public void serveImages() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String[] size = exchange.getRequestURI().getPath().replace(".png", "").split("/");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(Integer.parseInt(size[1]), Integer.parseInt(size[2]), Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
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
		ImageBrowserActivity activity = Robolectric.buildActivity(ImageBrowserActivity.class, ImageBrowserActivity
				.createIntent(RuntimeEnvironment.getApplication(), 1,
						new ArrayList<String>(Arrays.asList(base + "/40/20.png", base + "/30/60.png", local))))
				.setup().get();
		TextView pageNumber = (TextView) activity.findViewById(R.id.aib_tv_page_number);
		GalleryViewPager pager = (GalleryViewPager) activity.findViewById(R.id.aib_gvp_gallery_view_pager);
		assertEquals("2/3", pageNumber.getText().toString());

		GestureImageView image = pager.mCurrentView;
		for (long end = System.currentTimeMillis() + 10000; image.getDrawable() == null
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(60, shown.getHeight());
		assertEquals(View.GONE, ((View) image.getParent()).findViewById(R.id.aibpi_rl_loading_view).getVisibility());

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", pageNumber.getText().toString());
		ShadowToast.reset();
		activity.findViewById(R.id.aib_ib_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.picture_saved_in, local)));

		activity.findViewById(R.id.aib_ib_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
