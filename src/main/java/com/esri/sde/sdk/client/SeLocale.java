package com.esri.sde.sdk.client;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A language used by an SeConnection, along with country and variant, if any, the
 * language may be divided into.
 */
public class
SeLocale
{
  private Locale locale;
  private ResourceBundle bundle;

  /**
   * A null language falls back to the default locale. The message bundle is loaded for the
   * resulting locale, so a missing bundle fails construction rather than a later lookup.
   */
  SeLocale(Locale language)
       throws MissingResourceException
  {
    if (language == null)
    {
      // -------------------
      // language not defined
      this.locale = Locale.getDefault();
      if (SeException.b != 0)
      {
        this.locale = language;
      }
    }
    else
    {
      this.locale = language;
    }
    // ------------------------------------
    // would throw MissingResourceException
    this.bundle = ResourceBundle.getBundle("com.esri.sde.sdk.res.SeMessages",
                                           this.locale);
  }

  /**
   * Obtain the country code for this SeLocale.
   * @return the country code of the underlying locale.
   */
  public String getCountry()
  {
    return locale.getCountry();
  }
  /**
   * @return Language name for this SeLocale.
   * Language code is the lowercase two-letter language code as
   * defined in ISO 639
   */
  public String getLanguage()
  {
    return locale.getLanguage();
  }
  /**
   * @return Variant name for this SeLocale.
   */
  public String getVariant()
  {
    return locale.getVariant();
  }

  // ---------------------
  // non-public definition
  // ---------------------

  String
  lookupMessage(String textname)
  {
    try
    {
      // Never throws: with no bundle the result is empty, and a missing key or any other failure
      // comes back as text starting with "Exception occured: ".
      if (this.bundle == null)
        return "";
      return this.bundle.getString(textname);
    }
    catch (Exception exc)
    {
      return "Exception occured: " + exc.getMessage();
    }
  }
}
