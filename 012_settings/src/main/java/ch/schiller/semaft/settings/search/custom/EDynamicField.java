/*
 * Lists the record fields a custom search can filter on. Each constant pairs a dotted field name
 * with the field types it belongs to. The three generic data fields also carry the settings that
 * hold their label and their preset values. getFieldsByType selects the fields of one type,
 * getDisplayName labels them, and getValues reads their preset values from settings.
 */
package ch.schiller.semaft.settings.search.custom;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.Strings;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public enum EDynamicField {

    /**
     * Of the 38 constants, 37 belong to Default and 11 to Rescue; Consciousness is the only field
     * that belongs to Rescue alone.
     */
    PatientId("visit.patient.patientId", EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    FirstName("visit.patient.firstname", EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    LastName("visit.patient.lastname", EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    VisitId("visit.visitId", EDynamicFieldType.Default),
    Location("visit.location", EDynamicFieldType.Default),
    AttendingPhysician("visit.attendingPhysician.name", EDynamicFieldType.Default),
    AttendingDepartment("visit.attendingPhysician.department", EDynamicFieldType.Default),
    AttendingInstitute("visit.attendingPhysician.institute", EDynamicFieldType.Default),
    ReferringPhysician("visit.referringPhysician.name", EDynamicFieldType.Default),
    ReferringDepartment("visit.referringPhysician.department", EDynamicFieldType.Default),
    ReferringInstitute("visit.referringPhysician.institute", EDynamicFieldType.Default),
    ConsultingPhysician("visit.consultingPhysician.name", EDynamicFieldType.Default),
    ConsultingDepartment("visit.consultingPhysician.department", EDynamicFieldType.Default),
    ConsultingInstitute("visit.consultingPhysician.institute", EDynamicFieldType.Default),
    ExternalRecordingId("externalRecordingId", EDynamicFieldType.Default),
    Room("room", EDynamicFieldType.Default),
    OrderId("orderId", EDynamicFieldType.Default),
    OrderProtocol("orderProtocol", EDynamicFieldType.Default),
    JobId("jobId", EDynamicFieldType.Default),
    StudyId("studyId", EDynamicFieldType.Default),
    StudyDescription("studyDescription", EDynamicFieldType.Default),
    DeviceId("deviceId", EDynamicFieldType.Default),
    OrderingProvider("orderingProvider", EDynamicFieldType.Default),
    AcquiringTechnician("acquiringTechnician.name", EDynamicFieldType.Default),
    AcquiringDepartment("acquiringTechnician.department", EDynamicFieldType.Default),
    AcquiringInstitute("acquiringTechnician.institute", EDynamicFieldType.Default),
    RelatedDepartment("relatedDepartment", EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    RelatedInstitute("relatedInstitute", EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    Consciousness("consciousness", EDynamicFieldType.Rescue),
    DeviceModel("deviceModel", EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    DeviceSerialNr("deviceSerialNr", EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    DeviceVersion("deviceVersion", EDynamicFieldType.Default),
    Emergency("emergency", EDynamicFieldType.Default),
    LeadConfiguration("leadConfiguration", EDynamicFieldType.Default),
    ValidatedBy("validatedBy.name", EDynamicFieldType.Default),
    /**
     * These three take their label and value list from CustomFieldsSettings, so their display text
     * comes from settings instead of from EnumTranslator.
     */
    GenericData1("genericData1", CustomFieldsSettings.FIELD1_LABEL, CustomFieldsSettings.FIELD1_VALUE, EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    GenericData2("genericData2", CustomFieldsSettings.FIELD2_LABEL, CustomFieldsSettings.FIELD2_VALUE, EDynamicFieldType.Default, EDynamicFieldType.Rescue),
    GenericData3("genericData3", CustomFieldsSettings.FIELD3_LABEL, CustomFieldsSettings.FIELD3_VALUE, EDynamicFieldType.Default, EDynamicFieldType.Rescue);

    private final String fieldName;
    private final StringSettingsProperty displayName;
    private final StringListSettingsProperty value;
    private final EnumSet<EDynamicFieldType> supportedTypes;

    /**
     * Fields without settings pass null for both, which makes getDisplayName fall back to
     * translation and getValues return an empty list.
     */
    private EDynamicField(String fieldName, EDynamicFieldType... supportedTypes) {
        this(fieldName, null, null, supportedTypes);
    }

    private EDynamicField(String fieldName, StringSettingsProperty displayName, StringListSettingsProperty value, EDynamicFieldType... supportedTypes) {
        this.fieldName = fieldName;
        this.displayName = displayName;
        this.value = value;
        // Starting from noneOf and adding avoids EnumSet.copyOf, which throws
        // IllegalArgumentException for an empty collection that is not itself an EnumSet.
        this.supportedTypes = EnumSet.noneOf(EDynamicFieldType.class);
        this.supportedTypes.addAll(Arrays.asList(supportedTypes));
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * The setting's current value is read on every call. Enum translation is used only when the
     * field has no label setting.
     */
    public String getDisplayName() {
        if (displayName == null) {
            return EnumTranslator.translate(this);
        }
        return displayName.get();
    }

    /**
     * Builds a new mutable set on each call, iterated in declaration order. For example, Rescue
     * yields 11 fields from PatientId through GenericData3, and Default yields every field except
     * Consciousness.
     */
    public static Set<EDynamicField> getFieldsByType(EDynamicFieldType fieldType) {
        EnumSet<EDynamicField> fields = EnumSet.noneOf(EDynamicField.class);
        for (EDynamicField field : EDynamicField.values()) {
            if (field.supportedTypes.contains(fieldType)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Splits the setting text at CRLF, CR or LF; CRLF comes first in the pattern so it counts as
     * one break, not two. For example, "A\r\nB\n" gives [A, B] because split drops trailing empty
     * strings, while "A\n\nB" keeps an empty middle entry. A missing setting or blank text gives
     * an unmodifiable empty list.
     */
    public ObservableList<String> getValues() {
        if (value != null && !Strings.isBlank(value.get())) {
            return FXCollections.observableArrayList(value.get().split("\r\n|\r|\n"));
        } else {
            return FXCollections.emptyObservableList();
        }
    }
}
