package ch.schiller.recording.ui.acquire;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;

// Replacement for the missing library type ch.schiller.recording.ui.acquire.RecorderHookupView, written from its callers:
// the view shown while the electrodes are put on: the online ECG of all leads, with the electrode coding named below.
public class RecorderHookupView extends AbstractOnlineView
{
    private final Label codingLabel = new Label();

    public RecorderHookupView(ViewType viewType, Navigator navigator, IRecorderHeader header)
    {
        super(navigator, viewType, null, header, true, true);
        layoutProperty().set(EViewLayout._2x6);
    }

    @Override
    protected void initialize()
    {
        codingLabel.setId("ElectrodeCodingLabel");
        codingLabel.textProperty().bind(Bindings.createStringBinding(
            () -> codingSchemaProperty().get() == null ? "" : EnumTranslator.translate(codingSchemaProperty().get()), codingSchemaProperty()));
        bottomNodeProperty().set(codingLabel);
    }
}
