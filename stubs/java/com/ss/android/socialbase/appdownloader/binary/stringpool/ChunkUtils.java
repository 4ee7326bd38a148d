// Stand-in for the chunk check of the Pangle ad SDK's binary-XML parser
// (com.ss.android.socialbase.appdownloader), named ChunkUtils where the app's copy of StringPool
// uses it.
package com.ss.android.socialbase.appdownloader.binary.stringpool;

import java.io.IOException;

public class ChunkUtils {
    public static void checkType(ByteSource source, int expectedType) throws IOException {
        int type = source.readInt();
        if (type != expectedType) {
            throw new IOException("Expected chunk of type 0x" + Integer.toHexString(expectedType)
                    + ", read 0x" + Integer.toHexString(type) + ".");
        }
    }
}
