package ch.aldeno.xstream.converters;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

/**
 * Reads the XML of the reference's class into that very instance instead of a new one, so a loaded
 * bean keeps its identity and its listeners. The class's XStream annotations are registered too,
 * since the bean was saved with them.
 */
public class ReferenceConstructorConverter<T> extends ReflectionConverter {

    private final T reference;

    public ReferenceConstructorConverter(T reference, XStream xstream) {
        super(xstream.getMapper(), xstream.getReflectionProvider());
        this.reference = reference;
        xstream.processAnnotations(reference.getClass());
    }

    @Override
    public boolean canConvert(Class type) {
        return type == reference.getClass();
    }

    @Override
    protected Object instantiateNewInstance(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return reference;
    }
}
