package com.talleria.uprise;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talleria.uprise.utils.StringConstants;
import com.talleria.uprise.utils.Utility;

import java.io.InputStream;

public class WebViewActivity extends Activity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
                        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        // The same MATCH_PARENT params object is reused for both the root layout and the WebView.
        ViewGroup.LayoutParams rootRLParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                              ViewGroup.LayoutParams.MATCH_PARENT);
        //Place the close button at 'Right'
        RelativeLayout.LayoutParams imgLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                              RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout rootRlayout =  new RelativeLayout(this);
        rootRlayout.setLayoutParams(rootRLParams);
        
        WebView adWebview = new WebView(this);
        adWebview.setLayoutParams(rootRLParams);
        // Children added later draw on top, so the WebView must go in first for the close button
        // and spinner to appear over the page.
        rootRlayout.addView(adWebview);
        //Generate close button bitmap
        ImageView imgClose = new ImageView(this);
        imgClose.setLayoutParams(imgLParams);
        // This may be null when the image is missing or scaling fails, and the button then shows
        // no image.
        Bitmap btmBitmap = getCloseImage(); 
        imgClose.setImageBitmap(btmBitmap);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this activity, so whatever started it comes back to the
                // front.
                finish();
            }
        });
        rootRlayout.addView(imgClose);
        setContentView(rootRlayout);
        final WebSettings webSettings = adWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //Shown while a page is loading
        final ProgressBar progressBar=new ProgressBar(getApplicationContext());
        RelativeLayout.LayoutParams lParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(lParams);
        
        rootRlayout.addView(progressBar);
        
        adWebview.setWebViewClient(new WebViewClient(){
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This runs for every page start, redirects included, and onPageFinished hides the
                // spinner again.
                progressBar.setVisibility(View.VISIBLE); 
           };
           
           @Override  
           public boolean shouldOverrideUrlLoading(WebView view, String url)
           {
               boolean isRedirected = false;
               if (url != null && url.startsWith("market://")) {
                   try {
                       view.getContext().startActivity(
                               new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                   } catch (ActivityNotFoundException e) {
                       // No store app: the link is dropped and the wall stays.
                       Log.e(StringConstants.SDK_NAME, StringConstants.ERR_MSG + e.getMessage());
                   }
                   isRedirected = true;
               } 
               return isRedirected;
           }
           
           public void onPageFinished(WebView view, String url) {
                       super.onPageFinished(view, url);
                       progressBar.setVisibility(View.GONE); 
           };
        });
        // The starter of this activity must put the URL under StringConstants.INTENT_DATA_URL.
        adWebview.loadUrl(getIntent().getStringExtra(StringConstants.INTENT_DATA_URL));
        
    }
    
    /**
     * Loads closebutton.png through UpRise's class loader, so the image comes from the classpath
     * rather than app resources. It is decoded and scaled to a square whose side is 34 times the
     * height factor. For example, a screen 1280 px tall gives a factor of 1280/480 = 2 and a 68x68
     * bitmap.
     */
    private Bitmap getCloseImage() {
        Bitmap btmBitmap = null;
        try {
            //Load the close button image from the classpath
            InputStream istr = UpRise.class.getClassLoader().getResourceAsStream("closebutton.png");
            if (null != istr) {
                // The factor is an integer, so screens under 480 px tall give a factor of 0 and a
                // zero side.
                int side_size =  (34 * Utility.getDimensionHeightFactor(getApplicationContext()));
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                // decodeStream has already read the stream, so it can be closed before scaling.
                istr.close();
                // With filter set to false, scaling uses no bilinear filtering.
                btmBitmap = Bitmap.createScaledBitmap(bitmap, side_size, side_size, false);    
            }
        } catch (Exception e) {
            // Any failure in loading, decoding or scaling is logged, and null is returned.
            Log.e(StringConstants.SDK_NAME, StringConstants.ERR_MSG + e.getMessage());
        }
        return btmBitmap;
    }
    
}
