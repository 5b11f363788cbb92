/*
 * Each public call posts its work to the activity's UI thread, so view is only touched there and
 * calls take effect in the order made. show replaces any earlier splash, readyToHide moves its
 * progress bar, and hide removes it.
 */
package com.melvalia.voxel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * A view over the game's content until Unity hides it. Unity calls from its own thread: the view
 * work runs on the activity's UI thread.
 */
public class SplashScreen {
	private final UnityPlayerActivity activity;
	private View view;

	public SplashScreen(UnityPlayerActivity activity) {
		this.activity = activity;
	}

	/** Inflates the layout and adds it over the content. */
	public void show(final int layoutId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing first keeps at most one splash attached when show runs twice.
				removeView();
				// Inflated with no parent; addContentView then lays it full-screen over the
				// existing content.
				view = LayoutInflater.from(activity).inflate(layoutId, null);
				activity.addContentView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	/** Shows the game's loading progress, 0..1. */
	public void readyToHide(final float progress) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The layout may lack the bar and the splash may already be gone; either way
				// progress stays unchanged.
				ProgressBar bar = view != null ? (ProgressBar) view.findViewById(R.id.splash_progress) : null;
				if (bar != null) {
					// Scaled to the bar's max: 0.5 on a max of 100 sets 50. ProgressBar clamps
					// results outside 0..max.
					bar.setProgress((int) (progress * bar.getMax()));
				}
			}
		});
	}

	public void hide() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeView();
			}
		});
	}

	private void removeView() {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Cleared even when it had no parent, so readyToHide after hide does nothing.
		view = null;
	}
}
