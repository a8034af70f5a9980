/*
 * Holds TableItems that are each stored as their own XML file in one directory. Loading and saving
 * of the list and of single items are left to subclasses through four abstract methods. The class
 * derives each item's file name from its id and revision, and finds items by exact or loose id
 * match. Deleting an item moves its file into an obsolete subfolder and drops it from the list.
 * The directory is either given at construction, which loads at once, or set later through the
 * directory property, which fires a property change.
 */
package ch.aldeno.xstream.db;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.fx.property.ObjectPropertyImpl;
import ch.aldeno.table.ICanHide;
import ch.aldeno.table.ICanSave;
import ch.aldeno.table.TableItem;
import ch.aldeno.util.fx.ListUtils;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyListPropertyBase;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * base class switch saving/loading of lists in XML format
 */
public abstract class XmlListAbstract<ITEM extends TableItem> implements IPropertySupport, ICanSave
{
	/**
	 * Evaluated once when the class is initialized, so Fx.initializePlatform() has run before any
	 * instance builds its list.
	 */
	private static final boolean		dummy			= Fx.initializePlatform();

	private static final Logger			log				= LoggerFactory.getLogger(XmlListAbstract.class);

	private final transient ReadOnlyListPropertyBase<ITEM>	itemsProperty			= new ItemsPropertyImpl();

	private class ItemsPropertyImpl extends ReadOnlyListPropertyBase<ITEM>
	{
		@Override
		public String getName()
		{
			return PROP_ITEMS;
		}

		@Override
		public ObservableList<ITEM> get()
		{
			return items;
		}

		@Override
		public Object getBean()
		{
			return XmlListAbstract.this;
		}

		private final SimpleListProperty<ITEM>	tracking	= new SimpleListProperty<>();

		@Override
		public ReadOnlyBooleanProperty emptyProperty()
		{
			tracking.set(get());
			return tracking.emptyProperty();
		}

		@Override
		public ReadOnlyIntegerProperty sizeProperty()
		{
			tracking.set(get());
			return tracking.sizeProperty();
		}
	}

	/**
	 * Writable property: setDirectory goes through setWrapped, which stores the new directory and
	 * fires PROP_DIRECTORY with the old and new values.
	 */
	private final transient ObjectPropertyImpl<File>	directoryProperty		= new DirectoryPropertyImpl();

	private class DirectoryPropertyImpl extends ObjectPropertyImpl<File>
	{
		@Override
		public String getName()
		{
			return PROP_DIRECTORY;
		}

		@Override
		public File getWrapped()
		{
			return directory;
		}

		@Override
		public void setWrapped(File value)
		{
			File old = directory;
			directory = value;
			XmlListAbstract.this.fire(PROP_DIRECTORY, old, directory);
		}

		@Override
		public Object getBean()
		{
			return XmlListAbstract.this;
		}
	}

	private File						directory;

	private final ObservableList<ITEM>	items			= ListUtils.list();

	/**
	 * Each call builds a new FilteredList over items; hidden items (ICanHide with isHidden() true)
	 * are left out.
	 */
	public FilteredList<ITEM> visibleList()
	{
		return new FilteredList<ITEM>(items, i -> showItem(i));
	}

	private boolean showItem(ITEM i)
	{
		return !(i instanceof ICanHide) || !((ICanHide) i).isHidden();
	}

	/**
	 * call {@link #setDirectory(File)} later!
	 */
	protected XmlListAbstract()
	{
		// Nothing is loaded here; the directory must be set before loadList is called.
		this.directory = null;
	}

	/**
	 * constructor, the constructor loads the list of items immediately
	 * 
	 * @param directory
	 */
	protected XmlListAbstract(File directory)
	{
		this.directory = directory;
		try
		{
			// Dispatches to the subclass's loadList; any failure is logged and rethrown unchecked.
			loadList();
		}
		catch(Exception e)
		{
			log.error("Cannot load xml-files in directory {}", directory, e);
			throw new RuntimeException("Cannot decode xml-data, Contact support");
		}
	}

	/**
	 * Fallback for find and findSimilar; it returns null unless a subclass overrides it.
	 */
	public ITEM defaultItem()
	{
		return null;
	}

