package ch.schiller.recording;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

// Replacement for the missing library type ch.schiller.recording.LeadConfigSelector, written from its callers: the choice of
// the lead configuration to record; it cannot be changed while a recording runs, and the athlete interpretations need the
// standard 12 leads.
public class LeadConfigSelector extends ComboBox<ELeadConfiguration>
{
    private final BooleanProperty acquisitionInProgress = new SimpleBooleanProperty();
    private final ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithm = new SimpleObjectProperty<>();

    public LeadConfigSelector()
    {
        setId("LeadConfigSelector");
        setCellFactory(view -> new Cell());
        setButtonCell(new Cell());
        disableProperty().bind(acquisitionInProgress.or(interpretationAlgorithm.isNotNull()
            .and(interpretationAlgorithm.isNotEqualTo(EInterpretationAlgorithm.Normal))));
        interpretationAlgorithm.addListener((obs, oldValue, newValue) ->
        {
            if (newValue != null && newValue != EInterpretationAlgorithm.Normal && getItems().contains(ELeadConfiguration.Standard12))
            {
                setValue(ELeadConfiguration.Standard12);
            }
        });
    }

    public BooleanProperty acquisitionInProgressProperty()
    {
        return acquisitionInProgress;
    }

    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty()
    {
        return interpretationAlgorithm;
    }

    private static final class Cell extends ListCell<ELeadConfiguration>
    {
        @Override
        protected void updateItem(ELeadConfiguration item, boolean empty)
        {
            super.updateItem(item, empty);
            setText(empty || item == null ? null : EnumTranslator.translate(item));
        }
    }
}
