/*
 * Lists the worklist table's columns. Each column has an ID equal to the constant's name, a
 * translated display name, a header flag and a dotted entity path from WorkItem. Only icon hides
 * its header name and has no entity path.
 */
package ch.schiller.semaft.activity.worklist.table;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public enum EWorklistTableColumnDefinitions implements IColumnDefinition {
    icon(false),
    recordingType,
    orderProtocol,
    priority,
    startTime,
    patientId,
    lastname,
    firstname,
    orderId,
    visitId,
    deviceId,
    studyId,
    studyDescription,
    orderingProvider,
    birthdate,
    location,
    state,
    // Patient fields
    accountNumber,
    alternatePatientId,
    ethnicity,
    gender,
    height,
    weight,
    middlename,
    socialSecurityNumber,
    pacemaker,
    medicine,
    diagnosis,
    indication;

    private final boolean showHeader;

    EWorklistTableColumnDefinitions() {
        this(true);
    }

    EWorklistTableColumnDefinitions(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public String getColumnId() {
        return name();
    }

    /**
     * A new property is created on every call and holds the translation as it is at that moment.
     */
    public StringProperty displayNameProperty() {
        return new SimpleStringProperty(EnumTranslator.translate(this));
    }

    public boolean showHeaderName() {
        return showHeader;
    }

    /**
     * Example: lastname yields visit.patient.lastname, location yields visit.location and priority
     * stays priority. medicine, diagnosis and indication take the default branch, so their paths
     * resolve on WorkItem itself.
     */
    public String getEntityPath() {
        switch (this) {
            case icon:
                return null;
            case visitId:
            case location:
                return "visit." + name();
            case lastname:
            case firstname:
            case patientId:
            case birthdate:
            case accountNumber:
            case alternatePatientId:
            case ethnicity:
            case gender:
            case height:
            case weight:
            case middlename:
            case socialSecurityNumber:
            case pacemaker:
                return "visit.patient." + name();
            default:
                return name();
        }
    }
}
