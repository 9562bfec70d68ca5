/*
 * Patient views with their translation keys. PatientSearch maps to
 * EPatientViews.PatientSearchRemote; every other view maps to EPatientViews plus its constant
 * name, for example EPatientViews.NewVisit.
 */
package ch.schiller.semaft.activity.patient;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EPatientViews implements ViewType {

    PatientSearch, EditPatient, NewPatient, EditVisits, NewVisit;

    @Override
    public String getKey() {
        if (this == PatientSearch) {
            return "EPatientViews.PatientSearchRemote";
        } else {
            return "EPatientViews." + name();
        }
    }

    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
