/*
 * Returns its varargs as an array, typed by the caller's arguments.
 */
package net.zallerex.weedfirm;

public class CollectionUtils {

    public static <T> T[] asArray(T... items) {
        return items;
    }
}
