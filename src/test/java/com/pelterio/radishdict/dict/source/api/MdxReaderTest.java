package com.pelterio.radishdict.dict.source.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelterio.radishdict.DictStringUtils;
import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.download.DictDownloader;
import com.pelterio.radishdict.stub.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's .mdx file, put in the dictionary folder and selected, read through DictCache. */
@RunWith(RobolectricTestRunner.class)
public class MdxReaderTest {

    @Test
    public void selectedMdxFileReadWordByWord() throws Exception {
        StubServer.ensureStarted();
        File file = new File(DictDownloader.CACHE_DIR, "萝卜中英词典#1.mdx");
        file.getParentFile().mkdirs();
        try (InputStream in = new URL("https://files.example/dict/download?file=offline-dict.mdx").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        DictStringUtils.insertSelected("萝卜中英词典#1", 0);

        DictionaryApi dict = DictCache.getLoadedDicts().get(0);
        assertEquals("萝卜中英词典", ((MdxReader) dict).getTitle());
        assertEquals(6, dict.size());
        int radish = dict.indexOf("Radish");
        assertEquals("radish", dict.getTranslation(radish));
        assertTrue(dict.getExample(radish).contains("萝卜"));
        // a word that is not a headword finds the next one; an index outside the dictionary finds nothing
        assertEquals("dictionary", dict.getTranslation(dict.indexOf("dict")));
        assertEquals("词典中没有找到匹配的单词", dict.getExample(-1));
    }
}
