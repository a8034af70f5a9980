/*
 * Abstract TableItem subtype that adds no members of its own.
 */
package ch.aldeno.xstream.db;

import ch.aldeno.table.TableItem;

public abstract class XmlItem extends TableItem
{}
