/*
 * Defines the exercise ECG event table header: a translated title, the shared header table layout
 * setting, and time, text1 and text2 columns.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.recording.analyze.EventHeaderNode;
import ch.schiller.semaft.recording.analyze.EventSettings;
import ch.schiller.ui.event.EEventTableColumnDefinition;

/**
 * An event table header for the exercise ECG mask.
 */
public final class ExerciseEcgEventHeaderNode extends EventHeaderNode {

    public ExerciseEcgEventHeaderNode() {
        super(I18N.translate(ExerciseEcgEventHeaderNode.class, "ExerciseEcgEventHeaderNode.Header.Text"),
                EventSettings.EVENT_HEADER_TABLE_LAYOUT,
                EEventTableColumnDefinition.Time,
                EEventTableColumnDefinition.Text1,
                EEventTableColumnDefinition.Text2);
    }
}
