package ch.schiller.recording.ui.acquire;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;

// Replacement for the missing library type ch.schiller.recording.ui.acquire.IRecorderHeader, written from its callers: the
// header shown above the online ECG of a recorder. Headers without blood pressure, lead configuration or interpretation
// choice keep the defaults, which belong to nothing else.
public interface IRecorderHeader extends ILifecycleComponent
{
    Node getNode();

    default ObjectProperty<NIBPEvent> nibpEventProperty()
    {
        return new SimpleObjectProperty<>();
    }

    default ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty()
    {
        return new SimpleObjectProperty<>();
    }

    default ObjectProperty<ELeadConfiguration> leadConfigurationProperty()
    {
        return new SimpleObjectProperty<>();
    }
}
