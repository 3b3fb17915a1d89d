/*
 * Collection helpers that accept null. isEmpty and isNullOrEmpty give the same answer: true for
 * null and for an empty collection.
 */
package com.jalvibex.library.util;

import java.util.Arrays;
import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static <T> Collection<T> asList(T[] items) {
        // The list is a fixed-size view backed by the array, so add and remove throw.
        return Arrays.asList(items);
    }
}
