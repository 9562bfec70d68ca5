package ch.schiller.recording.exercise.acquire.protocols.setting;

import ch.schiller.ecg.dataprocessor.spi.device.ELoadValueType;
import ch.schiller.ecg.pdms.model.ESpeed;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.protocols.setting.ExerciseProtocolEditor,
// written from its callers: a table of the steps of one protocol, editable (duration in seconds and loads) when the
// protocol is one of the stored custom protocols.
public class ExerciseProtocolEditor extends GridPane
{
    private static final double KMH_PER_MPH = 1.609344;

    private final Duration maxExerciseDuration;
    private final BooleanProperty hasRamp = new SimpleBooleanProperty();
    private final ObjectProperty<ESpeed> speedUnit = new SimpleObjectProperty<>();
    private final ObjectProperty<CustomExerciseProtocolSetting> exerciseProtocolSetting = new SimpleObjectProperty<>();
    private final ReadOnlyObjectWrapper<Duration> workphaseDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyBooleanWrapper customProtocol = new ReadOnlyBooleanWrapper();
    private CustomExerciseProtocol protocol;

    public ExerciseProtocolEditor(Duration maxExerciseDuration)
    {
        this.maxExerciseDuration = maxExerciseDuration;
        getStyleClass().add("exercise-protocol-editor");
        speedUnit.addListener((obs, oldValue, newValue) -> rebuild());
        exerciseProtocolSetting.addListener((obs, oldValue, newValue) -> updateCustom());
    }

    public BooleanProperty hasRampProperty()
    {
        return hasRamp;
    }

    public ObjectProperty<ESpeed> speedUnitProperty()
    {
        return speedUnit;
    }

    public ObjectProperty<CustomExerciseProtocolSetting> exerciseProtocolSettingProperty()
    {
        return exerciseProtocolSetting;
    }

    /** The summed duration of the work steps of the protocol shown. */
    public ReadOnlyObjectProperty<Duration> workphaseDurationProperty()
    {
        return workphaseDuration.getReadOnlyProperty();
    }

    /** True while the protocol shown is a stored custom protocol, which alone may be edited. */
    public ReadOnlyBooleanProperty customProtocolProperty()
    {
        return customProtocol.getReadOnlyProperty();
    }

    /** Shows a copy of the given protocol; {@link #getProtocol()} returns the edited copy. */
    public void setProtocol(CustomExerciseProtocol protocol)
    {
        this.protocol = protocol == null ? null : protocol.copy();
        updateCustom();
        rebuild();
    }

    public CustomExerciseProtocol getProtocol()
    {
        return protocol;
    }

    private void updateCustom()
    {
        final CustomExerciseProtocolSetting setting = exerciseProtocolSetting.get();
        customProtocol.set(protocol != null && setting != null && setting.getProtocolByKey(protocol.getKey()).isPresent());
        rebuild();
    }

    private void rebuild()
    {
        getChildren().clear();
        if (protocol == null)
        {
            updateDuration();
            return;
        }
        int row = 0;
        for (CustomExerciseProtocolStep step : protocol.getStepList())
        {
            add(new Label(String.valueOf(row + 1)), 0, row);
            add(new Label(Objects.toString(step.getType(), "")), 1, row);
            final Spinner<Integer> duration = new Spinner<>(0, (int) maxExerciseDuration.getSeconds(), (int) step.getDuration().getSeconds(), 10);
            duration.setEditable(true);
            duration.setDisable(!customProtocol.get());
            duration.valueProperty().addListener((obs, oldValue, newValue) ->
            {
                step.setDuration(Duration.ofSeconds(newValue == null ? 0 : newValue));
                updateDuration();
            });
            add(duration, 2, row);
            int column = 3;
            for (Map.Entry<ELoadValueType, Double> load : step.getLoads().entrySet())
            {
                add(createLoadSpinner(step, load.getKey(), load.getValue()), column++, row);
            }
            row++;
        }
        updateDuration();
    }

    private Spinner<Double> createLoadSpinner(CustomExerciseProtocolStep step, ELoadValueType type, double value)
    {
        final boolean mph = type == ELoadValueType.SPEED && speedUnit.get() == ESpeed.mph;
        final double shown = mph ? value / KMH_PER_MPH : value;
        final Spinner<Double> spinner = new Spinner<>(0.0, 1000.0, shown, type == ELoadValueType.WATT ? 5.0 : 0.1);
        spinner.setEditable(true);
        spinner.setDisable(!customProtocol.get());
        spinner.valueProperty().addListener((obs, oldValue, newValue) ->
        {
            final double entered = newValue == null ? 0 : newValue;
            step.setLoad(type, mph ? entered * KMH_PER_MPH : entered);
        });
        return spinner;
    }

    private void updateDuration()
    {
        workphaseDuration.set(protocol == null ? Duration.ZERO
            : protocol.getStepList().stream().filter(CustomExerciseProtocolStep::isWork).map(CustomExerciseProtocolStep::getDuration)
                .reduce(Duration.ZERO, Duration::plus));
    }
}
