package ch.schiller.recording.ui.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.services.datamanager.DataDevices;

import java.time.Duration;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

// Replacement for the missing library type ch.schiller.recording.ui.acquire.BloodPressureLabel, written from its callers:
// the last blood pressure. Values measured by a device arrive with the online data; a click opens a dialog to enter
// them by hand. Either way the measurement becomes the NIBP event, stamped with the recording time (duration).
public class BloodPressureLabel extends Label implements DataDevices.IDataListener
{
    private final ObjectProperty<NIBPEvent> nibpEvent = new SimpleObjectProperty<>();
    private final ObjectProperty<Object> duration = new SimpleObjectProperty<>();
    private Dialog<ButtonType> dialog;

    public BloodPressureLabel()
    {
        getStyleClass().add("blood-pressure-label");
        setText("---/---");
        nibpEvent.addListener((obs, oldValue, newValue) -> setText(newValue == null ? "---/---"
            : newValue.getSystolic() + "/" + newValue.getDiastolic()));
        addEventHandler(MouseEvent.MOUSE_CLICKED, event ->
        {
            if (!isDisabled())
            {
                showDialog();
            }
        });
    }

    public ObjectProperty<NIBPEvent> nibpEventProperty()
    {
        return nibpEvent;
    }

    /** The time into the recording (ms as a number, or a Duration) a measurement is stamped with. */
    public ObjectProperty<Object> durationProperty()
    {
        return duration;
    }

    /** Closes the entry dialog if it is open. */
    public void hideDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.setResult(ButtonType.CANCEL);
            dialog.close();
        }
    }

    @Override
    public void dataReceived(DataDeviceProfile.DataSourceMetaData source, String name, IImmutableSampleList2D data)
    {
        final int sys = data.getMetaData().indexOf(ENumericSignal.NIBP_SYS);
        final int dia = data.getMetaData().indexOf(ENumericSignal.NIBP_DIA);
        if (sys < 0 || dia < 0)
        {
            return;
        }
        for (int i = data.getSampleCount() - 1; i >= 0; i--)
        {
            final int systolic = data.getValue(sys, i);
            final int diastolic = data.getValue(dia, i);
            if (systolic != ISampleList.INVALID_VALUE && diastolic != ISampleList.INVALID_VALUE)
            {
                Platform.runLater(() -> nibpEvent.set(new NIBPEvent(EEventType.DEVICE_NIBP, timestamp(), systolic, diastolic)));
                return;
            }
        }
    }

    private void showDialog()
    {
        final Spinner<Integer> systolic = new Spinner<>(40, 300, nibpEvent.get() == null ? 120 : nibpEvent.get().getSystolic());
        final Spinner<Integer> diastolic = new Spinner<>(20, 200, nibpEvent.get() == null ? 80 : nibpEvent.get().getDiastolic());
        systolic.setEditable(true);
        diastolic.setEditable(true);
        final GridPane grid = new GridPane();
        grid.setHgap(8);
        grid.setVgap(8);
        grid.addRow(0, new Label(I18N.translate(BloodPressureLabel.class, "BloodPressureLabel.Systolic")), systolic);
        grid.addRow(1, new Label(I18N.translate(BloodPressureLabel.class, "BloodPressureLabel.Diastolic")), diastolic);
        dialog = new Dialog<>();
        dialog.setTitle(I18N.translate(BloodPressureLabel.class, "BloodPressureLabel.Dialog.Title"));
        dialog.getDialogPane().setId("BloodPressureDialog");
        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.showAndWait().filter(button -> button.getButtonData() == ButtonBar.ButtonData.OK_DONE)
            .ifPresent(button -> nibpEvent.set(new NIBPEvent(EEventType.MANUAL_NIBP, timestamp(), systolic.getValue(), diastolic.getValue())));
        dialog = null;
    }

    private int timestamp()
    {
        final Object value = duration.get();
        if (value instanceof Duration)
        {
            return (int) ((Duration) value).toMillis();
        }
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
