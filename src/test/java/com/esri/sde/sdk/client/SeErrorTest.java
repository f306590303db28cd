/*
 * Checks that SeError maps each public int code to a description from the SeMessages bundle, that
 * SeLocale falls back to the base texts for a locale it has no texts for, and that SeException and
 * SeError's write and read pair keep codes and messages. The three tests share only BUNDLE, which
 * is used as the source of the expected texts. Each test builds its own SeError or SeException, so
 * they can run in any order.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Error texts from the message bundle through SeLocale, and the errors an SeException
 * carries.
 */
class SeErrorTest
{
  /**
   * Keys are SeError constant names, plus DEFAULT for a code that has no text of its own.
   */
  static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.esri.sde.sdk.res.SeMessages");

  @Test
  void everyCodeHasItsOwnText() throws Exception
  {
    // The names of each code: some codes have two.
    Map<Integer, List<String>> names = new TreeMap<>();
    // Reflection takes every public static int of SeError except names ending in _TYPE; the
    // TreeMap keeps codes in numeric order, so failures come out in a stable order.
    for (Field field : SeError.class.getFields())
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class && !field.getName().endsWith("_TYPE"))
        names.computeIfAbsent(field.getInt(null), k -> new ArrayList<>()).add(field.getName());

    SeError error = new SeError();
    // A fresh SeError must describe success under its default code.
    assertEquals("Success.", error.getErrDesc());
    for (Map.Entry<Integer, List<String>> code : names.entrySet())
    {
      String text = error.getErrDesc(code.getKey());
      // A code without its own text shows up in one of two ways: as the DEFAULT text, or as the
      // "Exception occured" text that a missing key produces (see the locale test).
      assertNotEquals(BUNDLE.getString("DEFAULT"), text, code.getValue().toString());
      assertFalse(text.startsWith("Exception occured"), code.getValue().toString());
      List<String> own = new ArrayList<>();
      for (String name : code.getValue())
        if (BUNDLE.containsKey(name))
          own.add(BUNDLE.getString(name));
      // When the bundle has texts for one or both of a code's names, the returned text must be one
      // of them; a code whose names have no key passes on the two checks above alone.
      assertTrue(own.isEmpty() || own.contains(text), code.getValue() + ": " + text);
    }
    // No field defines 12345, so its description falls to DEFAULT.
    assertEquals(BUNDLE.getString("DEFAULT"), error.getErrDesc(12345));
  }

  @Test
  void localeFallsBackToTheBaseBundle()
  {
    SeLocale french = new SeLocale(Locale.FRANCE);
    assertEquals("fr", french.getLanguage());
    assertEquals("FR", french.getCountry());
    // The text comes out in English for FRANCE, so the lookup fell back to the base SeMessages
    // texts.
    assertEquals("Network failure.", new SeError(french, SeError.SE_NET_FAILURE, null).getErrDesc());
    // A key that no bundle holds does not throw; the lookup returns a text with this prefix
    // instead.
    assertTrue(french.lookupMessage("NO_SUCH_KEY").startsWith("Exception occured: "));
  }

  @Test
  void exceptionCarriesCodeAndMessage() throws Exception
  {
    SeException failure = new SeException("lost");
    // A SeException built from a message alone takes the general SE_FAILURE code.
    assertEquals(SeError.SE_FAILURE, failure.getSeError().getSdeError());
    assertEquals("lost", failure.getMessage());
    assertEquals("lost", failure.getSeError().getSdeErrMsg());
    // An I/O failure without a message.
    assertEquals("", new SeException(SeError.SE_NET_FAILURE, null).getSeError().getSdeErrMsg());

    // The layout a server reply carries: code, extended code, message, extended message.
    GrowableWriter out = new GrowableWriter(64);
    // The extended code and message are never set, so after the round trip they read back as 0 and
    // an empty string.
    new SeError(SeError.SE_TABLE_NOEXIST, "no table").write(out, 0);
    SeError read = new SeError();
    read.read(new ByteArrayReader(out.toByteArray()), 0);
    assertEquals(SeError.SE_TABLE_NOEXIST, read.getSdeError());
    assertEquals(0, read.getExtError());
    assertEquals("no table", read.getSdeErrMsg());
    assertEquals("", read.getExtErrMsg());
    // The description comes from the code that was read back, not from the message carried with
    // it.
    assertEquals(BUNDLE.getString("SE_TABLE_NOEXIST"), read.getErrDesc());
  }
}
