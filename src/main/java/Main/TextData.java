/*
 * Holds the game's help text as one string: a version line, an introduction and one sentence for
 * each of the three modes.
 */
package Main;

final class TextData {
	String text = "Furry Ball Version 1.0 "
			+ "Furry Ball lives on the balance between alkaline and acid. Steer it through the substances around it, "
			+ "absorb the ones it needs and avoid the ones that harm it. "
			+ "Story mode: keep Furry Ball alive for 180 days. "
			+ "Grow mode: grow Furry Ball by absorbing the pink flower substance. "
			+ "Challenge mode: stay alive and gain points.";
}
