package ch.schiller.recording.spiro.ui;

import java.time.Period;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

// Replacement for the missing library type ch.schiller.recording.spiro.ui.TestCriteriaPane, written from its callers.
// The acceptability criteria of the running FVC trial: start of test, forced expiration time (s) and end-of-test volume (l), each marked as met or not.
public class TestCriteriaPane extends GridPane
{
    private final ObjectProperty<Period> age = new SimpleObjectProperty<>(this, "age");
    private final BooleanProperty startOfTestOk = new SimpleBooleanProperty(this, "startOfTestOk");
    private final DoubleProperty forcedExpirationTime = new SimpleDoubleProperty(this, "forcedExpirationTime");
    private final BooleanProperty forcedExpirationTimeOk = new SimpleBooleanProperty(this, "forcedExpirationTimeOk");
    private final DoubleProperty endOfTestVolume = new SimpleDoubleProperty(this, "endOfTestVolume");
    private final BooleanProperty endOfTestVolumeOk = new SimpleBooleanProperty(this, "endOfTestVolumeOk");

    public TestCriteriaPane()
    {
        getStyleClass().add("test-criteria-pane");
        addRow(0, new Label("Start of test"), mark(startOfTestOk));
        Label fet = new Label();
        fet.textProperty().bind(Bindings.format("%.1f s", forcedExpirationTime));
        addRow(1, new Label("Forced expiration time"), fet, mark(forcedExpirationTimeOk));
        Label eot = new Label();
        eot.textProperty().bind(Bindings.format("%.3f l", endOfTestVolume));
        addRow(2, new Label("End of test volume"), eot, mark(endOfTestVolumeOk));
    }

    public ObjectProperty<Period> ageProperty()
    {
        return age;
    }

    public BooleanProperty startOfTestOkProperty()
    {
        return startOfTestOk;
    }

    public DoubleProperty forcedExpirationTimeProperty()
    {
        return forcedExpirationTime;
    }

    public BooleanProperty forcedExpirationTimeOkProperty()
    {
        return forcedExpirationTimeOk;
    }

    public DoubleProperty endOfTestVolumeProperty()
    {
        return endOfTestVolume;
    }

    public BooleanProperty endOfTestVolumeOkProperty()
    {
        return endOfTestVolumeOk;
    }

    private static Label mark(ObservableBooleanValue ok)
    {
        Label label = new Label();
        label.textProperty().bind(Bindings.when(ok).then("OK").otherwise("--"));
        return label;
    }
}
