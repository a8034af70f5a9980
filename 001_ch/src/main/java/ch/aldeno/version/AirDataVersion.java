package ch.aldeno.version;

import lombok.SneakyThrows;

import java.net.URI;
import java.time.LocalDate;

/**
 * Version with the brand & company name declared as constants. In the concrete application only the
 * productName plus the version numbers plus the release date has to be put in.
 *
 */
public abstract class AirDataVersion extends SimpleVersion {

  /**
   * Creates a new {@link AirDataVersion} instance.
   *
   * @param productName {@link AbstractVersion#getProductName()}
   * @param versionMajor {@link AbstractVersion#getVersionMajor()}
   * @param versionMinor {@link AbstractVersion#getVersionMinor()}
   * @param releaseDate {@link AbstractVersion#getReleaseDate()}
   */
  public AirDataVersion(String productName, int versionMajor, int versionMinor, LocalDate releaseDate) {
    super(productName, versionMajor, versionMinor, releaseDate);
  }

  /**
   * Creates a new {@link AirDataVersion} instance.
   *
   * @param productName {@link AbstractVersion#getProductName()}
   * @param versionMajor {@link AbstractVersion#getVersionMajor()}
   * @param versionMinor {@link AbstractVersion#getVersionMinor()}
   * @param preReleaseKey {@link AbstractVersion#getPreReleaseKey()}
   * @param releaseDate {@link AbstractVersion#getReleaseDate()}
   */
  public AirDataVersion(String productName, int versionMajor, int versionMinor, PreReleaseKey preReleaseKey,
      LocalDate releaseDate) {
    super(productName, versionMajor, versionMinor, preReleaseKey, releaseDate);
  }

  /**
   * Company and brand are fixed for all subclasses, which supply only the product name, version
   * numbers, key and date.
   */
  @Override
  public String getCompanyName() {
    return "Northwind Avionics";
  }

  @Override
  public String getBrandName() {
    return "Northwind Flight Suite";
  }

  @SneakyThrows
  @Override
  public URI getWebAddress() {
    // A new URI instance is created on every call.
    return new URI("http://www.vendor.example");
  }

}
