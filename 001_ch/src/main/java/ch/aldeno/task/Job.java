package ch.aldeno.task;

import ch.aldeno.beans.IPropertySupport;
import ch.aldeno.fx.property.Fx;
import ch.aldeno.fx.property.ObjectPropertyImpl;

import java.beans.PropertyChangeSupport;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javafx.beans.property.ReadOnlyBooleanPropertyBase;
import javafx.beans.property.ReadOnlyIntegerPropertyBase;
import javafx.beans.property.ReadOnlyStringPropertyBase;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
abstract
class Job<T>
extends Task<T>
implements IPropertySupport
{
  private static final Logger log = LoggerFactory.getLogger(Job.class);

  /**
   * Evaluated once when the class loads, so Fx.initializePlatform runs before any job is
   * constructed; the field itself is never read.
   */
  private static final boolean dummy = Fx.initializePlatform();

  private final transient ObjectPropertyImpl<Runnable>        onStopProperty    = new OnStopPropertyImpl();
  private final transient ObjectPropertyImpl<Runnable>        onStartProperty    = new OnStartPropertyImpl();

  private final        transient ReadOnlyStringPropertyBase   nameProperty       = new NamePropertyImpl();
  private final        transient ReadOnlyBooleanPropertyBase  showInGUIProperty  = new ShowInGUIPropertyImpl();
  private final        transient ReadOnlyIntegerPropertyBase  priorityProperty    = new PriorityPropertyImpl();

  /**
   * Name, priority and showInGUI are final and set only here, so their read-only properties never
   * change and never notify listeners. Priority defaults to 5 and showInGUI to true.
   */
  public Job(String name)
  {
    this.name = name;
    // Goes through the public override, so every title set here is also logged.
    updateTitle(name);
    priority    = Thread.NORM_PRIORITY;
    showInGUI   = true;
  }

  public Job(String name, boolean showInGUI)
  {
    this.name = name;
    updateTitle(name);
    priority    = Thread.NORM_PRIORITY;
    this.showInGUI = showInGUI;
  }

  public Job(String name, boolean showInGUI, int priority)
  {
    this.name = name;
    updateTitle(name);
    this.priority    = priority;
    this.showInGUI   = showInGUI;
  }

  public abstract T call() throws Exception;

  protected
  void onStarted()
  {
    // Runs the callback at most once and then clears the field directly, so no PROP_ON_START
    // change is fired for the reset.
    if (onStart != null)
    {
      onStart.run();
      onStart = null;
    }
  }

  protected
  void onStopped()
  {
    // Same once-only rule as onStarted: whichever of succeeded, failed or cancelled comes first
    // runs onStop, and the cleared field keeps the others from running it again.
    if (onStop != null)
    {
      onStop.run();
      onStop = null;
    }
  }

  @Override
  protected
  void failed()
  {
    // onStop runs before the superclass hook, after the final message is set.
    updateMessage("Task " + getName() + " failed: " + getException());
    onStopped();
    super.failed();
  }

  @Override
  protected
  void cancelled()
  {
    updateMessage("Task " + getName() + " cancelled");
    onStopped();
    super.cancelled();
  }


  @Override
  protected
  void succeeded()
  {
    updateMessage("Task " + getName() + " succeeded");
    onStopped();
    super.succeeded();
  }

  @Override
  protected void running()
  {
    // The title is reset to the name on every start, overwriting any title set since construction.
    updateTitle(name);
    updateMessage("Task " + getName() + " started");
    onStarted();
    super.running();
  }

  @Override
  public void updateTitle(String name)
  {
    log.info(name);
    super.updateTitle(name);
  }

  @Override public void updateMessage(String message)
  {
    log.info(message);
    super.updateMessage(message);
  }

  /**
   * Same as updateMessage but bypasses the log, for messages too frequent to log.
   */
  public void updateMessageNoLogging(String message)
  {
    super.updateMessage(message);
  }

  /**
   * Overridden only to make progress reporting public.
   */
  @Override public void updateProgress(double workDone, double max)
  {
    super.updateProgress(workDone, max);
  }

  @Override public void updateProgress(long workDone, long max)
  {
    super.updateProgress(workDone, max);
  }

  /**
   * Blocks until call finishes. Cancellation, interruption and failure are logged, never rethrown,
   * and the result is discarded.
   */
  public void waitForTermination()
  {
    try
    {
      get();
    }
    catch (CancellationException e)
    {
      log.info("Task already cancelled {}", e.getMessage());
    }
    catch (InterruptedException | ExecutionException e)
    {
      log.error("Task interrupted", e);
    }
  }

  @Override public String toString()
  {
    return "Job: " + name;
  }

  // -- Bean Property --------------------------------------------------------

  private transient volatile PropertyChangeSupport propertyChangeSupport;

  public static final String PROP_PRIORITY = "priority";

  private final int priority;

  /**
   * Returns the priority of this task
   */
  public int getPriority() { return priorityProperty.get(); }

  /**
   * Property for the priority of this task; it is used as the thread priority
   * when a new worker thread is created for it.
   */
  public ReadOnlyIntegerPropertyBase priorityProperty() {
    return priorityProperty;
  }

  public static final String PROP_SHOW_IN_G_U_I = "showInGUI";

  private final boolean showInGUI;

  /**
   * Getter for the visibility of this job on the main GUI
   */
  public boolean isShowInGUI() { return showInGUIProperty.get(); }

  /**
   * Property for the visibility of this job on the main GUI
   */
  public ReadOnlyBooleanPropertyBase showInGUIProperty() { return showInGUIProperty; }

  public static final String PROP_NAME = "name";

  private final String name;

  /**
   * Returns the user friendly name of the task
   */
  public String getName() { return nameProperty.get(); }

  /**
   * Property for the name of a task, may be shown in GUI
   */
  public ReadOnlyStringPropertyBase nameProperty() { return nameProperty; }

  /**
   * Null until createPropertyChangeSupport has been called.
   */
  public PropertyChangeSupport getPropertyChangeSupport() { return propertyChangeSupport; }

  /**
   * Each call replaces the support object, dropping every listener added to the previous one.
   */
  public void createPropertyChangeSupport()
  {
    this.propertyChangeSupport = new PropertyChangeSupport(this);
  }

  public static final String PROP_ON_START = "onStart";

  private Runnable onStart;

  /**
   * Returns the onStart callback of this job.
   * @return the callback, or null if none is set
   * @see #onStartProperty
   */
  public Runnable getOnStart() { return onStartProperty.get(); }

  public void setOnStart(Runnable value) { onStartProperty.set(value); }

  /**
   * This event will be called once when the job changes to a running state.
   */
  public ObjectPropertyImpl<Runnable> onStartProperty() { return onStartProperty; }

  public static final String PROP_ON_STOP = "onStop";

  private Runnable onStop;

  /**
   * Returns the onStop callback of this job.
   * @return the callback, or null if none is set
   * @see #onStopProperty
   */
  public Runnable getOnStop()
  {
    return onStopProperty.get();
  }

  /**
 * Sets the onStop callback of this job.
 * The callback is called once when the job has succeeded, failed or was cancelled.
 * @param value function to be set
 * @see #onStopProperty
 */
public void setOnStop(Runnable value) { onStopProperty.set(value); }

  /**
   * This event will be called when the job finished all processing, either
   * because of cancellation, failure or finished its task.
   */
  public ObjectPropertyImpl<Runnable> onStopProperty() { return onStopProperty; }

  /**
   * The following read-only properties return the final fields, so get() is constant for the life
   * of the job.
   */
  private class PriorityPropertyImpl extends ReadOnlyIntegerPropertyBase
  {
    @Override public String getName() { return PROP_PRIORITY; }

    @Override public int get() { return priority; }

    @Override public Object getBean() { return Job.this; }
  }

  private class NamePropertyImpl extends ReadOnlyStringPropertyBase
  {
    @Override public String getName() { return PROP_NAME; }

    @Override public String get() { return name; }

    @Override public Object getBean() { return Job.this; }
  }

  private class ShowInGUIPropertyImpl extends ReadOnlyBooleanPropertyBase
  {
    @Override public String getName() { return PROP_SHOW_IN_G_U_I; }

    @Override public boolean get() { return showInGUI; }

    @Override public Object getBean() { return Job.this; }
  }

  private class OnStartPropertyImpl extends ObjectPropertyImpl<Runnable>
  {
    @Override public String getName() { return PROP_ON_START; }

    @Override public Runnable getWrapped() { return onStart; }

    /**
     * Fires the change with the previous and the new callback; the value is stored before firing,
     * so listeners see the new state.
     */
    @Override public void setWrapped(Runnable value)
    {
      final Runnable old = onStart;
      onStart = value;
      Job.this.fire(PROP_ON_START, old, onStart);
    }

    @Override public Object getBean() { return Job.this; }
  }

  private class OnStopPropertyImpl extends ObjectPropertyImpl<Runnable>
  {
    @Override public String getName() { return PROP_ON_STOP; }

    @Override public Runnable getWrapped() { return onStop; }

    @Override public void setWrapped(Runnable value)
    {
      final Runnable old = onStop;
      onStop = value;
      Job.this.fire(PROP_ON_STOP, old, onStop);
    }

    @Override public Object getBean() { return Job.this; }
  }
}
