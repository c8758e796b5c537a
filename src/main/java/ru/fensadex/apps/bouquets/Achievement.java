package ru.fensadex.apps.bouquets;

import ru.fensadex.util.EncryptedPreferences;

public final class Achievement
{
	public enum AchievementType
	{
		LEVEL, SCORE, GROUP_SIZE
	}

	public String name;
	public String valueText;
	public AchievementType type;
	public int value;
	private String indexText;
	public int index;

	public boolean unlocked;
	public boolean hidden;

	public EncryptedPreferences prefs;
	public String key;

	/**
	 * The unlock flag is loaded from preferences under a key built from type and index, so two
	 * achievements with the same type and index share one stored flag.
	 */
	public Achievement(final AchievementType type, final int index, final String name, final int value, boolean hidden)
	{
		prefs = EncryptedPreferences.getInstance();
		this.type = type;
		this.index = index;
		this.name = name;
		this.value = value;
		this.valueText = Integer.toString(value);
		this.indexText = Integer.toString(index);

		// Example: type SCORE with index 3 gives the key "goal.SCORE.3".
		key = "goal." + this.type + "." + indexText;
		unlocked = prefs.getBoolean(key, false);
		this.hidden = hidden;
	}
}
