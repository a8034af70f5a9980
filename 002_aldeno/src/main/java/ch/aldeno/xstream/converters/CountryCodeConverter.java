/*
 * Stores a CountryCode as a single XStream text value. canConvert accepts exactly the CountryCode
 * class, toString writes the alpha-2 code, and fromString looks that code back up with
 * CountryCode.getByCode.
 */
package ch.aldeno.xstream.converters;

import com.neovisionaries.i18n.CountryCode;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * A {@link CountryCode} as its alpha-2 code, "CH".
 */
public class CountryCodeConverter extends AbstractSingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        return CountryCode.class.equals(type);
    }

    @Override
    public String toString(Object obj) {
        return ((CountryCode) obj).getAlpha2();
    }

    @Override
    public Object fromString(String str) {
        return CountryCode.getByCode(str);
    }
}
