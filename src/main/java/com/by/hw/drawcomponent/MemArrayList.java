/*
 * Extends a raw ArrayList as the note's drawing history; addDrawingItem is a plain add, and both
 * clear and the constructor log when ByNote.SHOULD_OPEN_LOG is set.
 */
package com.by.hw.drawcomponent;

import android.util.Log;

import java.util.ArrayList;

public class MemArrayList extends ArrayList{
    public void addDrawingItem(Object itemElement)
    {
        this.add(itemElement);
    }

    @Override
    public synchronized void clear() {
        super.clear();
        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-ht1", "clear");
        }
    }
    public MemArrayList()
    {
        super();
        if (ByNote.SHOULD_OPEN_LOG) {
            Log.i("ycc-ht1", "MemArrayList");
        }
    }
}
