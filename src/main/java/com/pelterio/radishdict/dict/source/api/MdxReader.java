package com.pelterio.radishdict.dict.source.api;

import android.os.Looper;

import com.pelterio.radishdict.tree.RedBlackNode;
import com.pelterio.radishdict.tree.WordEntry;
import com.pelterio.radishdict.tree.WordIndex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * An MDict .mdx dictionary file: the header (UTF-16 XML), the key blocks (every headword with the offset of its
 * record, read at once and indexed in a WordIndex) and the record blocks (the definitions, read one block at a time
 * when asked). Blocks are stored plain or zlib-compressed; engine versions 1.x and 2.x; files with an encrypted key
 * index are refused. The name is the file's name without ".mdx" ("name#version" in the download folder).
 */
public class MdxReader implements DictionaryApi {
    private static final String NOT_FOUND = "词典中没有找到匹配的单词";

    private final String path;
    private final String name;
    private final String title;
    private final Charset charset;
    private final int charWidth;
    private final boolean v2;
    private final String[] keys;
    private final long[] recordOffsets;
    private final long[] blockFileStart;
    private final long[] blockTextStart;
    private final WordIndex index = new WordIndex();
    private int cachedBlock = -1;
    private byte[] cachedText;

    public MdxReader(String path) throws IOException {
        this.path = path;
        String fileName = new File(path).getName();
        name = fileName.endsWith(".mdx") ? fileName.substring(0, fileName.length() - 4) : fileName;
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[in.readInt()];
            in.readFully(header);
            in.skipBytes(4);
            String xml = new String(header, StandardCharsets.UTF_16LE);
            if (!attr(xml, "Encrypted").matches("|0|No")) throw new IOException("encrypted mdx: " + path);
            title = attr(xml, "Title");
            v2 = Float.parseFloat(attr(xml, "GeneratedByEngineVersion")) >= 2;
            String encoding = attr(xml, "Encoding");
            charset = encoding.isEmpty() ? StandardCharsets.UTF_8
                    : encoding.startsWith("UTF-16") ? StandardCharsets.UTF_16LE : Charset.forName(encoding);
            charWidth = charset == StandardCharsets.UTF_16LE ? 2 : 1;

            // key blocks: their sizes, then the headwords with the offsets of their records
            int keyBlocks = (int) number(in);
            keys = new String[(int) number(in)];
            recordOffsets = new long[keys.length];
            if (v2) number(in);
            byte[] info = new byte[(int) number(in)];
            number(in);
            if (v2) in.skipBytes(4);
            in.readFully(info);
            ByteBuffer infoBuffer = ByteBuffer.wrap(v2 ? unpack(info) : info);
            long[] keyBlockSizes = new long[keyBlocks];
            for (int i = 0; i < keyBlocks; i++) {
                number(infoBuffer);
                for (int k = 0; k < 2; k++) {
                    int chars = v2 ? infoBuffer.getShort() & 0xffff : infoBuffer.get() & 0xff;
                    infoBuffer.position(infoBuffer.position() + (chars + (v2 ? 1 : 0)) * charWidth);
                }
                keyBlockSizes[i] = number(infoBuffer);
                number(infoBuffer);
            }
            int entry = 0;
            for (long size : keyBlockSizes) {
                byte[] block = new byte[(int) size];
                in.readFully(block);
                ByteBuffer keyBuffer = ByteBuffer.wrap(unpack(block));
                while (keyBuffer.hasRemaining()) {
                    recordOffsets[entry] = number(keyBuffer);
                    keys[entry] = text(keyBuffer);
                    index.addWord(keys[entry], entry);
                    entry++;
                }
            }

            // record blocks: their sizes; the blocks themselves are read in getExample
            int recordBlocks = (int) number(in);
            number(in);
            number(in);
            number(in);
            blockFileStart = new long[recordBlocks + 1];
            blockTextStart = new long[recordBlocks + 1];
            for (int i = 0; i < recordBlocks; i++) {
                blockFileStart[i + 1] = blockFileStart[i] + number(in);
                blockTextStart[i + 1] = blockTextStart[i] + number(in);
            }
            long start = in.getFilePointer();
            for (int i = 0; i <= recordBlocks; i++) blockFileStart[i] += start;
        }
    }

    /** The dictionary's title from its header, e.g. "萝卜中英词典". */
    public String getTitle() {
        return title;
    }

    /** Drops spaces and the marks : . , - ' so that "rock-'n'-roll" and "rocknroll" are one key. */
    public static String normalizeKey(String key) {
        return key.replaceAll("[ :.,'-]", "");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLanguage() {
        return name;
    }

    @Override
    public int size() {
        return keys.length;
    }

    /**
     * The headword equal to word (ignoring case and marks), -1 if none: a definition page (WordWebFragment) asks on
     * the main thread and shows the not-found text of getExample(-1). The word lists (MdxDictActivity,
     * FloatSearchFragment) ask off it as one types and scroll to the nearest: the equal one, else the next one after
     * it, else the last.
     */
    @Override
    public int indexOf(String word) {
        WordEntry key = new WordEntry(word, null);
        RedBlackNode<WordEntry> node = Looper.myLooper() == Looper.getMainLooper() ? index.find(key) : index.floor(key);
        return node == null ? -1 : ((List<Integer>) node.value.indices).get(0);
    }

    /** The headword at index. */
    @Override
    public String getTranslation(int index) {
        return keys[index];
    }

    /** The headword and its definition. */
    @Override
    public String[] getTranslations(int index) {
        return new String[]{keys[index], getExample(index)};
    }

    /** The definition (HTML) at index, or the not-found text for an index outside the dictionary. */
    @Override
    public synchronized String getExample(int index) {
        if (index < 0 || index >= keys.length) return NOT_FOUND;
        long start = recordOffsets[index];
        long end = index + 1 < keys.length ? recordOffsets[index + 1] : blockTextStart[blockTextStart.length - 1];
        int block = 0;
        while (blockTextStart[block + 1] <= start) block++;
        try {
            if (block != cachedBlock) {
                byte[] data = new byte[(int) (blockFileStart[block + 1] - blockFileStart[block])];
                try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
                    in.seek(blockFileStart[block]);
                    in.readFully(data);
                }
                cachedText = unpack(data);
                cachedBlock = block;
            }
            int from = (int) (start - blockTextStart[block]);
            int to = (int) Math.min(end - blockTextStart[block], cachedText.length);
            return new String(cachedText, from, to - from, charset).replaceAll("[\r\n\u0000]+$", "");
        } catch (IOException e) {
            return NOT_FOUND;
        }
    }

    private long number(RandomAccessFile in) throws IOException {
        return v2 ? in.readLong() : in.readInt() & 0xffffffffL;
    }

    private long number(ByteBuffer buffer) {
        return v2 ? buffer.getLong() : buffer.getInt() & 0xffffffffL;
    }

    /** A zero-terminated string (two zero bytes in UTF-16). */
    private String text(ByteBuffer buffer) {
        byte[] bytes = buffer.array();
        int start = buffer.position(), end = start;
        while (bytes[end] != 0 || (charWidth == 2 && bytes[end + 1] != 0)) end += charWidth;
        buffer.position(end + charWidth);
        return new String(bytes, start, end - start, charset);
    }

    /** A stored block: 4 bytes of type (0 plain, 1 LZO, 2 zlib), 4 of checksum, then the data. */
    private static byte[] unpack(byte[] block) throws IOException {
        if (block[0] == 0) return java.util.Arrays.copyOfRange(block, 8, block.length);
        if (block[0] != 2) throw new IOException("unsupported mdx block type " + block[0]);
        Inflater inflater = new Inflater();
        inflater.setInput(block, 8, block.length - 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream(block.length * 4);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) throw new IOException("truncated mdx block");
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static String attr(String xml, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
