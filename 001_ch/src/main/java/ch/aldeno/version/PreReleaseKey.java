package ch.aldeno.version;

/**
 * The pre-release state of a version, ordered from {@link #SNAPSHOT} to {@link #RELEASE}: alphas
 * (A1 is the first alpha) come before betas (B6 is the sixth beta).
 */
public enum PreReleaseKey {

    SNAPSHOT,
    A1, A2, A3, A4, A5, A6, A7, A8, A9,
    B1, B2, B3, B4, B5, B6, B7, B8, B9,
    RELEASE;

    /**
     * The text after "V&lt;major&gt;.&lt;minor&gt;": "A1", "B6", and "" for {@link #RELEASE}.
     */
    public String toExt() {
        return this == RELEASE ? "" : name();
    }
}
