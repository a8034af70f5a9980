/*
 * Lists the image files in one directory as ImageId entries, all built with the same size, and
 * looks them up by id. Only jpeg, jpg, png, gif and bmp files count, matched case-insensitively.
 * The list is filled by refresh, which find calls on its own while the list is empty, so the
 * directory is scanned lazily on the first lookup. Location and size are fixed at construction and
 * exposed as read-only JavaFX properties. getUnknown supplies a fallback entry for a file named
 * Unknown.jpg in the same directory.
 */
package ch.aldeno.xstream.db;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.link.IChoice;
import ch.aldeno.util.fx.ListUtils;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FilenameFilter;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerPropertyBase;
import javafx.beans.property.ReadOnlyListPropertyBase;
import javafx.beans.property.ReadOnlyObjectPropertyBase;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * manage icon collections in a directory
 */

public class ImageList implements IChoice<ImageId>, IPropertySupport
{
	/**
	 * Evaluated once when the class is initialized, so Fx.initializePlatform() has run before any
	 * instance builds its list.
	 */
	private static final boolean									dummy							= Fx.initializePlatform();

	private static final Logger										log								= LoggerFactory.getLogger(ImageList.class);

	private final transient ReadOnlyListPropertyBase<ImageId>		listProperty					= new ListPropertyImpl();

	private class ListPropertyImpl extends ReadOnlyListPropertyBase<ImageId>
	{
		@Override
		public String getName()
		{
			return PROP_LIST;
		}

		@Override
		public ObservableList<ImageId> get()
		{
			return list;
		}

		@Override
		public Object getBean()
		{
			return ImageList.this;
		}

		private final SimpleListProperty<ImageId>	tracking	= new SimpleListProperty<>();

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
	 * Reads the final size field, so its value never changes after construction.
	 */
	private final transient ReadOnlyIntegerPropertyBase				sizeProperty					= new SizePropertyImpl();

	private class SizePropertyImpl extends ReadOnlyIntegerPropertyBase
	{
		@Override
		public String getName()
		{
			return PROP_SIZE;
		}

		@Override
		public int get()
		{
			return size;
		}

		@Override
		public Object getBean()
		{
			return ImageList.this;
		}
	}

	private final transient ReadOnlyObjectPropertyBase<File>		locationProperty				= new LocationPropertyImpl();

	private class LocationPropertyImpl extends ReadOnlyObjectPropertyBase<File>
	{
		@Override
		public String getName()
		{
			return PROP_LOCATION;
		}

		@Override
		public File get()
		{
			return location;
		}

		@Override
		public Object getBean()
		{
			return ImageList.this;
		}
	}

	private final File												location;

	/**
	 * Passed to every ImageId that refresh creates; getUnknown does not use it.
	 */
	private final int												size;

	private final ObservableList<ImageId>							list								= ListUtils.list();

	public ImageList(File location, int size)
	{
		this.location = location;
		this.size = size;
	}

	public void refresh()
	{
		// The filter lowercases the name first, so 'Photo.JPG' matches '.jpg'.
		File[] files = location.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				name = name.toLowerCase();
				return name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp");
			}
		});
		// Cleared only after the listing is taken, then refilled completely; entries from an
		// earlier scan are not reused.
		list.clear();
		// listFiles returns null when location is not a readable directory, and the list then
		// stays empty.
		if(files != null)
		{
			for(File f : files)
			{
				list.add(new ImageId(f, size));
			}
		}
	}

	/**
	 * Returns the matching ImageId as an Image, or null when no entry's id equals name.
	 */
	public Image find(String name)
	{
		synchronized(list)
		{
			if(list.isEmpty())
			{
				// An empty list triggers a rescan; if the directory holds no images, every call
				// scans it again.
				refresh();
			}
			for(ImageId img : list)
			{
				if(img.getId().equals(name))
				{
					return img;
				}
			}
		}
		return null;
	}

	@Override
	public ImageId getUnknown()
	{
		// Builds a new ImageId on every call with the one-argument constructor, without checking
		// that the file exists.
		return new ImageId(new File(location, "Unknown.jpg"));
	}

	// _____________________ GENERATED --------------------

	public static final String		PROP_SIZE							= "size";

	public static final String		PROP_LIST							= "list";

	public static final String		PROP_LOCATION						= "location";

	
//ALL### BEGIN GENERATED CODE FOR ImageList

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

	
	public File getLocation()
	{
		return this.locationProperty.get();
	}

	public ReadOnlyObjectPropertyBase<File> locationProperty()
	{
		return locationProperty;
	}

	
	public int getSize()
	{
		return this.sizeProperty.get();
	}

	public ReadOnlyIntegerPropertyBase sizeProperty()
	{
		return sizeProperty;
	}

	public ObservableList<ImageId> getList()
	{
		return this.listProperty.get();
	}

	public ReadOnlyListPropertyBase<ImageId> listProperty()
	{
		return listProperty;
	}

//ALL### END GENERATED CODE FOR ImageList
}
