package ch.aldeno.xstream.converters;

import ch.aldeno.util.fx.ListUtils;

import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.mapper.Mapper;

import javafx.collections.ObservableList;

/**
 * Writes JavaFX observable lists as XStream collections and reads them back as
 * {@link ListUtils#list()}.
 */
public class ObservableListConverter extends CollectionConverter {

    public ObservableListConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public boolean canConvert(Class type) {
        return type != null && ObservableList.class.isAssignableFrom(type);
    }

    @Override
    protected Object createCollection(Class type) {
        return ListUtils.list();
    }
}
