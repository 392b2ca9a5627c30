/*
 * Uses the same layout as IntArrayList but with shorts: the size and backing length are still
 * written as ints, while the no-entry value and each slot take two bytes.
 */
package com.cyrebex.trove;

import gnu.trove.list.array.TShortArrayList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ShortArrayList extends TShortArrayList {

    public ShortArrayList(){}

    public ShortArrayList(int cap){
        super(cap);
    }

    public void writeExternal(DataOutput out) throws IOException {
        out.writeInt(_pos);
        out.writeShort(no_entry_value);

        int cap_len = _data.length;
        out.writeInt(cap_len);
        // With size 3 and capacity 10 this writes 4+2+4+20 = 30 bytes, unused slots included.
        for(int i=0;i<cap_len;i++){
            out.writeShort(_data[i]);
        }
    }

    public void readExternal(DataInput in) throws IOException {
        int pos = in.readInt();
        short no_entry = in.readShort();

        int cap_len = in.readInt();
        if(cap_len < 0){
            throw new IOException("Invalid capacity: " + cap_len);
        }
        // The size may equal the capacity, as in a full list, but may not exceed it, since _pos
        // counts the filled slots of _data.
        if(pos < 0 || pos > cap_len){
            throw new IOException("Invalid size: " + pos);
        }
        short[] data = new short[cap_len];
        for(int i=0;i<cap_len;i++){
            data[i] = in.readShort();
        }
        // The state is assigned only after every read succeeds, so an IOException leaves the list
        // as it was.
        _pos = pos;
        no_entry_value = no_entry;
        _data = data;
    }
}
