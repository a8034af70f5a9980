/*
 * A single save operation that BaseTable fulfils through saveTable.
 */
package ch.aldeno.table;

public interface ICanSave {

    public void save() throws Exception;
}
