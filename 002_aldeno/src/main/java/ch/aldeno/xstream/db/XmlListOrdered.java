/*
 * Stores each item as its own XML file and keeps the list order in order.xml, a list of file names
 * in the same directory. Saving writes the items through saveItem and then rewrites order.xml.
 * Loading reads order.xml and loads the named files in that order. When order.xml is missing, it
 * loads every .xml file in directory-listing order instead. Deleting an item also removes its file
 * name from order.xml.
 */
package ch.aldeno.xstream.db;

import ch.aldeno.file.TextFileHelper;
import ch.aldeno.table.TableItem;
import ch.aldeno.xstream.XStreamHelper;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlListOrdered<ITEM extends TableItem> extends XmlListAbstract<ITEM>
{

	private static final Logger	log	= LoggerFactory.getLogger(XmlListOrdered.class);

	protected XmlListOrdered()
	{}

	protected XmlListOrdered(File directory)
	{
		super(directory);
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

	private File orderFile()
	{
		return new File(this.getDirectory(), "order.xml");
	}

	@Override
	public void saveList() throws Exception
	{
		// File names are collected in list order while saving, so order.xml matches the items as
		// they stood under the lock.
		final List<String> ordering = new ArrayList<>();
		synchronized(this.getItems())
		{
			for(ITEM i : this.getItems())
			{
				File f = saveItem(i);
				ordering.add(f.getName());
			}
		}
		// Written after the item files, so every name in it was just returned by saveItem.
		XStreamHelper.xsave(orderFile(), ordering);
	}

	@Override
	public void loadList() throws Exception
	{
		File xml = orderFile();

		if(xml.exists() && xml.isFile())
		{
			// Each listed name is resolved inside the directory; a listed file that fails to load
			// aborts the whole load with its exception.
			final List<String> ordering = XStreamHelper.xload(ObservableList.class, xml);
			synchronized(this.getItems())
			{
				this.getItems().clear();
				for(final String fileName : ordering)
				{
					final ITEM i = this.loadItem(new File(this.getDirectory(), fileName));
					this.getItems().add(i);
				}
				log.info("Loading of directory '{}' completed ({} files)", this.getDirectory(), ordering.size());

			}
		}
		else
		{
			log.error(xml.getName() + " is missing. Trying to load files unordered");
			synchronized(this.getItems())
			{
				this.getItems().clear();
				// Only names ending in '.xml' are loaded, and listFiles guarantees no particular
				// order.
				final File[] files = this.getDirectory().listFiles((f) -> { return f.getName().endsWith(".xml"); });
				if(files != null)
				{
					for(final File file : files)
					{
						final ITEM i = this.loadItem(file);
						this.getItems().add(i);
					}
				}
				log.info("Loading of directory '{}' completed ({} files)", this.getDirectory(), files == null ? 0 : files.length);
			}
		}
	}

	/**
	 * Also drops the moved file from order.xml, so the folder opens again; the other items are not
	 * saved.
	 */
	@Override
	public void deleteItem(ITEM item) throws Exception
	{
		super.deleteItem(item);
		File xml = orderFile();
		if(xml.isFile())
		{
			final List<String> ordering = XStreamHelper.xload(ObservableList.class, xml);
			// The name comes from xmlChildFile, the same derivation saveList used when it recorded
			// the name.
			ordering.remove(this.xmlChildFile(item).getName());
			XStreamHelper.xsave(xml, ordering);
		}
	}

	@Override
	public File saveItem(ITEM item) throws Exception
	{
		final File file = this.xmlChildFile(item);
		// A clean item whose file already exists is not rewritten, but its file name is still
		// returned for order.xml.
		if(item.isDirty() || !file.exists())
		{
			XStreamHelper.xsave(file, item);
			synchronized(this.getItems())
			{
				if(!this.getItems().contains(item))
				{
					this.getItems().add(item);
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
}
