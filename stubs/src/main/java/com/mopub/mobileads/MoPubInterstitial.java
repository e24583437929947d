// Stand-in for the MoPub SDK's interstitial, which no registry serves: no ad network, the "ad" is a
// plain dialog titled with the ad unit id.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Activity mActivity;

	private final String mAdUnitId;

	private InterstitialAdListener mListener;

	private boolean mReady;

	private boolean mDestroyed;

	private Dialog mDialog;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mActivity = activity;
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	/**
	 * Unlike the MoPub SDK, which requests an ad from its servers, this stub fetches nothing: one
	 * main-looper turn later it succeeds for any non-empty ad unit id.
	 */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mDestroyed) return;
				if (mAdUnitId == null || mAdUnitId.isEmpty()) {
					mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
				} else {
					mReady = true;
					mListener.onInterstitialLoaded(MoPubInterstitial.this);
				}
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void show() {
		if (!mReady) return;
		mReady = false;
		mDialog = new Dialog(mActivity);
		mDialog.setTitle(mAdUnitId);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (!mDestroyed) mListener.onInterstitialDismissed(MoPubInterstitial.this);
			}
		});
		mDialog.show();
		mListener.onInterstitialShown(this);
	}

	public void destroy() {
		mDestroyed = true;
		mReady = false;
		if (mDialog != null) mDialog.dismiss();
	}
}
