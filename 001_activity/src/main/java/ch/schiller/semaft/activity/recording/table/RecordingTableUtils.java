/*
 * Builds the list of persistence fields to load for the recording table from the user's table
 * configuration. A fixed set of identifying fields for patient, visit and recording is always
 * requested. Then each column of ERecordingTableColumnDefinitions that is configured visible adds
 * the field or fields it needs, each mapped to the entity path and class it lives on; hidden
 * columns are not queried at all. getColumnConfig looks up each column in the current TableConfig
 * by its column id.
 */
package ch.schiller.semaft.activity.recording.table;

import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRescue;
import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.settings.SettingsPropertyBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class RecordingTableUtils {


    private RecordingTableUtils() {
        // Utility class
    }

    /**
     * Fields are gathered in a HashSet, so the returned unmodifiable list has no defined order. A
     * field added more than once, such as acquiringTechnician requested by three columns, appears
     * only once, as far as Field's equality allows.
     */
    public static List<Field<?>> getResultFields(SettingsPropertyBase<TableConfig> setting) {
        Set<Field<?>> fields = new HashSet<>();

        // alle Patienten-Felder
        fields.add(new Field<>("visit.patient", Patient.class, "id"));
        fields.add(new Field<>("visit.patient", Patient.class, "patientId"));
        fields.add(new Field<>("visit.patient", Patient.class, "lastname"));
        fields.add(new Field<>("visit.patient", Patient.class, "firstname"));
        fields.add(new Field<>("visit.patient", Patient.class, "gender"));
        fields.add(new Field<>("visit.patient", Patient.class, "birthdate"));

        // alle Konsultations-Felder
        fields.add(new Field<>("visit", Visit.class, "id"));
        fields.add(new Field<>("visit", Visit.class, "visitId"));

        fields.add(new Field<>(null, Recording.class, "id"));

        // Lock
        fields.add(new Field<>(null, Recording.class, "lock"));

        // Sync-Status nur ohne Netzwerk
        if (!BootstrapSettingsProvider.NETWORK.get()) {
            fields.add(new Field<>(null, Recording.class, "synced"));
        }

        // markAsRead
        fields.add(new Field<>(null, Recording.class, "markAsRead"));

        // anzuzeigende Tabellen-Spalten
        for (final ERecordingTableColumnDefinitions definition : ERecordingTableColumnDefinitions.values()) {
            // no field is queried for the intervention ID column
            if (definition == ERecordingTableColumnDefinitions.interventionId) {
                continue;
            }

            // nicht anzuzeigende Spalten erst gar nicht abfragen
            if (!getColumnConfig(setting, definition.getColumnId()).isVisible()) {
                continue;
            }

            switch (definition) {
                case icon:
                    // visit icon
                    fields.add(new Field<>(null, Recording.class, ERecordingTableColumnDefinitions.recordingType.getColumnId()));
                    break;
                case durationIntervention:
                case durationAedAnalysis:
                case numberOfAedAnalyses:
                case numberOfAdvisedShocks:
                case numberOfDeliveredShocks:
                case numberOfInterruptedAnalyses:
                case overallChestCompressionTime:
                case ratioChestCompressionTime:
                case overallHandsOffTime:
                case ratioHandsOffTime:
                    // die Messwerte als Sub-Entity
                    fields.add(new Field<>("measurement", MeasurementRescue.class, definition.name()));
                    break;
                case attendingPhysician:
                case referringPhysician:
                case consultingPhysician:
                    // die Ärzte direkt an der Konsultation
                    fields.add(new Field<>("visit", Visit.class, definition.name()));
                    break;
                case acquiringTechnician:
                case acquiringDepartment:
                case acquiringInstitute:
                    // The technician, department and institute columns all read from the single
                    // acquiringTechnician field.
                    fields.add(new Field<>(null, Recording.class, "acquiringTechnician"));
                    break;
                case validated:
                    fields.add(new Field<>(null, Recording.class, "recordingState"));
                    break;
                case validatedBy:
                    // die Werte aus dem Interpretations-Element
                    fields.add(new Field<>("interpretations", Interpretation.class, "validatedDateTime"));
                    fields.add(new Field<>("interpretations", Interpretation.class, "validatedBy"));
                    break;
                default:
                    final String entityPath = definition.getEntityPath();

                    if (entityPath == null) {
                        // This continue moves to the next column definition rather than just
                        // leaving the switch, so a column without an entity path adds nothing.
                        continue;
                    }

                    // The patient prefix must be tested first because every path starting with
                    // visit.patient. also starts with visit.; such a path yields a Patient field
                    // under visit.patient named by the column id, not by the rest of the path, so
                    // the column id must match the property name.
                    if (entityPath.startsWith("visit.patient.")) {
                        // die Daten des Patienten der Konsultation
                        fields.add(new Field<>("visit.patient", Patient.class, definition.getColumnId()));
                    } else if (entityPath.startsWith("visit.")) {
                        // die Daten der Konsultation
                        fields.add(new Field<>("visit", Visit.class, definition.getColumnId()));
                    } else {
                        // die Daten direkt an der Aufnahme
                        fields.add(new Field<>(null, Recording.class, entityPath));
                    }
                    break;
            }
        }

        // genericData1
        if (getColumnConfig(setting, "genericData1").isVisible()) {
            fields.add(new Field<>(null, Recording.class, "genericData1"));
        }
        // genericData2
        if (getColumnConfig(setting, "genericData2").isVisible()) {
            fields.add(new Field<>(null, Recording.class, "genericData2"));
        }
        // genericData3
        if (getColumnConfig(setting, "genericData3").isVisible()) {
            fields.add(new Field<>(null, Recording.class, "genericData3"));
        }

        return Collections.unmodifiableList(new ArrayList<>(fields));
    }

    private static ColumnConfig getColumnConfig(SettingsPropertyBase<TableConfig> setting, String columnId) {
        // Scans the configured elements on every call and takes the first whose column id equals
        // the requested one.
        final Optional<ColumnConfig> columnConfig =
                setting.get().getElements().stream().filter(element -> element.getColumnId().equals(columnId)).findFirst();
        if (columnConfig.isPresent()) {
            return columnConfig.get();
        }
        return new ColumnConfig();
    }
}
