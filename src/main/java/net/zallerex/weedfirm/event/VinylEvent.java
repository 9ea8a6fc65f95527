/*
 * Immutable event holding an int resId and a playing flag, both final and set only by the
 * constructor.
 */
package net.zallerex.weedfirm.event;

public class VinylEvent {
    public final int resId;
    public final boolean playing;

    public VinylEvent(int resId, boolean playing) {
        this.resId = resId;
        this.playing = playing;
    }
}
