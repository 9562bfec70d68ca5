package ch.schiller.recording.exercise.acquire;

import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.recording.exercise.ui.EStepTimeType;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ProtocolInfoPane, written from its
// callers: the protocol of the test, which can be chosen among the selected ones before the start, with the phase, the
// stage and the stage time (elapsed or remaining).
public class ProtocolInfoPane extends VitalInfoPane
{
    private final ExerciseEcgDataController controller;
    private final ObjectProperty<EStepTimeType> stepTimeType = new SimpleObjectProperty<>(EStepTimeType.Elapsed);
    private final ObservableList<IExerciseProtocol> bikeProtocols = FXCollections.observableArrayList();
    private final ObservableList<IExerciseProtocol> treadmillProtocols = FXCollections.observableArrayList();
    private final ComboBox<IExerciseProtocol> protocolChooser = new ComboBox<>();

    public ProtocolInfoPane(ExerciseEcgDataController controller, boolean protocolSelectable)
    {
        this.controller = controller;
        final ExerciseEcgAcquireModel model = controller.getDataModel();
        protocolChooser.setId("ProtocolChooser");
        protocolChooser.valueProperty().bindBidirectional(model.protocolProperty());
        protocolChooser.disableProperty().bind(controller.runningProperty());
        protocolChooser.setVisible(protocolSelectable);
        protocolChooser.setManaged(protocolSelectable);
        addRow("ProtocolInfoPane.Protocol", Bindings.createStringBinding(() -> model.protocolProperty().get() == null ? "---"
            : model.protocolProperty().get().getName(), model.protocolProperty())).visibleProperty().bind(protocolChooser.visibleProperty().not());
        add(protocolChooser, 1, 0);
        addRow("ProtocolInfoPane.Phase", model.stepTypeNameStringBinding());
        addRow("ProtocolInfoPane.Stage", model.stepIndexNameStringBinding());
        addRow("ProtocolInfoPane.StageTime", Bindings.createStringBinding(() -> stepTimeType.get() == EStepTimeType.Remaining
            ? model.remainingStepDurationStringBinding().get() : model.stepDurationStringBinding().get(), stepTimeType,
            model.remainingStepDurationStringBinding(), model.stepDurationStringBinding()));
        addRow("ProtocolInfoPane.TestTime", model.phaseDurationStringBinding());
    }

    public ObjectProperty<EStepTimeType> stepTimeTypeProperty()
    {
        return stepTimeType;
    }

    public void setBikeProtocols(List<IExerciseProtocol> protocols)
    {
        bikeProtocols.setAll(protocols);
        updateChoice();
    }

    public void setTreadmillProtocols(List<IExerciseProtocol> protocols)
    {
        treadmillProtocols.setAll(protocols);
        updateChoice();
    }

    @Override
    public void onResume()
    {
        updateChoice();
    }

    private void updateChoice()
    {
        final boolean treadmill = controller.getDataModel().exerciseTypeProperty().get() == EExerciseType.Treadmill;
        final ObservableList<IExerciseProtocol> protocols = treadmill ? treadmillProtocols : bikeProtocols;
        protocols.removeIf(protocol -> protocol == null);
        final IExerciseProtocol current = controller.getDataModel().protocolProperty().get();
        protocolChooser.getItems().setAll(protocols);
        if (!controller.runningProperty().get() && (current == null || !protocols.contains(current)) && !protocols.isEmpty())
        {
            controller.setProtocol(protocols.get(0));
        }
        else if (current != null)
        {
            // new items clear the chooser's value, and with it the protocol of a running test
            controller.setProtocol(current);
        }
    }
}
