/*
 * Footer for a pull-to-load list that switches between a spinner with a loading label and an idle
 * state, driven by the LoadViewAction callbacks onLoading and onNormal. Each callback first makes
 * the footer visible, then sets the spinner, arrow and label for its state.
 */
package com.talmeria.venues.common.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.venues.R;

public class PullListFooterView extends FrameLayout implements LoadViewAction {

    private View contentView;
    private ProgressBar loadingView;
    private ImageView arrow;
    public TextView loadingLabel;

    public PullListFooterView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout to the footer, so contentView is the
        // footer itself and the lookups below search its children.
        contentView = View.inflate(context, R.layout.vw_pull_list_footer, this);
        loadingLabel = (TextView) contentView.findViewById(R.id.label);
        loadingView = (ProgressBar) contentView.findViewById(R.id.progressBar);
        arrow = (ImageView) contentView.findViewById(R.id.arrow);
    }

    public PullListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onLoading() {
        this.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        loadingLabel.setText(R.string.loading);
    }

    @Override
    public boolean onNormal(boolean showLoadView) {
        this.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (showLoadView) {
            arrow.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.VISIBLE);
            loadingLabel.setText(R.string.load_more);
            return false;
        } else {
            arrow.setVisibility(View.VISIBLE);
            loadingLabel.setText("没有更多内容了");
            loadingLabel.setVisibility(View.VISIBLE);
            return false;
        }
    }
}
