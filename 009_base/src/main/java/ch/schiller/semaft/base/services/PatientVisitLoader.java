/*
 * Looks up a patient by UUID, preferring the patient reached through the first of its visits and
 * falling back to a direct patient lookup when the patient has no visits.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class PatientVisitLoader {
    private PatientVisitLoader() {
    }

    @Nullable
    public static Patient loadPatientWithVisits(@Nonnull final String patientUUID) {
        final List<Visit> visits = SemaFTServiceLocator.getService(IVisitService.class).getVisitsByPatientUID(patientUUID);
        // With no visits the patient is fetched directly by UID, which is why the method is marked
        // nullable.
        if (visits.isEmpty()) {
            return SemaFTServiceLocator.getService(IPatientService.class).getPatientByUID(patientUUID);
        }
        return visits.get(0).getPatient();
    }
}
