/*
 * Supplies the column set for a step table used in the medication exercise analysis, by overriding
 * the base table's column factory with a fixed set of fourteen definitions. The table setting goes
 * straight to the base class, which calls createColumnDefinitions.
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

public class MedicationStepTable extends ExerciseStepTable {

    /**
     * The table setting is handed unchanged to the base step table.
     */
    public MedicationStepTable(XMLSettingsProperty<TableConfig> tableSetting) {
        super(tableSetting);
    }

    @Override
    protected Set<IColumnDefinition> createColumnDefinitions() {
        // A HashSet drops duplicates and keeps no insertion order, so the order listed here does
        // not fix the column order. Twelve columns are shared enum constants. The ST amplitude and
        // ST slope columns are built anew on each call and receive the base table's J-point and
        // lead properties.
        return new HashSet<>(
                Arrays.asList(
                        EStepTableColumnDefinition.step,
                        EStepTableColumnDefinition.phaseTime,
                        EStepTableColumnDefinition.heartRate,
                        EStepTableColumnDefinition.bloodPressure,
                        new STAmplitudeColumnDefinition(jPointProperty(),leadProperty()),
                        new STSlopeColumnDefinition(jPointProperty(),leadProperty()),
                        EStepTableColumnDefinition.borg,
                        EStepTableColumnDefinition.pain,
                        EStepTableColumnDefinition.dyspnea,
                        EStepTableColumnDefinition.dizziness,
                        EStepTableColumnDefinition.respiration,
                        EStepTableColumnDefinition.lactate,
                        EStepTableColumnDefinition.ves,
                        EStepTableColumnDefinition.spo2
                )
        );
    }

}
