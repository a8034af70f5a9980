/*
 * Sets up XStream instances for writing beans as XML and reading them back. Each call builds a
 * fresh XStream with type permissions. initXStream then fills it from the static CONVERTERS,
 * ALIASES and ANNOTATIONS registries, which init seeds once with the default converters and
 * aliases. Save methods marshal pretty-printed XML; xload returns a newly built object.
 * xLoadDirect instead puts a ReferenceConstructorConverter for the given bean ahead of the others
 * and discards fromXML's result. initLoad appends classes to ANNOTATIONS, and they stay in effect
 * for every XStream created later.
 */
package ch.aldeno.xstream;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.file.TextFileHelper;
import ch.aldeno.table.IId;
import ch.aldeno.util.fx.ListUtils;
import ch.aldeno.xstream.converters.CountryCodeConverter;
import ch.aldeno.xstream.converters.LocalDateConverter;
import ch.aldeno.xstream.converters.LocalDateTimeConverter;
import ch.aldeno.xstream.converters.ObservableListConverter;
import ch.aldeno.xstream.converters.ReferenceConstructorConverter;
import ch.aldeno.xstream.converters.UnitValueConverter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XStreamHelper {
    private static final Logger LOG = LoggerFactory.getLogger(XStreamHelper.class);

    /**
     * Set before the defaults are added, so the defaults enter the shared lists only once per
     * class load.
     */
    public static boolean initialized = false;

    /**
     * Shared, mutable registries read by every initXStream call; entries added by any code apply
     * to each XStream created afterwards.
     */
    public static final List<Class<?>> CONVERTERS = ListUtils.listSimple();
    public static final List<Class<?>> ANNOTATIONS = ListUtils.listSimple();
    public static final Map<String, Class<?>> ALIASES = new HashMap<String, Class<?>>();

    private static void init() {
        if (!initialized) {
            initialized = true;
            CONVERTERS.add(ObservableListConverter.class);
            CONVERTERS.add(UnitValueConverter.class);
            CONVERTERS.add(LocalDateConverter.class);
            CONVERTERS.add(LocalDateTimeConverter.class);
            CONVERTERS.add(CountryCodeConverter.class);

            // Both XML names map to the same list class, so data written under either name reads
            // back as that list type.
            ALIASES.put("observable-list", ListUtils.list().getClass());
            ALIASES.put("event-list", ListUtils.list().getClass());
        }
    }

    public static void initXStream(XStream xstream) {
        init();

        // Each converter class is built with the first constructor shape it has: (Mapper), then
        // (Mapper, ReflectionProvider), then a no-arg one used as SingleValueConverter, finally
        // the no-arg one used as Converter. A class that cannot be built is logged and skipped,
        // and the XStream is still returned without it.
        synchronized (CONVERTERS) {
            for (Class<?> clazz : CONVERTERS) {
                try {
                    Constructor<?> ctor = clazz.getDeclaredConstructor(Mapper.class);
                    Converter conv = (Converter) ctor.newInstance(xstream.getMapper());
                    xstream.registerConverter(conv);
                } catch (NoSuchMethodException e1) {
                    try {
                        Constructor<?> ctor = clazz.getDeclaredConstructor(Mapper.class, ReflectionProvider.class);
                        Converter conv = (Converter) ctor.newInstance(xstream.getMapper(), xstream.getReflectionProvider());
                        xstream.registerConverter(conv);
                    } catch (NoSuchMethodException e2) {
                        try {
                            Constructor<?> ctor = clazz.getDeclaredConstructor();
                            // A ClassCastException here means the class has a no-arg constructor
                            // but is not a SingleValueConverter, which sends it on to the plain
                            // Converter attempt below.
                            SingleValueConverter conv = (SingleValueConverter) ctor.newInstance();
                            xstream.registerConverter(conv);
                        } catch (ClassCastException | NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
                                | IllegalArgumentException | InvocationTargetException e3) {
                            try {
                                Constructor<?> ctor = clazz.getDeclaredConstructor();
                                Converter conv = (Converter) ctor.newInstance();
                                xstream.registerConverter(conv);
                            } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException
                                    | InvocationTargetException e4) {
                                LOG.error("Cannot initialize xstream", e4);
                            }
                        }
                    } catch (SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e2) {
                        LOG.error("Cannot initialize xstream", e2);
                    }
                } catch (SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e2) {
                    LOG.error("Cannot initialize xstream", e2);
                }
            }
        }

        for (Map.Entry<String, Class<?>> entry : ALIASES.entrySet()) {
            xstream.alias(entry.getKey(), entry.getValue());
        }

        synchronized (ANNOTATIONS) {
            for (Class<?> clazz : ANNOTATIONS) {
                // Annotation classes gathered by initLoad are applied to every XStream, including
                // those built for saving.
                xstream.processAnnotations(clazz);
            }
        }
    }

    /**
     * Empty {@link XStream}. It reads back only beans, items with an id, this library's own types
     * and the plain values that XStream allows by default (text, numbers, dates, files, enums,
     * collections), so a file cannot make it create any other class.
     * 
     * @return
     */
    public static XStream createXStream() {
        XStream xstream = new XStream(new PureJavaReflectionProvider(), new XppDriver());
        // The wildcard covers this library's package and all its subpackages; the two hierarchy
        // rules add implementations of IPropertySupport and IId from any package.
        xstream.allowTypesByWildcard(new String[] { "ch.aldeno.**" });
        xstream.allowTypeHierarchy(IPropertySupport.class);
        xstream.allowTypeHierarchy(IId.class);
        return xstream;
    }

    /**
     * Initialized xstream.
     * 
     * @return
     */
    public static XStream initSave() {
        final XStream xstream = createXStream();
        initXStream(xstream);

        // detect annotations of the saved classes automatically
        xstream.autodetectAnnotations(true);
        return xstream;
    }

    /**
     * Initialized xstream.
     * 
     * @return
     */
    public static XStream initLoad(Class<?>... classes) {
        for (Class<?> c : classes) {
            // Classes stay in the static list after this call and duplicates are skipped, e.g. two
            // loads passing Foo.class leave Foo listed once.
            if (!ANNOTATIONS.contains(c)) {
                ANNOTATIONS.add(c);
            }
        }

        final XStream xstream = createXStream();
        initXStream(xstream);

        return xstream;
    }

    /**
     * Save object to xml.
     * 
     * @param file
     * 
     * @param obj
     * @throws Exception
     */
    public static void xsave(final File file, final Object obj) throws Exception {
        final XStream xstream = XStreamHelper.initSave();
        // A new XStream is set up for each call; the writer is closed whether marshalling ends
        // normally or fails.
        try (PrintWriter w = TextFileHelper.createWriter(file)) {
            xstream.marshal(obj, new PrettyPrintWriter(w));
        }
    }

    /**
     * Save object to xml.
     * 
     * @param os
     * @param obj
     * @throws Exception
     */
    public static void xsave(final OutputStream os, final Object obj) throws Exception {
        final XStream xstream = XStreamHelper.initSave();
        try (PrintWriter w = TextFileHelper.createWriter(os)) {
            xstream.marshal(obj, new PrettyPrintWriter(w));
        }
    }

    /**
     * LOad xml to object.
     * 
     * @param <T>
     * @param clazz
     * @param file
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static <T> T xload(final Class<T> clazz, final File file, final Class<?>... classes) throws Exception {
        // The cast to T is unchecked, so an XML root of another type only shows up as
        // ClassCastException where the caller uses the result.
        final XStream xstream = XStreamHelper.initLoad(classes);
        try (BufferedReader r = TextFileHelper.createReader(file)) {
            return (T) xstream.fromXML(r);
        }
    }

    /**
     * LOad xml to object.
     * 
     * @param <T>
     * @param clazz
     * @param is
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static <T> T xload(final Class<T> clazz, final InputStream is, final Class<?>... classes) throws Exception {
        final XStream xstream = XStreamHelper.initLoad(classes);
        try (BufferedReader r = TextFileHelper.createReader(is)) {
            return (T) xstream.fromXML(r);
        }
    }

    /**
     * LOad xml-file data into the given reference bean.
     * 
     * @param file
     * @param reference
     */
    public static <T extends IPropertySupport> void xLoadDirect(final File file, final T reference) {
        final XStream xstream = createXStream();
        // Priority 100 is above the normal priority that the converters from initXStream get
        // through registerConverter, so this converter is tried first for any type it accepts.
        xstream.registerConverter(new ReferenceConstructorConverter(reference, xstream), 100);
        initXStream(xstream);
        try (BufferedReader r = TextFileHelper.createReader(file)) {
            // The returned object is ignored; the data reaches reference only through the
            // converter built around it.
            xstream.fromXML(r);
        } catch (Throwable e) {
            File backup = new File(file.getAbsolutePath() + ".bak");
            LOG.error("Cannot load {} from {}, contact support. File will be renamed to {}!", reference.getClass().getSimpleName(), file.getName(),
                    backup.getName(), e);
            file.renameTo(backup);
        }
    }

    /**
     * LOad xml data from the stream into the given reference bean.
     * 
     * @param is
     * @param reference
     * @throws Exception
     */
    public static <T extends IPropertySupport> void xLoadDirect(final InputStream is, final T reference) throws Exception {
        final XStream xstream = createXStream();
        xstream.registerConverter(new ReferenceConstructorConverter(reference, xstream), 100);
        initXStream(xstream);
        // Unlike the file variant, failures propagate to the caller and nothing is renamed.
        try (BufferedReader r = TextFileHelper.createReader(is)) {
            xstream.fromXML(r);
        }
    }

}