	/**
	 * A null id returns defaultItem() without scanning; otherwise the first item with an equal id
	 * wins.
	 */
	public ITEM find(String id)
	{
		if(id == null)
		{
			return defaultItem();
		}
		synchronized(items)
		{
			for(ITEM i : items)
			{
				if(id.equals(i.getId()))
				{
					return i;
				}
			}
		}
		return defaultItem();
	}

	public ITEM findSimilar(String id)
	{
		if(id == null)
		{
			return defaultItem();
		}
		synchronized(items)
		{
			// An exact match wins over a partial match of an earlier item.
			for(ITEM i : items)
			{
				if(id.equals(i.getId()))
				{
					return i;
				}
			}
			// Loose pass in list order, with both ids trimmed and lowercased: an item matches if
			// its id contains the search text or the search text starts with its id. Example:
			// 'apple' matches an item 'Green Apple', and 'red-2' matches an item 'Red'.
			for(ITEM i : items)
			{
				String search = id.toLowerCase().trim();
				String item = i.getId().toLowerCase().trim();
				if(id.equals(i.getId()))
				{
					return i;
				}
				if(item.contains(search))
				{
					return i;
				}
				if(search.startsWith(item))
				{
					return i;
				}
			}
		}
		return defaultItem();
	}

	/**
	 * Snapshot of the ids in the current list order; later list changes do not update it.
	 */
	public ObservableList<String> asStringList()
	{
		ObservableList<String> list = ListUtils.list();
		for(ITEM s : this.getItems())
		{
			list.add(s.getId());
		}
		return list;
	}

	/**
	 * Replaces spaces and slashes with underscores, so 'My item/2' becomes 'My_item_2'; other
	 * characters are kept.
	 */
	protected static String convertName(String name)
	{
		return name.replaceAll(" ", "_").replaceAll("/", "_");
	}

	/**
	 * Items without IRevision, and items at revision 1, map to '<name>.xml'; any other revision n
	 * maps to '<name>-n.xml'. For example, 'Pump A' at revision 3 becomes 'Pump_A-3.xml'.
	 */
	public File xmlChildFile(ITEM item)
	{
		String name = convertName(item.getId());
		if(item instanceof IRevision)
		{
			IRevision rev = (IRevision) item;
			if(rev.getRevision() == 1)
			{
				return new File(directory, name + ".xml");
			}
			else
			{
				return new File(directory, name + "-" + rev.getRevision() + ".xml");
			}
		}
		else
		{
			return new File(directory, name + ".xml");
		}
	}

	@Override
	public void save() throws Exception
	{
		saveList();
	}

	// _______________________ ABSTRACT

	public abstract void saveList() throws Exception;

	public abstract void loadList() throws Exception;

	public abstract File saveItem(ITEM item) throws Exception;

	public abstract ITEM loadItem(File file) throws Exception;

	public void deleteItem(ITEM item) throws Exception
	{
		File f = xmlChildFile(item);
		if(f.exists())
		{
			// Unsaved changes are written first, so the file moved aside holds the item's latest
			// state.
			if(item.isDirty())
			{
				saveItem(item);
			}
			File obsolete = new File(getDirectory(), "obsolete");
			obsolete.mkdirs();
			// REPLACE_EXISTING lets a later deletion overwrite an earlier file of the same name in
			// obsolete.
			Files.move(f.toPath(), new File(obsolete, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		synchronized(items)
		{
			// The item leaves the list even when it had no file on disk.
			if(items.contains(item))
			{
				items.remove(item);
			}
		}
	}

	// ______________________________________ GENERATED

// ALL### BEGIN GENERATED CODE FOR XmlListAbstract

	public File getDirectory()
	{
		return this.directoryProperty.get();
	}

	public void setDirectory(java.io.File value)
	{
		this.directoryProperty.set(value);
	}

	public ObjectPropertyImpl<File> directoryProperty()
	{
		return directoryProperty;
	}

	public static final String		PROP_DIRECTORY		= "directory";

	public static final String		PROP_ITEMS			= "items";

	/**
	 * Set only by createPropertyChangeSupport; until that runs, getPropertyChangeSupport returns
	 * null.
	 */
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

	public ObservableList<ITEM> getItems()
	{
		return this.itemsProperty.get();
	}

	public ReadOnlyListPropertyBase<ITEM> itemsProperty()
	{
		return itemsProperty;
	}
// ALL### END GENERATED CODE FOR XmlListAbstract
}
