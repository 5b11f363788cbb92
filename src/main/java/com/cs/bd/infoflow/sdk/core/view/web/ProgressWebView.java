/*
 * Wraps a WebView, created on a ResourcesContextWrapper, together with a 4 dp horizontal progress
 * bar inside a RelativeLayout. setupViews picks one of three layouts: a vertically centred page, a
 * page inside a WebScrollView below a spacer, or a page that fills the view. The inner
 * ChromeClient receives load progress and passes it first to an optional ProgressListener, whose
 * return value decides whether the bar is updated. Back handling closes full-screen video through
 * the container given in setFullVideoView, which must be set before handleBackPressed is called.
 */
package com.cs.bd.infoflow.sdk.core.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.util.Logger;

public class ProgressWebView extends RelativeLayout {
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Without a listener the bar is always updated; with one, the listener's true or false
            // decides.
            if (progressListener != null ? progressListener.onProgressChanged(view, newProgress) : true) {
                updateProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Logger.debug("wbq", "WebChromeClient-onShowCustomView");

            super.onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            Logger.debug("wbq", "WebChromeClient-onShowCustomView deprecation");
            // The deprecated overload that takes an orientation forwards to the two-argument
            // version, so both paths log and behave the same.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Logger.debug("wbq", "WebChromeClient-onHideCustomView");

            super.onHideCustomView();
        }

        public boolean exitFullscreenVideo() {
            // A visible fullVideoView marks full-screen playback; a null container set by no
            // setFullVideoView call would throw here.
            boolean result = fullVideoView.getVisibility() == View.VISIBLE;
            if (result) {
                Logger.debug("wbq", "WebChromeClient-onBackPressed true");
                onHideCustomView();
            } else {
                Logger.debug("wbq", "WebChromeClient-onBackPressed false");
            }

            return result;

        }

        @Override
        public View getVideoLoadingProgressView() {
            // The spinner view is inflated once and reused, and is made visible again each time
            // the WebView asks for it.
            if (null != videoLoadingView) {
                Logger.debug("wbq", "WebChromeClient-getVideoLoadingProgressView not null");
                videoLoadingView.setVisibility(View.VISIBLE);
                return videoLoadingView;
            }
            //默认转圈圈
            Logger.debug("wbq", "WebChromeClient-getVideoLoadingProgressView null");
            videoLoadingView = LayoutInflater.from(ProgressWebView.this.getContext()).inflate(R.layout.np_progressbar, null);
            return videoLoadingView;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Decodes the poster bitmap anew on every call.
            return BitmapFactory.decodeResource(ProgressWebView.this.getContext().getResources(), R.drawable.cl_screen_video_poster);
        }

    }

    private WebView webView;
    ScrollView scrollView;
    private float touchStartX, touchStartY;
    private float touchSlop;
    private ProgressListener progressListener;
    private ProgressBar progressBar;
    private View videoLoadingView;
    private FrameLayout fullVideoView;
    private Handler activityHandler;

    private ChromeClient chromeClient;

    /**
     * Constructor used by BaseWebActivity; listenWebTouchEvent chooses the scrolling layout, with
     * scrollListener receiving its scroll positions.
     */
    public ProgressWebView(Context context, WebScrollView.ScrollListener scrollListener, boolean listenWebTouchEvent) {
        super(context);
        webView = new WebView(new ResourcesContextWrapper(context));
        init(scrollListener, listenWebTouchEvent);
    }

    /**
     * The fullScreen flag selects the vertically centred, wrap-content layout; no scroll listener
     * is used.
     */
    public ProgressWebView(Context context, AttributeSet attrs, boolean fullScreen) {
        super(context, attrs);
        webView = new WebView(new ResourcesContextWrapper(context), attrs);
        setupViews(null, false, fullScreen);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(new ResourcesContextWrapper(context), attrs);
        init(null, false);
    }

    private void init(WebScrollView.ScrollListener scrollListener, boolean listenWebTouchEvent) {
        setupViews(scrollListener, listenWebTouchEvent, false);
    }

    private void setupViews(WebScrollView.ScrollListener scrollListener, boolean listenWebTouchEvent, boolean fullScreen) {
        // Settings and the chrome client are installed before the WebView joins the hierarchy.
        initWebSettings();
        int webviewModifyOffsetY = 0;
        if (fullScreen) {
            RelativeLayout.LayoutParams longParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            longParams.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(webView, longParams);
        } else if (listenWebTouchEvent) {
            // The spacer height is the difference between two banner dimensions. The progress bar
            // gets the same top margin, so it sits on the page's top edge rather than over the
            // spacer.
            int bannerMarginTop = getContext().getResources().getDimensionPixelOffset(R.dimen.np_banner_height) - getResources().getDimensionPixelOffset(R.dimen.np_banner_no_height);
            webviewModifyOffsetY = bannerMarginTop;
            scrollView = new WebScrollView(getContext(), scrollListener);
            LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout ll = new LinearLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // Content is measured at least one screen tall, so the spacer plus page always
                    // fills the scroll view.
                    if (getMeasuredHeight() < ScreenUtils.getScreenHeight()) {
                        setMeasuredDimension(getMeasuredWidth(), ScreenUtils.getScreenHeight());
                    }
                }
            };
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(new View(getContext()), ViewGroup.LayoutParams.MATCH_PARENT, bannerMarginTop);
            ll.addView(webView, webLayoutParams);
            ll.setBackgroundColor(Color.WHITE);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.addView(ll);
            addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // setup progressbar
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // The progress bar is added last, so it draws above the page at the top of this layout.
        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(4));
        layoutParam.topMargin = webviewModifyOffsetY;
        progressBar.setLayoutParams(layoutParam);
        Drawable drawable = getResources().getDrawable(R.drawable.np_webview_progressbar);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);

        touchSlop = ScreenUtils.dip2px(10);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        // JavaScript may open windows, and wide viewport with overview mode scales the page to fit
        // the screen width.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);

        // The WebView takes focus at creation.
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean handleBackPressed() {
        // Returns true only if a full-screen video was showing and has been closed.
        return chromeClient.exitFullscreenVideo();
    }

    public void setFullVideoView(FrameLayout fullVideoView) {
        this.fullVideoView = fullVideoView;
        this.fullVideoView.setBackgroundColor(Color.BLACK);
    }

    public void setSuperHandler(Handler handler) {
        this.activityHandler = handler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                double distance = Math.sqrt(Math.pow(ev.getX() - touchStartX, 2) + Math.pow(ev.getY() - touchStartY, 2));
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void destroyWebView() {
        // After this getWebView returns null, so callers must not use this view again.
        webView.destroy();
        webView = null;
    }

    /**
     * Receives every progress change; returning true lets ProgressWebView update its own bar.
     */
    public interface ProgressListener {
        boolean onProgressChanged(WebView webView, int progress);
    }

    public void setProgressBarOffsetY(float offsetY) {
        // Uses translation, so the bar moves without a new layout pass.
        progressBar.setTranslationY(offsetY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void updateProgress(int progress) {
        // Progress is scaled by 1.3, so updates stop once the real value reaches 77 (77 × 1.3 =
        // 100). The shown value is at least a random 5–15, so the bar never looks empty; a
        // progress of 4 shows between 5 and 15. From there on the bar is hidden until the next
        // load shows it again.
        int extendProgress = (int) (progress * 1.3);
        if (extendProgress < 100) {
            progressBar.setProgress((int) Math.max(Math.random() * 10 + 5, extendProgress));
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

}
