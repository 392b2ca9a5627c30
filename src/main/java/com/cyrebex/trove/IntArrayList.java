/*
 * Gives Trove's int list a binary form: writeExternal emits the size, the no-entry value, the
 * backing length and every backing slot, and readExternal reads that same order back and replaces
 * the list's state.
 */
package com.cyrebex.trove;

import gnu.trove.list.array.TIntArrayList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class IntArrayList extends TIntArrayList {

    public IntArrayList(){}

    public IntArrayList(int cap){
        super(cap);
    }

    public void writeExternal(DataOutput out) throws IOException {
        out.writeInt(_pos);
        out.writeInt(no_entry_value);

        int cap_len = _data.length;
        out.writeInt(cap_len);
        // Slots past the size are written too, so a list of 3 with capacity 10 takes 4+4+4+40 = 52
        // bytes.
        for(int i=0;i<cap_len;i++){
            out.writeInt(_data[i]);
        }
    }

    public void readExternal(DataInput in) throws IOException {
        int pos = in.readInt();
        int no_entry = in.readInt();

        int cap_len = in.readInt();
        if(cap_len < 0){
            throw new IOException("Invalid capacity: " + cap_len);
        }
        if(pos < 0 || pos > cap_len){
            throw new IOException("Invalid size: " + pos);
        }
        int[] data = new int[cap_len];
        for(int i=0;i<cap_len;i++){
            data[i] = in.readInt();
        }
        // Fields change only after every read succeeds, so an IOException leaves the list as it
        // was.
        _pos = pos;
        no_entry_value = no_entry;
        _data = data;
    }
}
