/*
 * Keeps the IId items of one XML file in an observable list. The constructor reads the file
 * through XStreamHelper when it exists, optionally sorting the items, and saveList writes the
 * whole list back to that same file. Lookups and saves lock on the items list itself, so other
 * code that changes the list from another thread has to lock on it too. The read-only JavaFX
 * properties read the final fields directly, and visibleList gives a cached filtered view without
 * hidden items. Subclasses supply the fallback item that a failed lookup returns.
 */
package ch.aldeno.xstream.db;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.table.ICanHide;
import ch.aldeno.table.ICanSave;
import ch.aldeno.table.IId;
import ch.aldeno.util.AlphanumComparator;
import ch.aldeno.util.fx.ListUtils;
import ch.aldeno.xstream.XStreamHelper;

import java.beans.PropertyChangeSupport;
import java.io.File;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanPropertyBase;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyListPropertyBase;
import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * base class switch saving/loading of lists in XML format
 */
public abstract class IdList<ITEM extends IId> implements IPropertySupport, ICanSave
{
	/**
	 * Evaluated once when the class is initialized, so Fx.initializePlatform() has run before any
	 * instance creates its lists and properties.
	 */
	private static final boolean		dummy							= Fx.initializePlatform();

	private static final Logger			log								= LoggerFactory.getLogger(IdList.class);

	/**
	 * Read-only list property over items; since items is final, every read returns the same list
	 * instance.
	 */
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
			return IdList.this;
		}

		/**
		 * emptyProperty and sizeProperty both use this one list property, pointed at the current
		 * items list, so repeated calls return the same property objects.
		 */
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

	private final transient ReadOnlyObjectPropertyBase<File>	fileProperty			= new FilePropertyImpl();

	private class FilePropertyImpl extends ReadOnlyObjectPropertyBase<File>
	{
		@Override
		public String getName()
		{
			return PROP_FILE;
		}

		@Override
		public File get()
		{
			return file;
		}

		@Override
		public Object getBean()
		{
			return IdList.this;
		}
	}
	
	
	private final transient ReadOnlyBooleanPropertyBase	sortOnLoadProperty	= new SortOnLoadPropertyImpl();

	private class SortOnLoadPropertyImpl extends ReadOnlyBooleanPropertyBase
	{
		@Override
		public String getName()
		{
			return PROP_SORT_ON_LOAD;
		}

		@Override
		public boolean get()
		{
			return sortOnLoad;
		}

		@Override
		public Object getBean()
		{
			return IdList.this;
		}
	}

	
	
	
	
	private final boolean			sortOnLoad;
	
	private final File						file;

	private final ObservableList<ITEM>	items				= ListUtils.list();

	/**
	 * Built on the first call to visibleList and reused afterwards, so every caller shares one
	 * filtered view.
	 */
	private transient FilteredList<ITEM> visibleList;

	public FilteredList<ITEM> visibleList()
	{
		if(visibleList == null)
		{
			// The FilteredList applies this predicate to each element whenever the source list
			// changes.
			visibleList = new FilteredList<ITEM>(items, i -> showItem(i));
		}
		return visibleList;
	}

	private boolean showItem(ITEM i)
	{
		// Items that do not implement ICanHide are always shown; the others are shown only while
		// isHidden() is false.
		return !(i instanceof ICanHide) || !((ICanHide) i).isHidden();
	}

	/**
	 * the constructor loads the list of items immediately if the file exists
	 * 
	 * @param file
	 */
	protected IdList(File file)
	{
		this(file,true);
	}

	/**
	 * the constructor loads the list of items immediately if the file exists
	 * 
	 * @param file
	 */
	protected IdList(File file, boolean sortOnLoad)
	{
		// Both fields are assigned before loadList runs, because loading reads file and
		// sortOnLoad.
		this.sortOnLoad = sortOnLoad;
		this.file = file;
		try
		{
			// A null or absent file is not an error; the list simply starts empty.
			if(file != null && file.exists())
			{
				loadList();
			}
		}
		catch(Exception e)
		{
			log.error("Cannot load xml-files in file {}", file, e);
			// Any load failure is logged with its cause and turned into an unchecked exception, so
			// construction fails instead of returning a half-filled list.
			throw new RuntimeException("Cannot decode xml-data, Contact support");
		}
	}

	public abstract ITEM defaultItem();

	/**
	 * Linear search by id under the items lock: returns the first item whose id equals the
	 * argument, otherwise the subclass's defaultItem().
	 */
	public ITEM find(String id)
	{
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

	public void saveList() throws Exception
	{
		synchronized(items)
		{
			// Writes the whole list to the file in one call; holding the items lock stops code
			// that also locks on items from changing the list mid-write.
			XStreamHelper.xsave(file, items);
		}
	}

	@Override
	public void save() throws Exception
	{
		saveList();
	}
	
	/**
	 * Lombok rethrows any checked exception from saveList without a throws clause, so callers get
	 * the failure unchecked.
	 */
	@SneakyThrows
	public void saveListQuiet()
	{
		saveList();
	}

	protected void loadList() throws Exception
	{
		// Existing items are cleared first, so a reload replaces the list rather than appending to
		// it.
		items.clear();
		ObservableList<ITEM> l = XStreamHelper.xload(ObservableList.class, file);
		if(sortOnLoad)
		{
			// The freshly read list is sorted before addAll, so items receives its elements
			// already in alphanumeric order.
			FXCollections.sort(l, new AlphanumComparator());
		}
		items.addAll(l);
	}

	// ______________________________________ GENERATED

	
	
// ALL### BEGIN GENERATED CODE FOR IdList

	public boolean isSortOnLoad()
	{
		return sortOnLoadProperty.get();
	}

	public ReadOnlyBooleanPropertyBase sortOnLoadProperty()
	{
		return sortOnLoadProperty;
	}




	public static final String PROP_SORT_ON_LOAD = "sortOnLoad";

	public static final String PROP_FILE = "file";

	public static final String PROP_ITEMS = "items";


	/**
	 * Set only by createPropertyChangeSupport; until that runs, getPropertyChangeSupport returns
	 * null.
	 */
	private transient volatile PropertyChangeSupport propertyChangeSupport;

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




	
	public File getFile()
	{
		return this.fileProperty.get();
	}

	public ReadOnlyObjectPropertyBase<File> fileProperty()
	{
		return fileProperty;
	}

	public ObservableList<ITEM> getItems()
	{
		return this.itemsProperty.get();
	}

	public ReadOnlyListPropertyBase<ITEM> itemsProperty()
	{
		return itemsProperty;
	}
// ALL### END GENERATED CODE FOR IdList
	
}
