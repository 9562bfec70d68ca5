package ch.schiller.recording.exercise.acquire;

import ch.schiller.recording.ui.acquire.IRecorderHeader;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ExerciseInterpretationRecorderHeader,
// written from its callers: the header of the interpretation written during recovery: phase, its time, heart rate and
// blood pressure.
public class ExerciseInterpretationRecorderHeader extends HBox implements IRecorderHeader
{
    public ExerciseInterpretationRecorderHeader(ExerciseEcgDataController controller)
    {
        super(16);
        final ExerciseEcgAcquireModel model = controller.getDataModel();
        getStyleClass().add("exercise-interpretation-header");
        final Label phase = new Label();
        phase.textProperty().bind(model.stepTypeNameStringBinding());
        final Label phaseTime = new Label();
        phaseTime.textProperty().bind(model.phaseDurationStringBinding());
        final Label heartRate = new Label();
        heartRate.textProperty().bind(Bindings.createStringBinding(() -> VitalInfoPane.text(model.heartRateProperty().get()) + " 1/min",
            model.heartRateProperty()));
        final Label bloodPressure = new Label();
        bloodPressure.textProperty().bind(Bindings.createStringBinding(() -> model.systolicProperty().get() == null ? "---/--- mmHg"
            : model.systolicProperty().get() + "/" + model.diastolicProperty().get() + " mmHg", model.systolicProperty(),
            model.diastolicProperty()));
        getChildren().addAll(phase, phaseTime, heartRate, bloodPressure);
    }

    @Override
    public Node getNode()
    {
        return this;
    }
}
