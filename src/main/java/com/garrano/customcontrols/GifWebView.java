/*
 * Shows an animated image through a local HTML page loaded in a WebView, and reports single taps
 * to a listener. Touch moves are swallowed, and the other touch events go to a gesture detector.
 * loadGifImg loads the asset page, enables JavaScript and adds a toast bridge. Once the page
 * finishes loading, it calls the page's setSize and setImage functions with the view size in dp
 * and the escaped path.
 */
package com.garrano.customcontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garrano.utils.Util;

@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
public class GifWebView extends WebView {
	Context mContext;
	public GifWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setEventLisener();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setEventLisener(){
		// Both constructors run this set-up, so every instance gets the same touch routing.
		GestureDetector gd = new GestureDetector(new MyGestureDetector());
		OnTouchListener gl = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // Returning true for moves consumes them before the WebView handles them, so
                // dragging does not scroll the page.
                if(event.getAction()==MotionEvent.ACTION_MOVE)
                return event.getAction() == MotionEvent.ACTION_MOVE;
                else return gd.onTouchEvent(event);
            }
        };
		this.setOnTouchListener(gl);
	}

	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
		if(mOnClickEventListenner!=null){
			mOnClickEventListenner.onClicked();
		}
            Log.d("my log","click");

			// Returning false reports the tap as not handled after the listener has been told.
			return false;
		}
	}

	public GifWebView(Context context) {
		super(context);
		mContext = context;
		setEventLisener();
	}
	
	// A bundled asset page, not a remote URL.
	private String GIF_IMAGE = "file:///android_asset/gifanimate/index.html";

	public interface OnClickEventListenner
	{
		public void onClicked();
	}
	
	OnClickEventListenner mOnClickEventListenner;
	public void setOnClickEventListenner(OnClickEventListenner listener)
	{
		mOnClickEventListenner = listener;
		
	}

	public void loadGifImg(final String path) {
		setVisibility(VISIBLE);
		loadUrl(GIF_IMAGE);
		getSettings().setJavaScriptEnabled(true);
		final MyJavaScriptInterface myJavaScriptInterface  =new MyJavaScriptInterface(GifWebView.this.getContext()) ;
		// The page can call showToast through the name AndroidFunction.
		addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
				final String jsCommand = "javascript:setSize(\"%s\",\"%s\"),setImage(\"%s\")";
				// escape the path so it cannot break out of the JS string literal
				String safePath = path == null ? null : path.replace("\\", "\\\\").replace("\"", "\\\"");
				// A path such as a"b is passed as a\"b, and a null path is formatted as the text
				// "null".
				String jsFuntion = String.format(jsCommand, Util.convertPixelsToDp(getWidth(), mContext),Util.convertPixelsToDp(getHeight(), mContext),safePath);
				view.loadUrl(jsFuntion);
				view.getSettings().setAppCacheEnabled(true);
				view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
          @SuppressLint("ResourceAsColor")
@Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
       	   super.onPageStarted(view, url, favicon);
               // Colour 0 is fully transparent, so the GIF is drawn over whatever lies behind the
               // view.
               view.setBackgroundColor(0);
          }
        });
    }

	// Returns up to three characters after the last dot, e.g. "anim.gif" gives "gif", or "" when
	// there is no dot.
	public static String getImgExtension(String path) {
        // path must be non-null; "clip.jpeg" gives "jpe" because the end index is capped at three
        // characters.
        final int beginIndex = path.lastIndexOf(".");
        if (beginIndex == -1)
            return "";
        return path.substring(beginIndex + 1, Math.min(beginIndex + 4, path.length()));
    }

	// Bridge object for page scripts; only methods marked @JavascriptInterface can be called from
	// the page.
	class MyJavaScriptInterface
	{

	    Context mContext;

	    /** Instantiate the interface and set the context */
	    MyJavaScriptInterface(Context c) {
	        mContext = c;
	    }

	    /** Show a toast from the web page */
	    @JavascriptInterface
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	}
}
