package ch.aldeno.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void versionTexts() {
        AbstractVersion beta = new AirDataVersion("Planner", 2, 2, PreReleaseKey.B6, LocalDate.of(2012, 3, 1)) {
        };
        // The long form is "V", major.minor and the pre-release key, then two spaces and the date
        // as day.month.year in brackets; the short form leaves out the date.
        assertEquals("V2.2B6  [01.03.2012]", beta.getVersionString());
        assertEquals("V2.2B6", beta.getVersionStringShort());
        assertEquals("Northwind Flight Suite Planner, V2.2B6  [01.03.2012]", beta.getNameLong());
        assertEquals(beta.getNameLong(), beta.toString());
        assertEquals("© 2000-2022 Northwind Avionics", beta.getCopyrightShort());
        assertTrue(beta.getCopyrightLong().endsWith("\nAll rights reserved."));
        assertEquals("Use is subject to license terms.", beta.getDisclaimner());
        assertEquals("http://www.vendor.example", beta.getWebAddress().toString());

        AbstractVersion release = new AirDataVersion("Planner", 1, 4, LocalDate.of(2017, 12, 1)) {
        };
        assertEquals("V1.4", release.getVersionStringShort());
        // The constructor without a key gives RELEASE, which adds nothing after the version.
        assertEquals(PreReleaseKey.RELEASE, release.getPreReleaseKey());
        // SNAPSHOT sorts before A1.
        assertTrue(PreReleaseKey.SNAPSHOT.compareTo(PreReleaseKey.A1) < 0);
        assertEquals("A1", PreReleaseKey.A1.toExt());
    }
}
