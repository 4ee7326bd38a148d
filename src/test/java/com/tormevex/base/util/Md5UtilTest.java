package com.tormevex.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The digests the app signs its requests with: 32 lower-case hex digits of the UTF-8 text. */
public class Md5UtilTest {

  @Test
  public void digestsAreHexOfUtf8Text() {
    assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.MD5(""));
    assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.MD5("abc"));
    assertEquals("2e42c0a67706cce26f1f5966700000c6", Md5Util.MD5("萝卜"));
  }
}
