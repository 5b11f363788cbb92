/*
 * Shows the web page for an ad link passed in the launching intent, with a bottom bar for back,
 * forward, refresh and quit. onCreate reads the extras, initView builds the layout around a
 * ProgressWebView and arms an 8-second load timeout, and loadData starts the load. A centred
 * spinner covers the page until scaled progress reaches 70 or a timeout fires. After that the
 * activity lets the ProgressWebView drive its own thin progress bar. Timer callbacks and quit
 * requests reach the main thread through mHandler.
 */
package com.cs.bd.infoflow.sdk.core.view.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlow;
import com.cs.bd.infoflow.sdk.core.util.InfoFlowToast;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.view.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <br>类描述:加载Ad的网页
 */
public class BaseWebActivity extends BaseActivity implements ProgressWebView.ProgressListener, WebScrollView.ScrollListener {

	/**
	 * Intent extra keys: AD_URL holds the page loaded at creation and in onNewIntent, and
	 * KEY_VIDEOFLOW_BEAN holds JSON that onCreate parses for the video id.
	 */
	public static final String AD_URL = "ad_url";
	public static final String KEY_VIDEOFLOW_BEAN = "videobeanFlow";

	/**
	 * Message codes handled by mHandler; MSG_TIMEOUT comes from the Timer thread and MSG_QUIT from
	 * doGoHome.
	 */
	public static final int MSG_TIMEOUT = 1;
	public static final int MSG_QUIT = 2;
	/**
	 * Set in onCreate as wall-clock milliseconds.
	 */
	public long mEnterTime;

	public static final String AMAZON_URL = "https://www.amazon.com";

	private String mAdUrl;
    private String mVideoId ;
	
	private ViewGroup mContainer;
	private ProgressBar mProgressbar;
	private ProgressWebView mWebView;
	public ProgressWebView getWebView() {
		return mWebView;
	}

	private ImageView mForwardButton;
	private boolean mCanGoForward = false;
	public long mTimeSwitch = 7000;
	/**
	 * Milliseconds used twice: as the Timer delay for the load-timeout check, and as the delay in
	 * loadData before the spinner is hidden.
	 */
	private long mTimeout = 8000;
	/**
	 * One-shot timer for mTimeoutTask. Once cancel() is called on a java.util.Timer it accepts no
	 * new tasks, so after a cancel the timeout never fires again for this activity.
	 */
	private Timer mTimer = new Timer();

	public String getAdUrl() {
		return mAdUrl;
	}

	public String getVideoId() {
		return mVideoId;
	}

	/**webview来源
	 * 没有会默认为1
	 */
    private int mWebFrom;
	
	/**
	 * Runs on the Timer's own thread, so it only posts MSG_TIMEOUT and leaves the view work to
	 * mHandler on the main thread.
	 */
	private TimerTask mTimeoutTask = new TimerTask() {
		@Override
		public void run() {
			Message m = new Message();
			m.what = MSG_TIMEOUT;
			mHandler.sendMessage(m);
		}
	};

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to the main thread's looper and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 加载连接超时弹出toast提醒
			case MSG_TIMEOUT:
				mProgressbar.setVisibility(View.GONE);
				// 进度不到20才显示toast
				if (mWebView != null) {
					// The toast only appears if the page is still under 20 percent after the
					// timeout; at 15 the user is warned, at 30 the spinner is just hidden.
					boolean tooSlow = mWebView.getWebView().getProgress() < 20;
					if (tooSlow) {
						InfoFlowToast.show(getActivity(), R.string.webview_contect_time_out);
						if (mTimer != null) {
							mTimer.cancel();
							mTimer.purge();
						}
					}
				}
				break;

			// 实现back键的功能
			case MSG_QUIT:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEnterTime = System.currentTimeMillis();

		Intent intent = getIntent();
		mAdUrl = intent.getStringExtra(AD_URL);
		String videoFlowJson = intent.getStringExtra(KEY_VIDEOFLOW_BEAN);
        // A missing or unparsable bean is only logged, and mVideoId stays null.
        try {
            VideoFlow videoFlow = VideoFlow.from(videoFlowJson);
            mVideoId = videoFlow.getVideoId();
        } catch (Exception e) {
            e.printStackTrace();
        }

		mWebFrom = intent.getIntExtra("web_from", 1);
		Logger.debug("myl", "WebViewActivity link:" + mAdUrl);

