/*
 * Shows a placeholder with an image and text, inflated from vw_nodata. It starts in MODE_LOADING
 * with the image layout hidden. setNoDataMode and setNoNetMode record the mode, choose the image
 * and text color, set a fixed message and reveal the layout. The public isSecret flag switches
 * both to secret images and a fixed text color.
 */
package com.talmeria.venues.common.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.venues.R;

/**
 * 公用的无网络异常，无数据显示的view
 *
 */
public class CommonNoDataView extends RelativeLayout {

	public static final int MODE_LOADING = 0;
	public static final int MODE_NONET = 1;
	public static final int MODE_NODATA = 2;

	/**
	 * No method in this class sets the mode back to MODE_LOADING after a mode call.
	 */
	private int mode = MODE_LOADING;

	private Context context;
	private TextView noDataText;
	private ImageView image;
	private RelativeLayout mImageLayout;
	/**
	 * Read on each mode call, so it must be set before setNoDataMode or setNoNetMode to take
	 * effect.
	 */
	public boolean isSecret = false;
	/**
	 * Used only when isSecret is true, and can be replaced through setNodataimage_resid.
	 */
	private int nodataimage_resid = R.drawable.secrect_no_data;

	public CommonNoDataView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the inflated content is added to this view, and the returned
		// view is this view.
		final View view = layoutInflater.inflate(R.layout.vw_nodata, this, true);
		image = (ImageView) view.findViewById(R.id.imageView);
		noDataText = (TextView) view.findViewById(R.id.no_data_text);
		mImageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
		mImageLayout.setVisibility(View.GONE);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * 设置模式
	 */
	public void setNoDataMode(int img, int color) {
		// color is a color value passed to setTextColor, not a resource ID, and img is a drawable
		// resource ID.
		this.mode = MODE_NODATA;
		// In secret mode the given image and color are ignored for the secret image and a fixed color.
		image.setImageResource(isSecret ? nodataimage_resid : img);
		noDataText.setTextColor(isSecret ? 0xFF506370 : color);
		noDataText.setText("暂无新内容");
		mImageLayout.setVisibility(View.VISIBLE);
	}

	public void setNodataimage_resid(int nodataimage_resid) {
		this.nodataimage_resid = nodataimage_resid;
	}

	/**
	 * 设置模式
	 */
	public void setNoNetMode() {
		this.mode = MODE_NONET;
		if (isSecret) {
			image.setImageResource(R.drawable.secrect_no_net);
		} else {
			image.setImageResource(R.drawable.common_net_error_icon);
		}
		noDataText.setText("网络异常");
		// Unlike no-data mode, both colors here are fixed and no caller color is taken.
		noDataText.setTextColor(isSecret ? 0xFF506370 : 0xFFE2E5E1);
		mImageLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * @return the imageLayout
	 */
	public RelativeLayout getImageLayout() {
		return mImageLayout;
	}

	/**
	 * @param imageLayout
	 *            the imageLayout to set
	 */
	public void setImageLayout(RelativeLayout imageLayout) {
		// The mode methods act on whichever layout and image are set here, not necessarily the
		// views inflated in init.
		mImageLayout = imageLayout;
	}

	/**
	 * @return the image
	 */
	public ImageView getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(ImageView image) {
		this.image = image;
	}

}
