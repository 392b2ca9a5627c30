/*
 * One Otto bus for the whole process, created when the class loads.
 */
package com.cyrebex.pixelmaker.commands;

import com.squareup.otto.Bus;

public class BusHolder {
    private static Bus instance = new Bus();
    public static Bus bus() {
        return instance;
    }

}
