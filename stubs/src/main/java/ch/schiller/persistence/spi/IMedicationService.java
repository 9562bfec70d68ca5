package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Recording;

import java.util.Set;

// Stand-in for the missing library type ch.schiller.persistence.spi.IMedicationService, written from its callers.
public interface IMedicationService extends ISchillerService
{
    /** Replaces the stored medications of the recording by the ones it holds. */
    void updateMedications(Recording recording);

    Medication getMedication(String medicationUID);

    Set<Medication> getMedications(String recordingUID);
}
