/*
 * Holds the command list built for the external recorder as an observable property, so listeners
 * see each new list; reset clears it to null.
 */
package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class ExternalRecorderModel implements WorkflowDataModel {

  private final ObjectProperty<List<String>> commands;

  public ExternalRecorderModel() {
    commands = new SimpleObjectProperty<>();
  }

  public ObjectProperty<List<String>> commandsProperty() {
    return commands;
  }

  public void reset() {
    commands.set(null);
  }
}
