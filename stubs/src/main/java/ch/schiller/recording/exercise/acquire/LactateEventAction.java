package ch.schiller.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Locale;
import java.util.function.IntSupplier;

import javafx.scene.control.TextInputDialog;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.LactateEventAction, written from its
// callers: asks for a blood lactate value (mmol/l) taken during the test and keeps it as an event.
public class LactateEventAction extends ActivityAction implements ILifecycleComponent
{
    public static final String KEY = "LactateEventAction";
    /** The text of a lactate event starts with this, followed by the value in mmol/l. */
    public static final String LACTATE_PREFIX = "Lactate ";

    private final ExerciseEcgAcquireModel model;
    private final IntSupplier testTime;

    public LactateEventAction(ExerciseEcgAcquireModel model, IntSupplier testTime)
    {
        super(KEY, I18N.translate(LactateEventAction.class, "LactateEventAction.Text"), null);
        this.model = model;
        this.testTime = testTime;
        setEventHandler(event -> askValue());
    }

    /** The lactate value (mmol/l) of an event text, null when the text is no lactate event. */
    public static Double parse(String text)
    {
        if (text == null || !text.startsWith(LACTATE_PREFIX))
        {
            return null;
        }
        try
        {
            return Double.parseDouble(text.substring(LACTATE_PREFIX.length()).trim().split(" ")[0].replace(',', '.'));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /** The text of a lactate event. */
    public static String format(double value)
    {
        return LACTATE_PREFIX + String.format(Locale.ROOT, "%.1f", value) + " mmol/l";
    }

    private void askValue()
    {
        final int time = testTime.getAsInt();
        final TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(I18N.translate(LactateEventAction.class, "LactateEventAction.Dialog.Title"));
        dialog.setHeaderText(I18N.translate(LactateEventAction.class, "LactateEventAction.Dialog.Text"));
        dialog.getDialogPane().setId("LactateDialog");
        dialog.showAndWait().map(text -> parse(LACTATE_PREFIX + text)).filter(value -> value >= 0).ifPresent(value ->
        {
            model.lactateProperty().set(value);
            model.addEvent(new StringEvent(EEventType.MANUAL, time, format(value)));
        });
    }
}
