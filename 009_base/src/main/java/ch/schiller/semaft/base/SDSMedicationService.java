/*
 * Routes medication reads and writes between the remote and local IMedicationService, depending on
 * whether the client is online and where the owning recording lives. An update or a list call goes
 * to the remote store only when the remote recording service knows the recording; otherwise the
 * local store handles it.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.IMedicationService;
import ch.schiller.persistence.spi.IRecordingService;

import java.util.Set;

class SDSMedicationService extends AbstractSDSService<IMedicationService> implements IMedicationService {

    public SDSMedicationService() {
        super(IMedicationService.class);
    }

    @Override
    public void updateMedications(final Recording recording) {
        // The remote recording lookup picks the target, so a recording saved only locally keeps
        // its medications local even while online.
        if (isOnline() && (ServiceLookup.<IRecordingService> lookupService(IRecordingService.class, EServiceType.Remote).getRecording(recording.getId()) != null)) {
            getService(EServiceType.Remote).updateMedications(recording);
        } else {
            getService(EServiceType.Local).updateMedications(recording);
        }
    }

    @Override
    public Medication getMedication(final String medicationUID) {
        if (isOnline()) {
            // A null remote result falls back to the local store, so a medication that is stored
            // only locally is still found.
            final Medication medication = getService(EServiceType.Remote).getMedication(medicationUID);
            if (medication != null) {
                return medication;
            }
        }

        return getService(EServiceType.Local).getMedication(medicationUID);
    }

    @Override
    public Set<Medication> getMedications(final String recordingUID) {
        if (isOnline() && (ServiceLookup.<IRecordingService> lookupService(IRecordingService.class, EServiceType.Remote).getRecording(recordingUID) != null)) {
            return getService(EServiceType.Remote).getMedications(recordingUID);
        } else {
            return getService(EServiceType.Local).getMedications(recordingUID);
        }
    }
}
