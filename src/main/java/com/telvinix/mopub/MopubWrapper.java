/*
 * Manages interstitial ads keyed by ad-unit id. The id comes from a string resource named after a
 * location plus a "_tablet" or "_phone" suffix. Creating, showing and destroying ads is posted to
 * the main thread through the game activity's callback. Each ad's listener reloads it after it is
 * dismissed and removes and destroys it if loading fails. The listener also keeps isAdVisible
 * current, so the back key is handled while an ad is showing.
 */
package com.telvinix.mopub;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.mopub.mobileads.ChartboostInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.tools.IGameActivity;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;

import org.w3c.dom.Node;

public class MopubWrapper extends TelvinixWrapper {

	private class MopubHashMap extends HashMap<String, MoPubInterstitial> {
		private static final long serialVersionUID = 1L;

		/**
		 * Creates an ad for the id, attaches a listener that captures the key and instance, and
		 * starts loading before storing it.
		 */
		public void put(final String key) {
			final MoPubInterstitial ad = new MoPubInterstitial(getGameActivity()
					.getActivity(), key);
			ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {
					Log.i("MOPUB","ad for key = " + key + " loaded");
				}

				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial,
						MoPubErrorCode errorCode) {
					Log.i("MOPUB","ad for key = " + key + " not loaded cause of " + errorCode.toString());
					// The two-argument remove deletes the entry only if it still maps to this
					// instance, so a newer ad stored under the same key is kept.
					remove(key, ad);
					ad.destroy();
				}

				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial) {
					isAdVisible = true;
				}

				@Override
				public void onInterstitialClicked(MoPubInterstitial interstitial) {}

				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial) {
					isAdVisible = false;
					Log.i("MOPUB","ad for key = " + key + " dismissed. need to reload.");
					// The same instance reloads and stays in the map, ready for the next show.
					ad.load();
				}
			});
			ad.load(); 
			// Replaces and destroys any entry already stored under this key.
			MoPubInterstitial old = super.put(key, ad);
			if (old != null) old.destroy();
		}

		public void removeAll() {
			for (MoPubInterstitial interstitial : this.values()) {
				interstitial.destroy();
			}
			this.clear();
		}
	}

	private MopubHashMap hashMap = new MopubHashMap();
	private boolean isAdVisible = false;

	public MopubWrapper(IGameActivity activity, TelvinixTools tools) {
		super(activity, tools);
	}

	@Override
	public void load() throws TelvinixException {

	}

	@Override
	public void init(Node node) throws TelvinixException {
		Log.i("MOPUB","mopub initialized");
	}

	public void loadInterstitial(String location) {
		// For example, location "menu" on an HD device becomes "menu_tablet", which
		// getStringResource turns into the ad-unit id.
		final String id = getStringResource(getDeviceDependentLocation(location));
		
		Log.i("MOPUB","load ad for location = " + location + " and id = " + id);

		// Loads when the id is absent or its ad is not yet ready; a ready ad is left alone.
		if (!hashMap.containsKey(id)
				|| (hashMap.containsKey(id) && !hashMap.get(id).isReady())) {
			getGameActivity().getCallback().postToMainThread(
					new Runnable() {
						public void run() {
							hashMap.put(id);
						}
					});
		}
	}

	public void showInterstitial(String location) {
		final String id = getStringResource(getDeviceDependentLocation(location));

		Log.i("MOPUB","try to show ad for location = " + location + " and id = " + id);
		if (!hashMap.containsKey(id)) {
			Log.i("MOPUB","can't show ad for location = " + location + " and id = " + id + " cause it's not in map");
			// No ad exists yet, so this call only starts a load and a later call shows it.
			loadInterstitial(location);
		} else {
			if (hashMap.containsKey(id) && hashMap.get(id).isReady()) {
				getGameActivity().getCallback().postToMainThread(new Runnable() {
					public void run() {
						MoPubInterstitial ad = hashMap.get(id);
						// The entry may have been removed by a failure or destroy before this
						// runnable runs, so a missing ad is skipped.
						if (ad != null) ad.show();
					}
				});
			} else {
				Log.i("MOPUB","can't show ad for location = " + location + " and id = " + id + " cause it's not ready");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		Log.i("MOPUB","destroy all ad");
		
		getGameActivity().getCallback().postToMainThread(new Runnable() {
			public void run() {
				hashMap.removeAll();
			}
		});
	}
	
	public void destroyInterstitial(String location) {
		final String id = getStringResource(getDeviceDependentLocation(location));
		
		Log.i("MOPUB","destroy ad for location = " + location + " and id = " + id);
		if (hashMap.containsKey(id)) {
			getGameActivity().getCallback().postToMainThread(
					new Runnable() {
						public void run() {
							MoPubInterstitial ad = hashMap.remove(id);
							if (ad != null) ad.destroy();
						}
					});
		}
	}
	
	private String getDeviceDependentLocation(String location) {
		String deviceDependentLocation = location + "_";
		
		if (Utils.isHdDevice(this.getGameActivity().getActivity())) {
			deviceDependentLocation += "tablet";
		} else {
			deviceDependentLocation += "phone";
		}		
		
		return deviceDependentLocation;
	}
	
	@Override
	public boolean onBackPressed() {
		// While an ad is visible, back is handed to Chartboost if one of its views is showing and
		// is consumed otherwise; with no ad, false lets the activity handle it.
		if (isAdVisible) {
			if (ChartboostInterstitial.isChartboostStarted()
					&& Chartboost.isAnyViewVisible()) {
				return Chartboost.onBackPressed();
			} else {
				return true;
			}
		}

		return false;
	}
}
