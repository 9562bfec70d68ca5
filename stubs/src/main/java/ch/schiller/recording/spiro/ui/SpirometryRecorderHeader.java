package ch.schiller.recording.spiro.ui;

import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryStandard;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.recording.spiro.ui.SpirometryRecorderHeader, written from its
// callers. The header of the spirometry recorders: patient, the test step (pre or post), the normals and the standard.
public class SpirometryRecorderHeader extends HBox implements ILifecycleComponent
{
    private final ISpirometryModel model;
    private final ObjectProperty<ESpirometryStepType> stepType = new SimpleObjectProperty<>(this, "stepType");
    private final ObjectProperty<ESpirometryStandard> measurementStandard = new SimpleObjectProperty<>(this, "measurementStandard");
    private final ObjectProperty<ESpirometryNormals> normals = new SimpleObjectProperty<>(this, "normals");
    private final BooleanProperty postMode = new SimpleBooleanProperty(this, "postMode");
    private final Label patient = new Label();

    public SpirometryRecorderHeader(ISpirometryModel model)
    {
        this.model = model;
        getStyleClass().add("spirometry-recorder-header");
        Label step = new Label();
        step.textProperty().bind(Bindings.createStringBinding(() -> (postMode.get() ? "Post " : "Pre ")
                + (stepType.get() == null ? "" : stepType.get().name()), stepType, postMode));
        Label norm = new Label();
        norm.textProperty().bind(Bindings.createStringBinding(
                () -> (normals.get() == null ? "" : normals.get().name()) + " / "
                        + (measurementStandard.get() == null ? "" : measurementStandard.get().name()), normals, measurementStandard));
        getChildren().addAll(patient, step, norm);
    }

    @Override
    public void onResume()
    {
        patient.textProperty().bind(Bindings.concat(model.lastnameProperty(), " ", model.firstnameProperty(), " (",
                                                    model.patientIdProperty(), ")"));
    }

    @Override
    public void onPause()
    {
        patient.textProperty().unbind();
    }

    public ObjectProperty<ESpirometryStepType> stepTypeProperty()
    {
        return stepType;
    }

    public ObjectProperty<ESpirometryStandard> measurementStandardProperty()
    {
        return measurementStandard;
    }

    public ObjectProperty<ESpirometryNormals> normalsProperty()
    {
        return normals;
    }

    public BooleanProperty postModeProperty()
    {
        return postMode;
    }
}
