/*
 * Stand-in for the Chartboost ad network, which can't be had here. It reaches no network and shows
 * nothing: an interstitial closes at once, and the more-apps page is never ready.
 */
package com.chartboost;

public class Chartboost {
	public interface Delegate {
		void didCloseInterstitial();
	}

	private final Delegate delegate;

	public Chartboost(Delegate delegate) {
		this.delegate = delegate;
	}

	public void showInterstitial() {
		delegate.didCloseInterstitial();
	}

	/** Returns whether the more-apps page was shown. */
	public boolean showMoreApps() {
		return false;
	}
}
