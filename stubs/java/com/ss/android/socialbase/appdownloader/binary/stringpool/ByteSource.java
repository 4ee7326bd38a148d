// Stand-in for the little-endian int reader of the Pangle ad SDK's binary-XML parser
// (com.ss.android.socialbase.appdownloader), named ByteSource where the app's copy of StringPool
// uses it.
package com.ss.android.socialbase.appdownloader.binary.stringpool;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ByteSource {
    private final InputStream stream;

    public ByteSource(InputStream stream) {
        this.stream = stream;
    }

    public int readInt() throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = stream.read();
            if (b < 0) throw new EOFException();
            value |= b << (8 * i);
        }
        return value;
    }

    public int[] readIntArray(int count) throws IOException {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = readInt();
        }
        return values;
    }
}
