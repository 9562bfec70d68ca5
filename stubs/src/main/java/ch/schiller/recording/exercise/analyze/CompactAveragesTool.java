package ch.schiller.recording.exercise.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.recording.exercise.ExerciseStepModel;

import javafx.beans.property.IntegerProperty;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ToggleButton;

// Replacement for the missing library type ch.schiller.recording.exercise.analyze.CompactAveragesTool, written from its
// callers: switches the average view between all stages and a compact choice of the first, the middle and the last stage.
public class CompactAveragesTool extends ToggleButton
{
    public CompactAveragesTool(IntegerProperty startIndex, FilteredList<ExerciseStepModel> stepModels)
    {
        setText(I18N.translate(CompactAveragesTool.class, "CompactAveragesTool.Text"));
        getStyleClass().add("sidebar-tool");
        setFocusTraversable(false);
        selectedProperty().addListener((obs, oldValue, newValue) ->
        {
            startIndex.set(0);
            if (newValue)
            {
                stepModels.setPredicate(step ->
                {
                    final int count = step.stepMapProperty().get() == null ? 0 : step.stepMapProperty().get().size();
                    final int index = step.stepIndexProperty().get();
                    return index == 0 || index == count - 1 || index == count / 2;
                });
            }
            else
            {
                stepModels.setPredicate(null);
            }
        });
    }
}
