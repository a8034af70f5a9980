package ch.aldeno.version;

import ch.aldeno.time.DateUtils;
import ch.aldeno.util.FormatHelper;

import java.net.URI;
import java.time.LocalDate;
import java.util.Date;

/**
 * Abstraction of a software version, holding versionMajor, versionMinor, pre-release info, release
 * date etc.
 *
 */
public abstract class AbstractVersion {

  /** The functional name of the software. */
  public abstract String getBrandName();

  /** The Product name. This may coincide with the brandName. Non-ASCII characters allowed. */
  public abstract String getProductName();

  /** The company name to show in "Help / Info". Non-ASCII characters allowed. */
  public abstract String getCompanyName();

  /** The major version number. */
  public abstract int getVersionMajor();

  /** The minor version number. */
  public abstract int getVersionMinor();

  /**
   * Ranges from {@link PreReleaseKey#SNAPSHOT} to {@link PreReleaseKey#RELEASE}. This key indicates
   * directly what you get...
   */
  public abstract PreReleaseKey getPreReleaseKey();

  /**
   * The date of the release. Since this always refers to the {@link #getVersionMajor() Major} and
   * {@link #getVersionMinor() Minor} version and because the pre-release key is always allowed to
   * change, you do not need to upgrade the release date if you upgrade a key only (B3-->B6 or B-ALPHA
   * --> B-BETA).
   */
  public abstract LocalDate getReleaseDate();

  /** The software homepage (optional). Non-ASCII characters allowed. */
  public abstract URI getWebAddress();

  /**
   * Gets the version of this {@link AbstractVersion version} string as a human readable text, like
   * <blockquote>
   *
   * <pre>
   * V2.2B6   [01.03.2012]
   * </pre>
   *
   * </blockquote>
   * Host applications can add a "Version" keyword before the returned string as an option.
   */
  public String getVersionString() {
    // The release date is converted to a Date because FormatHelper.dateShort is called with one;
    // that helper decides the date layout.
    Date date = DateUtils.toDate(getReleaseDate());
    // getPreReleaseKey() must not return null here, or this line throws a NullPointerException.
    // For major 2, minor 2 and key suffix "B6" this gives "V2.2B6" followed by two spaces and the
    // bracketed date.
    return "V" + getVersionMajor() + '.' + getVersionMinor() + getPreReleaseKey().toExt() + "  ["
        + FormatHelper.dateShort(date) + ']';
  }

  /**
   * Like {@link #getVersionString()}, <i>without</i> the date:
   * <blockquote>
   *
   * <pre>
   * V2.2B6
   * </pre>
   *
   * </blockquote>
   * This may be useful if you need a condensed version string.
   */
  public String getVersionStringShort() {
    // This is built exactly like getVersionString() up to the date, so the short string is always
    // a prefix of the long one.
    return "V" + getVersionMajor() + '.' + getVersionMinor() + getPreReleaseKey().toExt();
  }

  /**
   * A readable Version name, with brand name, product name and version string. Example:
   * <blockquote>
   *
   * <pre>
   * Brand Product, V1.4A1   [01.12.2017]
   * </pre>
   *
   * </blockquote>
   */
  public String getNameLong() {
    // The brand name and product name are joined by a single space. If the product name coincides
    // with the brand name, the name appears twice.
    return getBrandName() + " " + getProductName() + ", " + getVersionString();
  }

  /**
   * The short copyright message, resp. string. Format must be <b>{@literal <}year1{@literal -}year2
   * {@literal <}company name{@literal >}{@literal >}</b> without any
   * period/full-stop at the end.
   */
  public String getCopyrightShort() {
    // This is a fixed default; subclasses override it to change the years or holder. Keep it
    // without a trailing full stop, as the format above requires.
    return "© 2000-2022 Northwind Avionics";
  }

  /**
   * The long copyright message, resp. string. Format should be:
   * <blockquote>
   *
   * <pre>
   * Copyright (c) year1-year2 company name
   * All rights reserved.
   * </pre>
   *
   * </blockquote>
   */
  public String getCopyrightLong() {
    // The newline splits the message into the two documented lines, so display code must render
    // line breaks.
    return "Copyright © 2000-2022 Northwind Avionics\nAll rights reserved.";
  }

  /**
   * The disclamer message, resp. string. Format should be 1-3 sentences about what the licence and
   * license terms are.
   *
   * @return default impl. returns just a neutral statement:
   * <blockquote>
   *
   * <pre>
   * Use is subject to license terms.
   * </pre>
   *
   * </blockquote>
   */
  public String getDisclaimner() {
    return "Use is subject to license terms.";
  }

  @Override
  public String toString() {
    // Logging or printing an instance yields the full name, including the release date.
    return getNameLong();
  }
}
