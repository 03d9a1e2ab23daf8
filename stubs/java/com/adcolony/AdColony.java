/*
 * Stand-in for the AdColony rewarded-video network, which can't be had here. It reaches no network
 * and shows nothing: a video of a known zone is always ready, plays to its end at once and reports
 * the reward amount set for its zone.
 */
package com.adcolony;

import java.util.HashMap;
import java.util.Map;

public class AdColony {
	public interface RewardListener {
		void onReward(String zone, int amount);
	}

	private final Map<String, Integer> rewards = new HashMap<String, Integer>();
	private final RewardListener listener;

	public AdColony(RewardListener listener) {
		this.listener = listener;
	}

	public void addZone(String zone, int rewardAmount) {
		rewards.put(zone, rewardAmount);
	}

	public boolean isVideoReady(String zone) {
		return rewards.containsKey(zone);
	}

	public void playVideo(String zone) {
		if (isVideoReady(zone))
			listener.onReward(zone, rewards.get(zone));
	}
}
