package com.melvalia.voxel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view over the game's content until Unity hides it.
 */
public class SplashScreen {
	private final UnityPlayerActivity activity;
	private View view;
	private float progress;

	public SplashScreen(UnityPlayerActivity activity) {
		this.activity = activity;
	}

	/** Inflates the layout and adds it over the content. */
	public void show(int layoutId) {
		hide();
		view = LayoutInflater.from(activity).inflate(layoutId, null);
		activity.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Keeps the game's loading progress, 0..1. */
	public void readyToHide(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
	}

	public void hide() {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
	}
}