		// initView must come first, because loadData uses mWebView and the spinner task uses
		// mProgressbar.
		initView();
		loadData(mAdUrl);
	}

	@Override
    public void onNewIntent(Intent intent) {
		String url = intent.getStringExtra(AD_URL);
		if (Logger.isDebug()) {
			Logger.debug("wbq", "OnNewIntent=" + url);
		}
		// An empty URL here is ignored and the current page stays, whereas loadData would finish
		// the activity.
		if (!TextUtils.isEmpty(url)) {
			loadData(url);
		}
	}

	/**
	 * Hook for subclasses to supply their own ProgressWebView; this version passes the activity as
	 * scroll listener and false, so the page is not wrapped in a WebScrollView.
	 */
	protected ProgressWebView createProgressWebView() {
		return new ProgressWebView(getActivity(), this, false);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		Window window = getWindow();
		// Window features are requested here because Android rejects requestFeature once content
		// is set, and setContentView is called only at the end of this method.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.requestFeature(Window.FEATURE_PROGRESS);
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		mContainer = new RelativeLayout(getResContext());
		mContainer.setBackgroundResource(R.color.np_bg);
		mContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// progress bar
		RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressbar = (ProgressBar) this.getLayoutInflater().inflate(R.layout.np_progressbar, null);
		final ProgressWebView progressWebView = createProgressWebView();
		progressWebView.setSuperHandler(mHandler);
		// The timeout is armed once, 8 s after the views are built, and is not re-armed for later
		// loads.
		mTimer.schedule(mTimeoutTask, mTimeout);

		progressWebView.getWebView().setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any page-driven navigation cancels the timeout for good, so a redirecting link
				// never shows the slow-connection toast.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				// The base implementation returns false, so the WebView keeps loading the URL
				// itself instead of handing it to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the timeout is dropped and the error description is shown
				// instead, before the subclass hook runs.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				InfoFlowToast.show(getActivity(), "Opps! " + description);
                onWebViewError(mContainer, progressWebView);
			}
		});
		progressWebView.setProgressListener(this);

		progressWebView.setBackgroundColor(getResources().getColor(R.color.np_bg));
		mWebView = progressWebView;

		// web content and bottom bar
		RelativeLayout bottomWrapper = new RelativeLayout(getResContext());
		// bottom bar
		View bottomBar = getLayoutInflater().inflate(R.layout.np_web_bottom_bar, null);
		RelativeLayout.LayoutParams bbParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.np_web_bottom_height));
		bbParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomWrapper.addView(bottomBar, bbParam);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Places the web content above the bottom bar, using the id of the inflated bar layout as
		// the anchor.
		contentParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		bottomWrapper.addView(mWebView, contentParams);
		// Added after the web view, so the centred spinner draws on top of the page.
		bottomWrapper.addView(mProgressbar, pbParams);
		mContainer.addView(bottomWrapper, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Full-screen video container, added last so it covers the page and the bottom bar when
		// visible; ProgressWebView checks its visibility to tell whether a video is in full
		// screen.
		FrameLayout fullVideoView = new FrameLayout(getResContext());
		fullVideoView.setVisibility(View.GONE);
		mContainer.addView(fullVideoView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mWebView.setFullVideoView(fullVideoView);

		setContentView(mContainer);
		mContainer.findViewById(R.id.bottom_bar_back).setOnClickListener(mBottomClickProcesser);
		mForwardButton = (ImageView) mContainer.findViewById(R.id.bottom_bar_forward);
		mForwardButton.setOnClickListener(mBottomClickProcesser);
		// Starts the forward button from the web view's own history, which has no forward entry
		// before anything loads.
		mCanGoForward = mWebView.getWebView().canGoForward();
		refreshForwardState();
		mContainer.findViewById(R.id.bottom_bar_refresh).setOnClickListener(mBottomClickProcesser);
		mContainer.findViewById(R.id.bottom_bar_home).setOnClickListener(mBottomClickProcesser);
	}

	/**
	 * Empty hook for subclasses, called from onReceivedError after the error toast with the root
	 * layout and the failing view.
	 */
	public void onWebViewError(ViewGroup rootView, ProgressWebView nativeWebView) {
		
	}

	private View.OnClickListener mBottomClickProcesser = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.bottom_bar_back == id) {
				doGoBack();
			} else if (R.id.bottom_bar_forward == id) {
				doGoForward();
			} else if (R.id.bottom_bar_refresh == id) {
				doGoRefresh();
			} else if (R.id.bottom_bar_home == id) {
				doGoHome();
			}
		}
	};

	private void doGoBack() {
		// handleBackPressed returns true when it closed a full-screen video; in that case the
		// press does nothing else.
		if (!mWebView.handleBackPressed()) {
			if (mWebView.getWebView().canGoBack()) {
				mWebView.getWebView().goBack();
				// Going back always creates a forward entry, so the button is enabled without
				// asking the web view.
				mCanGoForward = true;
			} else {
				// On the first page there is nowhere to go back to, so back quits the activity.
				doGoHome();
			}
		}
		refreshForwardState();
	}

	private void doGoForward() {
		if (mWebView.getWebView().canGoForward()) {
			// Here too, an open full-screen video is only closed, and the forward step is skipped
			// for that press.
			if (!mWebView.handleBackPressed()) {
				mWebView.getWebView().goForward();
			}
		}
		mCanGoForward = mWebView.getWebView().canGoForward();
		refreshForwardState();
	}

	private void refreshForwardState() {
		if (mCanGoForward) {
			// Selector drawable when forward is possible, otherwise the fixed
			// np_webforward_pressed image.
			mForwardButton.setImageResource(R.drawable.np_web_forward_selector);
		} else {
			mForwardButton.setImageResource(R.drawable.np_webforward_pressed);
		}
	}

	public void doGoRefresh() {
		// Closes any full-screen video before reloading the current page.
		mWebView.handleBackPressed();
		mWebView.getWebView().reload();
	}

	private void doGoHome() {
		mWebView.handleBackPressed();

		// Quits through MSG_QUIT, so finish() runs on a later pass of the main loop, after the
		// current click handling returns.
		Message backMessage = mHandler.obtainMessage();
		backMessage.what = MSG_QUIT;
		mHandler.sendMessage(backMessage);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing also cancels the load timeout for good; onResume resumes the web view but does
		// not re-arm it.
		stopWebView();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeWebView();
	}

	@Override
	public void onStop() {
		super.onStop();
		long stayTime = (System.currentTimeMillis() - mEnterTime) / 1000;
        getUrlSub(mAdUrl);
	}

	private String getUrlSub(String url){
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		int index = url.indexOf(".com");
		if(index != -1){
			index += 4;
			return url.substring(0, index);
		}
		return "";
	}

	private void loadData(String linkUrl) {

		if (TextUtils.isEmpty(linkUrl)) {
			finish();
			return;
		}
		if (Logger.isDebug()) {
			Logger.debug("wbq", "load url=" + linkUrl);
		}

		// Removes the old task before posting, so only one hide is pending and the 8 s count
		// starts from the latest load.
		mHandler.removeCallbacks(mPBarGoneTask);
		mHandler.postDelayed(mPBarGoneTask, mTimeout);

		// With no network the activity closes without loading anything.
		if (!NetUtil.isNetworkAvailable(getActivity())) {
			finish();
			return;
		}
		mWebView.getWebView().loadUrl(linkUrl);
	}

	private Runnable mPBarGoneTask = new Runnable() {
		@Override
		public void run() {
			mProgressbar.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onBackPressed() {
		Logger.debug("wbq", "activity onBackPressed");
		// The web view is paused only when no full-screen video was closed; either way the
		// activity finishes and reports the press as handled.
		if (!mWebView.handleBackPressed()) {
			stopWebView();
		}
		finish();
		return true;
	}

	@SuppressLint("NewApi")
	private void stopWebView() {
		// Null-checked because onDestroy sets mWebView to null.
		if (mWebView != null) {
			WebView rawWebView = mWebView.getWebView();
			if (rawWebView != null) {
				rawWebView.onPause();
			}
		}
	}

	@SuppressLint("NewApi")
	private void resumeWebView() {
		if (mWebView != null) {
			WebView rawWebView = mWebView.getWebView();
			if (rawWebView != null) {
				rawWebView.onResume();
			}
		}
	}

	@Override
	public boolean onProgressChanged(WebView webView, int newProgress) {
		// Progress is scaled by 1.3 to match ProgressWebView: a real value of 54 gives 70 and
		// hides the spinner, while 53 gives 68 and keeps it.
		int extendProgress = (int) (newProgress * 1.3);
		if (extendProgress >= 70) {
			mProgressbar.setVisibility(View.GONE);
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
			}
		}
		// Returns true only once the spinner is hidden. That lets ProgressWebView update its thin
		// bar, so the thin bar stays still while the spinner shows.
		return mProgressbar.getVisibility() != View.VISIBLE;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			// Set to null so the null checks in onPause, the handler and the WebViewClient skip
			// the timer after destruction.
			mTimer = null;
		}
		if (mWebView != null) {
			// Releases the WebView's native resources; later null checks on mWebView then skip it.
			mWebView.destroyWebView();
			mWebView = null;
		}
	}

	/**
	 * Required by ScrollListener; the view built in createProgressWebView has no WebScrollView, so
	 * it receives no scroll reports from it.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}
}
