package ru.fensadex.apps.bouquets;

import ru.fensadex.util.EncryptedPreferences;

public final class Achievement
{
	public enum AchievementType
	{
		LEVEL, SCORE, GROUP_SIZE
	}

	public String name;
	public String rewardText;
	public AchievementType type;
	public int reward;
	private String goalText;
	public int goal;

	public boolean unlocked;
	public boolean hidden;

	public EncryptedPreferences prefs;
	public String key;

	/**
	 * The unlock flag is loaded from preferences under a key built from type and goal, so two
	 * achievements with the same type and goal share one stored flag.
	 */
	public Achievement(final AchievementType type, final int goal, final String name, final int reward, boolean hidden)
	{
		prefs = EncryptedPreferences.getInstance();
		this.type = type;
		this.goal = goal;
		this.name = name;
		this.reward = reward;
		this.rewardText = Integer.toString(reward);
		this.goalText = Integer.toString(goal);

		// Example: type SCORE with goal 3 gives the key "goal.SCORE.3".
		key = "goal." + this.type + "." + goalText;
		unlocked = prefs.getBoolean(key, false);
		this.hidden = hidden;
	}
}
