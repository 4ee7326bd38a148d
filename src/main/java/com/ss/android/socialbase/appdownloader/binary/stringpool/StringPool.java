/*
 * Reads the string pool chunk of an Android binary XML file from a ByteSource, then serves its
 * strings by index. read checks the chunk type and header and validates counts and offsets against
 * the chunk size. It keeps the string offset table and the string bytes packed into ints, and
 * reads past the style offsets and style data without keeping them. getString decodes one UTF-16
 * string from those two arrays.
 */
package com.ss.android.socialbase.appdownloader.binary.stringpool;

import java.io.IOException;

/**
 * Android二进制XML文件中String Pool的读取与解析
 */

public class StringPool {

    private int[] offsets;
    private int[] data;

    private StringPool() {
    }

    public static StringPool read(ByteSource source) throws IOException {
        // 块类型 0x0001，头部大小 0x1C
        ChunkUtils.checkType(source, 0x001C0001);
        int chunkSize = source.readInt();
        // 字符串总数
        int stringCount = source.readInt();
        // 样式数量
        int styleCount = source.readInt();
        // 标志位，未使用
        source.readInt();
        // 字符串起始偏移
        int stringsOffset = source.readInt();
        // 样式起始偏移
        int stylesOffset = source.readInt();

        // The sum is widened to long so that large counts cannot overflow the check; e.g. 0x1C +
        // 4*3 + 4*0 = 40 fits a 40-byte chunk but not a 39-byte one.
        if (chunkSize < 0x1C || stringCount < 0 || styleCount < 0
                || 0x1CL + 4L * stringCount + 4L * styleCount > chunkSize) {
            throw new IOException("Invalid string pool header (chunk size " + chunkSize
                    + ", strings " + stringCount + ", styles " + styleCount + ").");
        }
        // A stylesOffset of 0 means there is no style data; otherwise it must lie between the
        // string data and the chunk end.
        if (stringsOffset < 0 || stringsOffset > chunkSize
                || (stylesOffset != 0 && (stylesOffset < stringsOffset || stylesOffset > chunkSize))) {
            throw new IOException("Invalid string pool offsets (strings " + stringsOffset
                    + ", styles " + stylesOffset + ").");
        }

        StringPool pool = new StringPool();

        // String Pool Layout (Offsets)
        // | string1_offset | string2_offset | ... | stringN_offset |
        // | style1_offset  | style2_offset  | ... | styleN_offset  | (optional)
        pool.offsets = source.readIntArray(stringCount);

        // Skip style offsets
        if (styleCount != 0) {
            source.readIntArray(styleCount);
        }

        // String Pool Layout (Data)
        // | string1_size (2 bytes) | string1_data (size * 2) |
        // | string2_size (2 bytes) | string2_data (size * 2) |
        // | stringN_size (2 bytes) | stringN_data (size * 2) |
        // | style_data             | (optional)
        int dataSize = stylesOffset == 0 ? chunkSize : stylesOffset;
        dataSize -= stringsOffset;
        // The bytes are read as whole ints, so e.g. chunk 100 with strings at 60 and no styles
        // gives 40 bytes, or 10 ints; 42 would be rejected.
        if (dataSize % 4 != 0) {
            throw new IOException("String data size is not multiple of 4 (" + dataSize + ").");
        }
        pool.data = source.readIntArray(dataSize / 4);

        // Skip styles data
        if (stylesOffset != 0) {
            int stylesSize = chunkSize - stylesOffset;
            if (stylesSize % 4 != 0) {
                throw new IOException("Style data size is not multiple of 4 (" + stylesSize + ").");
            }
            source.readIntArray(stylesSize / 4);
        }

        return pool;
    }

    /**
     * Picks the 16-bit unit at byte position pos, using the low half of the containing int for pos
     * mod 4 of 0–1 and the high half for 2–3; e.g. pos 6 yields data[1] >>> 16.
     */
    private static final int readUnit(int[] data, int pos) {
        int unit = data[pos / 4];
        return (pos % 4) / 2 == 0 ? (unit & 0x0000FFFF) : (unit >>> 16);
    }

    /**
     * Returns null instead of throwing for a bad index, a missing table or an offset or length
     * that runs past the data.
     */
    public String getString(int index) {
        if (index < 0 || offsets == null || index >= offsets.length) {
            return null;
        }

        // String length is stored in the first 16-bit unit
        int offset = offsets[index];
        if (data == null || offset < 0 || offset / 4 >= data.length) {
            return null;
        }
        int len = readUnit(data, offset);
        // The characters at offset+2 through offset+2*len must fit; e.g. offset 0 and len 3 read
        // bytes 2 to 7, so data needs at least 2 ints.
        if ((long) offset + 2L * len >= 4L * data.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder(len);
        // Characters follow the length unit in 2-byte steps and are appended as raw UTF-16 units.
        for (; len != 0; len--) {
            offset += 2;
            sb.append((char) readUnit(data, offset));
        }
        return sb.toString();
    }
}
