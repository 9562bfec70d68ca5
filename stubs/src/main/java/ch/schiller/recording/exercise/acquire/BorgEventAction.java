/*
 * On firing, takes the test time before the dialog opens, preselects the last rating or 13, and on
 * a choice stores it in the model and as a manual event at that time.
 */
package ch.schiller.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.recording.exercise.ExerciseBorgUpdater;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import javafx.scene.control.ChoiceDialog;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.BorgEventAction, written from its callers:
// asks for the patient's rating of perceived exertion (Borg scale 6 to 20) and keeps it as an event of the test.
public class BorgEventAction extends ActivityAction
{
    public static final String KEY = "BorgEventAction";
    private static final int MIN = 6;
    private static final int MAX = 20;

    private final ExerciseEcgAcquireModel model;
    private final IntSupplier testTime;

    public BorgEventAction(ExerciseEcgAcquireModel model, IntSupplier testTime)
    {
        super(KEY, I18N.translate(BorgEventAction.class, "BorgEventAction.Text"), null);
        this.model = model;
        this.testTime = testTime;
        setEventHandler(event -> askRating());
    }

    private void askRating()
    {
        final int time = testTime.getAsInt();
        final List<Integer> ratings = new ArrayList<>();
        for (int i = MIN; i <= MAX; i++)
        {
            ratings.add(i);
        }
        final ChoiceDialog<Integer> dialog = new ChoiceDialog<>(model.borgProperty().get() == null ? 13 : model.borgProperty().get(), ratings);
        dialog.setTitle(I18N.translate(BorgEventAction.class, "BorgEventAction.Dialog.Title"));
        dialog.setHeaderText(I18N.translate(BorgEventAction.class, "BorgEventAction.Dialog.Text"));
        dialog.getDialogPane().setId("BorgDialog");
        dialog.showAndWait().ifPresent(rating ->
        {
            model.borgProperty().set(rating);
            model.addEvent(new StringEvent(EEventType.MANUAL, time, ExerciseBorgUpdater.BORG_PREFIX + rating));
        });
    }
}
