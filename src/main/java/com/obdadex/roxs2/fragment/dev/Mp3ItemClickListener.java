/*
 * Handles a tap on one MP3 list row: it records the row position in the owning fragment and then
 * writes a sound packet for that track id to the fragment's device address.
 */
package com.obdadex.roxs2.fragment.dev;

import app.mivoro.SoundPacket;

import app.listeners.ActivityCommandRouter;

import android.view.View;

public final class Mp3ItemClickListener implements View.OnClickListener {
    public final  Mp3ControlFragment.Mp3ItemAdapter   adapter;
    public final  int              position;
    public final Integer mp3Id;

    public Mp3ItemClickListener(Mp3ControlFragment.Mp3ItemAdapter adapter, int i, Integer num) {
        this.adapter = adapter;
        this.position = i;
        this.mp3Id = num;
    }

    @Override
    public final void onClick(View view) {
        Mp3ControlFragment fragment = this.adapter.fragment;
        // The position is stored before the write, so the selection is updated even if the packet
        // never goes out.
        Mp3ControlFragment.setPosition(fragment, this.position);
        // mp3Id is unboxed here, so a null id throws NullPointerException before anything is sent.
        fragment.mWriter.sendPacket(Mp3ControlFragment.getMac(fragment), new SoundPacket(this.mp3Id.intValue(), "02"), new ActivityCommandRouter(22));
    }
}
