/*
 * Round-trips an IntArrayList and a ShortArrayList through writeExternal and readExternal on one
 * shared data stream, reading them back in the order written. It then feeds a hand-made stream
 * whose size is rejected and checks that the list kept its earlier contents.
 */
package com.cyrebex.trove;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ArrayListExternalTest {
    @Test
    public void roundTripKeepsValuesAndBadSizeLeavesListUnchanged() throws IOException {
        IntArrayList ints = new IntArrayList(8);
        ints.add(-7);
        // A negative value and MAX_VALUE check that full 32-bit ints survive.
        ints.add(Integer.MAX_VALUE);
        ShortArrayList shorts = new ShortArrayList(8);
        shorts.add((short) -3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ints.writeExternal(out);
        shorts.writeExternal(out);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        IntArrayList readInts = new IntArrayList();
        readInts.readExternal(in);
        ShortArrayList readShorts = new ShortArrayList();
        readShorts.readExternal(in);
        assertArrayEquals(new int[]{-7, Integer.MAX_VALUE}, readInts.toArray());
        assertArrayEquals(new short[]{-3}, readShorts.toArray());

        ByteArrayOutputStream bad = new ByteArrayOutputStream();
        DataOutputStream badOut = new DataOutputStream(bad);
        // The first int, 5, is reported as the invalid size, and only two more ints follow it.
        badOut.writeInt(5);
        badOut.writeInt(0);
        badOut.writeInt(2);
        try {
            readInts.readExternal(new DataInputStream(new ByteArrayInputStream(bad.toByteArray())));
            fail();
        } catch (IOException expected) {
            assertEquals("Invalid size: 5", expected.getMessage());
        }
        // A failed read must neither clear nor partly fill the list.
        assertArrayEquals(new int[]{-7, Integer.MAX_VALUE}, readInts.toArray());
    }
}
