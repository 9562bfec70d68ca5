/*
 * Supplies the column set for the bicycle variant of the exercise step table, including bike speed
 * and load, alongside the common step, vital-sign, symptom and ST columns.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.recording.exercise.analyze.steptable.EStepTableColumnDefinition;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTable;
import ch.schiller.recording.exercise.analyze.steptable.STAmplitudeColumnDefinition;
import ch.schiller.recording.exercise.analyze.steptable.STSlopeColumnDefinition;
import ch.schiller.services.settings.XMLSettingsProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BicycleStepTable extends ExerciseStepTable {

    public BicycleStepTable(XMLSettingsProperty<TableConfig> tableSetting) {
        super(tableSetting);
    }

    @Override
    protected Set<IColumnDefinition> createColumnDefinitions() {
        return new HashSet<>(Arrays.asList(EStepTableColumnDefinition.step, EStepTableColumnDefinition.phaseTime,
                EStepTableColumnDefinition.bikeSpeed, EStepTableColumnDefinition.load, EStepTableColumnDefinition.mets,
                EStepTableColumnDefinition.heartRate, EStepTableColumnDefinition.bloodPressure,
                new STAmplitudeColumnDefinition(jPointProperty(), leadProperty()),
                new STSlopeColumnDefinition(jPointProperty(), leadProperty()), EStepTableColumnDefinition.borg,
                EStepTableColumnDefinition.pain, EStepTableColumnDefinition.dyspnea, EStepTableColumnDefinition.dizziness,
                EStepTableColumnDefinition.respiration, EStepTableColumnDefinition.lactate,
                EStepTableColumnDefinition.ves, EStepTableColumnDefinition.spo2));
    }
}
