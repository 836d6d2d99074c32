/*
 * Opens share or view screens for a campaign's video link on one of three social platforms, then
 * reports the outcome through the shared video tracker. shareTextUrl builds a platform URL from
 * the model's link and chooses between a targeted send intent and a view intent, depending on
 * whether the platform's app package is installed. After the intent starts, it records a success
 * result with a platform-specific message, without waiting for what the user does. Every intent is
 * started from the context given at construction.
 */
package com.valrebex.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.videotracker.ValreBexResourceManager;

import java.util.List;
import java.util.Locale;

public class BMSocialSharingManager {
	
	private final BusinessRules model;
	private final Context mContext;


	public BMSocialSharingManager(Context context, BusinessRules model) {
		this.mContext=context;
		this.model=model;
	}

	public enum SOCIAL_PLATFORMS {
		FACEBOOK, TWITTER,GOOGLE_PLUS
	}

	public abstract static class BUTTON_IDS {
		public static final int FACEBBOK_BTN_ID = 100;
		public static final int TWITTER_BTN_ID = 20;
		public static final int GPLUS_BTN_ID = 30;
		public static final int CLOSE_BTN_ID = 40;
		public static final int ANNOTATION_BTN_ID = 50;
		public static final int SHARE_BTN_ID = 60;
		public static final int PLAYCLICK = 80;
		public static final int YOUTUBEVIEW = 80;
		public static final int NONYTLAYOUTID = 90;

	}

	
	/**
	 * Each case appends the model's YouTube link as it is to a fixed share endpoint. A null
	 * platform throws at the switch, before any result is reported.
	 */
	public void shareTextUrl(SOCIAL_PLATFORMS p) {
		final OperationResult mOperationResult=new OperationResult();
		
		mOperationResult.setOperationalCode(OperationResult.SUCCESS);
		
		switch (p) {

		case FACEBOOK:
			
			String shareURLFacebook="http://m.facebook.com/sharer.php?u=" + model.getYoutubeLink();
			// With the Facebook app present, the sharer URL is sent as text to that app through a
			// chooser. Otherwise it is opened with a view intent.
			if(appInstalled("com.facebook.katana"))
			{
				initShareIntent(shareURLFacebook,"com.facebook.katana");
			}
			else{
				initViewIntent(shareURLFacebook);
			}
			
			
			
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.SUCCESSFUL_SHARED_ON_FACEBOOK);
			break;

		case TWITTER:
			String tweeturl = "http://twitter.com/intent/tweet?text="
					+ model.getYoutubeLink();

			// Twitter always uses the view intent, with no check for an installed app.
			initViewIntent(tweeturl);
			
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.SUCCESSFUL_SHARED_ON_TWITTER);
			
			break;

		case GOOGLE_PLUS:
			String googlePlusUrl = "https://plus.google.com/share?url="
					+ model.getYoutubeLink();
			System.out.println("url--" + googlePlusUrl);

			if(appInstalled("com.google.android.apps.plus"))
			{
				System.out.println("Case1 ");
				initViewIntent(googlePlusUrl);
			}
			else
			{
				System.out.println("Case2 ");
				initViewIntent(googlePlusUrl);
			}
			
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.SUCCESSFUL_SHARED_ON_GOOGLEPLUS);
			
			break;

		}
		// The event goes to the shared resource manager singleton only after startActivity
		// returns; if starting an intent throws, no event is sent.
		ValreBexResourceManager.getInstance().triggerVideoTrackEvent(mOperationResult);

	}

	/**
	 * Treats the argument as a package name: the lookup succeeds only when that package is
	 * installed, and NameNotFoundException means it is absent.
	 */
	private boolean appInstalled(String uri) {
		PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
                 pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                 app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
                 app_installed = false;
        }
        return app_installed;
	}


	/**
	 * The URL is trimmed before parsing, so stray leading or trailing spaces do not become part of
	 * the opened URI.
	 */
	public void initViewIntent(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url.trim()));
		mContext.startActivity(i);

	}

	
	/**
	 * Takes the first text/plain send activity whose lowercased package or class name contains the
	 * given string and pins the intent to that package. It then opens a chooser; if no activity
	 * matches, or none can handle the type, nothing is started.
	 */
	private void initShareIntent(String text, String type) {
	    boolean found = false;
	    Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");

	    // gets the list of activities that can handle the share intent.
	    List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share, 0);
	    if (!resInfo.isEmpty()){
	        for (ResolveInfo info : resInfo) {
	            if (info.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains(type) || 
	                    info.activityInfo.name.toLowerCase(Locale.getDefault()).contains(type) ) {
	                share.putExtra(Intent.EXTRA_SUBJECT,  "Title Of The Post");
	                share.putExtra(Intent.EXTRA_TEXT,     text);
	                share.setPackage(info.activityInfo.packageName);
	                found = true;
	                break;
	            }
	        }
	        if (!found)
	            return;

	        mContext.startActivity(Intent.createChooser(share, "Select"));
	    }
	}

}
