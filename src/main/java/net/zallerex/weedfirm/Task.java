/*
 * Immutable value that pairs an XP amount and a Levels value with a resource ID.
 */
package net.zallerex.weedfirm;

public class Task {
    public final int xp;
    public final Levels level;
    public final int resId;

    public Task(int xp, Levels level, int resId) {
        this.xp = xp;
        this.level = level;
        this.resId = resId;
    }
}
