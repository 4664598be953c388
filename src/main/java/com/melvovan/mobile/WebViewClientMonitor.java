package com.melvovan.mobile;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

/**
 * This class monitors the status of the WebView which is currently loaded. It prevents users from
 * seeing issues at the top of the screen during page loading and syncs the cookies after the page
 * is done loading. 
 *
 */
public class WebViewClientMonitor extends MelvoVanWebViewClient{
	boolean finishedLoading = false;
	/**
	 * The page stays hidden from the start of a load until onPageFinished shows it.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon){
		//Hide the screen until it is loaded
		view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * sync() writes the current cookies to storage, so the session outlasts this page.
	 */
	@Override
	public void onPageFinished(WebView view,String url){
		/*
		 * Control when the users see and don't see the web
		 * view. Show them when all of the data is on the
		 * screen.
		 */
		view.setVisibility(View.VISIBLE);
		//Ensure that the cookies are saved
		CookieSyncManager.getInstance().sync();
	}
}
