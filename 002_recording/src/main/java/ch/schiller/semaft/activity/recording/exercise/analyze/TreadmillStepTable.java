/*
 * Supplies the columns of the exercise step table used for treadmill tests and passes its table
 * setting straight to ExerciseStepTable. The parent asks createColumnDefinitions for the available
 * columns. Most columns are shared enum constants. Speed, ST amplitude and ST slope are built for
 * each table instance, from this table's speed unit, J-point and lead properties.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.recording.exercise.analyze.steptable.EStepTableColumnDefinition;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTable;
import ch.schiller.recording.exercise.analyze.steptable.STAmplitudeColumnDefinition;
import ch.schiller.recording.exercise.analyze.steptable.STSlopeColumnDefinition;
import ch.schiller.recording.exercise.analyze.steptable.TreadmillSpeedColumnDefinition;
import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TreadmillStepTable extends ExerciseStepTable {

    public TreadmillStepTable(XMLSettingsProperty<TableConfig> tableSetting) {
        super(tableSetting);
    }

    @Override
    protected Set<IColumnDefinition> createColumnDefinitions() {
        // The columns are collected in a HashSet, so the set keeps no order of these entries, and
        // a definition equal to another would be kept only once.
        return new HashSet<>(Arrays.asList(
                EStepTableColumnDefinition.step,
                EStepTableColumnDefinition.phaseTime,
                new TreadmillSpeedColumnDefinition(speedUnitProperty()),
                EStepTableColumnDefinition.elevation,
                EStepTableColumnDefinition.load,
                EStepTableColumnDefinition.mets,
                EStepTableColumnDefinition.heartRate,
                EStepTableColumnDefinition.bloodPressure,
                new STAmplitudeColumnDefinition(jPointProperty(), leadProperty()),
                new STSlopeColumnDefinition(jPointProperty(), leadProperty()),
                EStepTableColumnDefinition.borg,
                EStepTableColumnDefinition.pain,
                EStepTableColumnDefinition.dyspnea,
                EStepTableColumnDefinition.dizziness,
                EStepTableColumnDefinition.respiration,
                EStepTableColumnDefinition.lactate,
                EStepTableColumnDefinition.ves,
                EStepTableColumnDefinition.spo2));

    }
}
