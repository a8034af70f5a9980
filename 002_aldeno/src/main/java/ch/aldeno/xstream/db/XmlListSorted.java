/*
 * Stores each item as its own XML file in one directory and keeps the in-memory list sorted by an
 * optional comparator. Constructing with only a directory uses AlphanumComparator. Loading reads
 * every .xml file, logs any file whose name does not start with the converted id, and sorts the
 * result at once. Saving writes each item that is dirty or has no file yet. An item added by
 * saveItem triggers a re-sort posted to the JavaFX application thread, and a null comparator
 * leaves the list unsorted.
 */
package ch.aldeno.xstream.db;

import ch.aldeno.file.TextFileHelper;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.table.TableItem;
import ch.aldeno.util.AlphanumComparator;
import ch.aldeno.xstream.XStreamHelper;

import com.thoughtworks.xstream.XStream;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.util.Comparator;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.collections.FXCollections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * base class switch saving/loading of lists in XML format
 */
public abstract class XmlListSorted<ITEM extends TableItem> extends XmlListAbstract<ITEM>
{
	/**
	 * Evaluated once when the class is initialized, so Fx.initializePlatform() has run before any
	 * instance builds its list.
	 */
	private static final boolean		dummy			= Fx.initializePlatform();

	private static final Logger			log				= LoggerFactory.getLogger(XmlListSorted.class);

	// ALL### PROPERTY READONLY Comparator<ITEM>

	private final transient ReadOnlyObjectPropertyBase<Comparator<ITEM>>	comparatorProperty		= new ComparatorPropertyImpl();

	private class ComparatorPropertyImpl extends ReadOnlyObjectPropertyBase<Comparator<ITEM>>
	{
		@Override
		public String getName()
		{
			return PROP_COMPARATOR;
		}

		@Override
		public Comparator<ITEM> get()
		{
			return comparator;
		}

		@Override
		public Object getBean()
		{
			return XmlListSorted.this;
		}

	}

	// ALL### FIELD final Comparator<ITEM> comparator

	private final Comparator<ITEM>		comparator;

	/**
	 * call {@link #setDirectory(File)} later!
	 */
	protected XmlListSorted()
	{
		this.comparator = null;
	}

	/**
	 * constructor, does not load the list
	 */
	protected XmlListSorted(Comparator<ITEM> comparator)
	{
		// Neither the directory nor the items are set here; setDirectory and loadList must follow.
		this.comparator = comparator;
	}

	/**
	 * constructor, the constructor loads the list of items immediately
	 * 
	 * @param directory
	 *            the directory to load the list from
	 */
	protected XmlListSorted(File directory)
	{
		this(directory, new AlphanumComparator());
	}

	/**
	 * constructor, the constructor loads the list of items immediately
	 * 
	 * @param directory
	 *            the directory to load the list from
	 */
	protected XmlListSorted(File directory, Comparator<ITEM> comparator)
	{
		super(directory);
		// Assigned before the loadList call below, so that load sorts with it.
		this.comparator = comparator;
		try
		{
			this.loadList();
		}
		catch(Exception e)
		{
			log.error("Cannot load xml-files in directory {}", directory, e);
			throw new RuntimeException("Cannot decode xml-data, Contact support");
		}
	}

	protected void sortList()
	{
		if(comparator != null)
		{
			// The sort is posted to the JavaFX application thread, so it runs after saveItem
			// returns and a new item first sits at the end of the list.
			Platform.runLater(() -> {
				synchronized(getItems())
				{
					FXCollections.sort(this.getItems(), comparator);
				}
			});
		}
	}

	@Override
	public void saveList() throws Exception
	{
		// Only items that are dirty or have no file are actually written, as saveItem decides.
		synchronized(this.getItems())
		{
			for(ITEM i : this.getItems())
			{
				saveItem(i);
			}
		}
	}

	@Override
	public void loadList() throws Exception
	{
		synchronized(this.getItems())
		{
			this.getItems().clear();
			final File[] files = this.getDirectory().listFiles((f) -> { return f.getName().endsWith(".xml"); });
			if(files != null)
			{
				for(final File file : files)
				{
					final ITEM i = this.loadItem(file);

					// Check only: convertName('Pump A') must prefix the file name, as in
					// 'Pump_A-2.xml'; a mismatch is logged but the item is still added.
					if(!file.getName().startsWith(convertName(i.getId())))
					{
						log.error("File '{}' has wrong id: '{}'", file, i.getId());
					}
					this.getItems().add(i);
				}
			}
			log.info("Loading of directory '{}' completed ({} files)", this.getDirectory(), files == null ? 0 : files.length);
			if(comparator != null)
			{
				// Sorted directly on the calling thread, unlike the deferred sort in sortList.
				FXCollections.sort(this.getItems(), comparator);
			}
		}
	}

	@Override
	public File saveItem(ITEM item) throws Exception
	{
		final File file = this.xmlChildFile(item);
		if(item.isDirty() || !file.exists())
		{
			XStreamHelper.xsave(file, item);
			synchronized(this.getItems())
			{
				// Only a newly added item triggers a re-sort; items already in the list keep their
				// position even if their id changed.
				if(!this.getItems().contains(item))
				{
					this.getItems().add(item);
					sortList();
				}
			}
			item.setDirty(false);
		}
		return file;
	}

	@Override
	public ITEM loadItem(File file) throws Exception
	{
		final XStream xstream = XStreamHelper.initLoad();
		final ITEM i;
		try(BufferedReader r = TextFileHelper.createReader(file))
		{
			i = (ITEM) xstream.fromXML(r);
		}
		// Freshly read items count as unchanged, so a following save skips them.
		i.setDirty(false);
		return i;
	}

	// ______________________________________ GENERATED

// ALL### BEGIN GENERATED CODE FOR XmlListSorted

	public Comparator<ITEM> getComparator()
	{
		return this.comparatorProperty.get();
	}

	public ReadOnlyObjectPropertyBase<Comparator<ITEM>> comparatorProperty()
	{
		return comparatorProperty;
	}

	public static final String		PROP_COMPARATOR		= "comparator";

	private transient volatile PropertyChangeSupport	propertyChangeSupport;

	@Override
	public PropertyChangeSupport getPropertyChangeSupport()
	{
		return this.propertyChangeSupport;
	}

	@Override
	public void createPropertyChangeSupport()
	{
		this.propertyChangeSupport = new PropertyChangeSupport(this);
	}
// ALL### END GENERATED CODE FOR XmlListSorted
}
