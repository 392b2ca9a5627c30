/*
 * Registers with the shared event bus in onResume and unregisters in onPause, so subclasses
 * receive bus events only while resumed.
 */
package com.cyrebex.pixelmaker.fragments;

import android.support.v4.app.Fragment;

import com.cyrebex.pixelmaker.commands.BusHolder;

public class BusAwareFragment extends Fragment {


    @Override
    public void onResume() {
        super.onResume();

        BusHolder.bus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        BusHolder.bus().unregister(this);
    }
}
