/*
 * Holds the external analyzer's command list, with the executable first and its arguments after
 * it; reset returns the list to null, the same state as a new model.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * 
 * Data container for the {@link ExternalAnalyzerActivity}
 */
public final class ExternalAnalyzerModel implements WorkflowDataModel {

    private final ObjectProperty<List<String>> commands = new SimpleObjectProperty<>();

    public ExternalAnalyzerModel() {

    }

    public ObjectProperty<List<String>> commandsProperty() {
        return commands;
    }

    @Override
    public void reset() {
        commands.set(null);
    }
}
