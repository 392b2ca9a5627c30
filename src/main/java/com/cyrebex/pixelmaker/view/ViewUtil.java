/*
 * Holds a shared thread-safe integer counter starting at 1.
 */
package com.cyrebex.pixelmaker.view;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
}
