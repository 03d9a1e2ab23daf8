/*
 * Stand-in for the sign-in and achievement service, which can't be had here. It reaches no network:
 * it keeps the latest count reported for each achievement.
 */
package com.playgames;

import java.util.HashMap;
import java.util.Map;

public class Achievements {
	private final Map<String, Integer> steps = new HashMap<String, Integer>();

	public void setSteps(String achievement, int count) {
		steps.put(achievement, count);
	}

	public int getSteps(String achievement) {
		Integer count = steps.get(achievement);
		return count == null ? 0 : count;
	}
}
