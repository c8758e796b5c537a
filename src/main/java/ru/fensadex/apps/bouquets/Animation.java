package ru.fensadex.apps.bouquets;

/**
 * Easing curves for the board's animations. Each takes the time since the animation started, the
 * start value, the change and the duration; time past the duration gives the end value.
 */
public final class Animation {
	/** Time a new flower takes to grow, the pause between two spawns. */
	private static final double GROW_TIME = 0.2;
	/** Time a swap takes along its arc. */
	private static final double SWAP_TIME = 0.6;

	/** The curves hold no state; kept as the game's start-up hook. */
	public static void init() {
	}

	public static float linear(double time, float start, float change, double duration) {
		return start + change * (float) progress(time, duration);
	}

	public static float easeIn(double time, float start, float change, double duration) {
		float p = (float) progress(time, duration);
		return start + change * p * p;
	}

	public static float easeOut(double time, float start, float change, double duration) {
		float p = (float) progress(time, duration);
		// Same as start + change * (2p - p^2). Example: halfway, p = 0.5, gives 75% of change.
		return start - change * p * (p - 2);
	}

	public static float easeInOut(double time, float start, float change, double duration) {
		// Progress is doubled: the first half eases in to the midpoint, the second eases out. At p
		// = 1 the value is start + change / 2.
		float p = (float) progress(time, duration) * 2;
		if (p < 1)
			return start + change / 2 * p * p;
		p -= 1;
		return start - change / 2 * (p * (p - 2) - 1);
	}

	/** Slides the used-items panel: fast at first, slowing down at the end. */
	public static float ease(double time, float start, float change, double duration) {
		return easeOut(time, start, change, duration);
	}

	/** Scale of a growing flower, from 0 to 1 within the pause between two spawns. */
	public static float growScale(double time) {
		// The tutorial screen also spaces grow steps 0.2 s apart, so each flower reaches full size
		// as the next appears.
		return easeOut(time, 0, 1, GROW_TIME);
	}

	/**
	 * Quadratic Bezier curve from start through the control point to end, over the swap's time; the
	 * tile ends exactly on end.
	 */
	public static float bezier(double time, float start, float control, float end) {
		float p = (float) progress(time, SWAP_TIME);
		return (1 - p) * (1 - p) * start + 2 * p * (1 - p) * control + p * p * end;
	}

	private static double progress(double time, double duration) {
		// Clamped to 0..1, so negative time gives start and overshoot gives the end value.
		return Math.max(0, Math.min(1, time / duration));
	}
}
