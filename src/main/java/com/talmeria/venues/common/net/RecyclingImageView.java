package com.talmeria.venues.common.net;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.BitmapTransformerFactory;
import com.android.volley.toolbox.DrawableLoader;
import com.talmeria.venues.R;
import com.talmeria.venues.common.net.core.HttpUtils;

/**
 * ImageView that loads its picture from a URL through the app's DrawableLoader. A new bind, or
 * leaving the window, cancels the request still in flight, so a recycled view never shows the
 * picture of an earlier bind.
 */
public class RecyclingImageView extends ImageView {

	public interface BindCallback {
		void onSuccess();

		void onError();
	}

	public RecyclingImageView(Context context) {
		this(context, null);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecyclingImageView);
			if (a.getBoolean(R.styleable.RecyclingImageView_hardLayerTypeEnable, false)) {
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			// The TypedArray must be recycled after use.
			a.recycle();
		}
	}

	/**
	 * Loads url (scaled down to maxWidth x maxHeight, 0 for no limit, then passed through the
	 * transformer if one is given) and reports the result on the main thread after the drawable is
	 * set.
	 */
	public void bind(String url, int maxWidth, int maxHeight, BitmapTransformerFactory.BitmapTransformer transformer,
			final BindCallback callback) {
		// Cancel first, so the previous request cannot deliver into this view after the new bind.
		cancel();
		// Clears the earlier picture while the new one loads.
		setImageDrawable(null);
		// On a cache hit the listener runs inside get, so the drawable is set before get returns.
		DrawableLoader.DrawableContainer container = HttpUtils.getDrawableLoader().get(url,
				new DrawableLoader.DrawableListener() {
					@Override
					public void onResponse(DrawableLoader.DrawableContainer response, boolean isImmediate) {
						// An immediate reply with no drawable only says the request was queued.
						if (response.getDrawable() == null) {
							return;
						}
						setImageDrawable(response.getDrawable());
						if (callback != null) {
							callback.onSuccess();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.onError();
						}
					}
				}, maxWidth, maxHeight, transformer);
		// Only a pending load is kept for cancel, because a cache hit has no request.
		if (container.getDrawable() == null) {
			setTag(R.id.IMAGEVIEWUTILS_IMAGE_CONTAINER_TAG, container);
		}
	}

	private void cancel() {
		Object container = getTag(R.id.IMAGEVIEWUTILS_IMAGE_CONTAINER_TAG);
		if (container instanceof DrawableLoader.DrawableContainer) {
			((DrawableLoader.DrawableContainer) container).cancelRequest();
		}
		setTag(R.id.IMAGEVIEWUTILS_IMAGE_CONTAINER_TAG, null);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelled before super, so no reply lands on a detached view.
		cancel();
		super.onDetachedFromWindow();
	}
}
