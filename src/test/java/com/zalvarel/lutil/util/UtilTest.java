/*
 * Runs under Robolectric and checks two helpers: download paths map to one cache file whether
 * given as a full URL or a bare path, and formatted text gets even paragraph indents and line
 * breaks.
 */
package com.zalvarel.lutil.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** How the screens name a downloaded file and show an article's text. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void aFullUrlAndItsPathNameOneCacheFile() throws Exception {
        // The host and the "?v=2" query must not change the resulting File.
        assertEquals(FileUtil.getDownloadFile("/uploads/seed_1.wav"),
                FileUtil.getDownloadFile("http://reading.example/uploads/seed_1.wav?v=2"));
        assertEquals(FileUtil.getCacheFolder(), FileUtil.getDownloadFile("/music/moon.wav").getParentFile());
    }

    @Test
    public void formatIndentsEachParagraphAndMakesLineBreaksUniform() {
        // The expected text trims the leading space, drops the blank "\r\n\r\n" and trailing "\r",
        // and prefixes each paragraph with two ideographic spaces.
        assertEquals("\u3000\u3000春晓\n\u3000\u3000第一段。\n\u3000\u3000第二段。",
                TextUtil.format("春晓\n 第一段。\r\n\r\n第二段。\r"));
    }
}
