/*
 * Keeps the product name, major and minor numbers, pre-release key and release date given at
 * construction in final fields and returns them from the overriding getters, so a subclass only
 * has to supply the brand, company and web address.
 */
package ch.aldeno.version;

import java.time.LocalDate;

/**
 * A version given by its product name, numbers, pre-release key and release date. Brand, company
 * and web address are left to subclasses.
 */
public abstract class SimpleVersion extends AbstractVersion {

    private final String productName;

    private final int versionMajor;

    private final int versionMinor;

    private final PreReleaseKey preReleaseKey;

    private final LocalDate releaseDate;

    /**
     * A {@link PreReleaseKey#RELEASE release} version.
     */
    public SimpleVersion(String productName, int versionMajor, int versionMinor, LocalDate releaseDate) {
        // Passes PreReleaseKey.RELEASE to the full constructor, so toExt of the stored key gives
        // an empty extension.
        this(productName, versionMajor, versionMinor, PreReleaseKey.RELEASE, releaseDate);
    }

    /**
     * No argument is checked: a null name, key or date, or a negative number, is stored as given
     * and returned unchanged by the getters.
     */
    public SimpleVersion(String productName, int versionMajor, int versionMinor, PreReleaseKey preReleaseKey,
            LocalDate releaseDate) {
        this.productName = productName;
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.preReleaseKey = preReleaseKey;
        this.releaseDate = releaseDate;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public int getVersionMajor() {
        return versionMajor;
    }

    @Override
    public int getVersionMinor() {
        return versionMinor;
    }

    @Override
    public PreReleaseKey getPreReleaseKey() {
        return preReleaseKey;
    }

    @Override
    public LocalDate getReleaseDate() {
        return releaseDate;
    }
}
