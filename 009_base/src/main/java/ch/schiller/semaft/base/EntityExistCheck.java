/*
 * Checks whether a patient, visit, recording or work item still exists in persistence. Each kind
 * has two overloads: one loads the entity by id through SemaFTServiceLocator, and the other takes
 * an id plus the already-loaded result. If that result is null, an info dialog is shown, every
 * entry with that id is removed from the caller's optional lists, and false is returned, so
 * screens can drop stale rows in place.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.IWorkItemService;
import ch.schiller.ui.Dialogs;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class EntityExistCheck
{
    private EntityExistCheck()
    {
    }

    public static boolean patientExists(@Nonnull Patient patient,
                                        @Nullable List<SimplePatient> patients,
                                        @Nullable List<SimpleRecording> recordings)
    {
        Objects.requireNonNull(patient);

        Patient loadedPatient = SemaFTServiceLocator.getService(IPatientService.class).getPatientByUID(patient.getId());
        // Only the id is used from here on; the caller's Patient object itself is never checked
        // beyond being non-null.
        return patientExists(patient.getId(), loadedPatient, patients, recordings);
    }

    public static boolean patientExists(@Nonnull String uuid,
                                        @Nullable Patient loadedPatient,
                                        @Nullable List<SimplePatient> patients,
                                        @Nullable List<SimpleRecording> recordings)
    {
        if (loadedPatient != null)
        {
            return true;
        }

        Dialogs.showInfo(
                I18N.translate(EntityExistCheck.class, "EntityExistCheck.PatientDeletedDialog.Title"),
                I18N.translate(EntityExistCheck.class, "EntityExistCheck.PatientDeletedDialog.Message"),
                "PatientDeletedDialog");

        if (patients != null)
        {
            // Matching is by id equality, so every duplicate with that id is removed, not only the
            // first.
            patients.removeIf(pat -> pat.getId().equals(uuid));
        }
        if (recordings != null)
        {
            // Recordings are matched through visit and then patient, which removes every recording
            // belonging to the deleted patient.
            recordings.removeIf(rec -> rec.getVisit().getPatient().getId().equals(uuid));
        }
        return false;
    }

    public static boolean visitExists(@Nonnull Visit visit, @Nullable List<Visit> visits)
    {
        Objects.requireNonNull(visit);

        Visit loadedVisit = SemaFTServiceLocator.getService(IVisitService.class).getVisitByUID(visit.getId());
        return visitExists(visit.getId(), loadedVisit, visits);
    }

    public static boolean visitExists(@Nonnull String uuid,
                                      @Nullable Visit loadedVisit,
                                      @Nullable List<Visit> visits)
    {
        if (loadedVisit != null)
        {
            return true;
        }

        Dialogs.showInfo(
                I18N.translate(EntityExistCheck.class, "EntityExistCheck.VisitDeletedDialog.Title"),
                I18N.translate(EntityExistCheck.class, "EntityExistCheck.VisitDeletedDialog.Message"),
                "VisitDeletedDialog");

        if (visits != null)
        {
            // The lambda parameter shadows no outer variable; uuid is the id passed in, not the
            // list entry's id.
            visits.removeIf(visit -> visit.getId().equals(uuid));
        }
        return false;
    }

    public static boolean recordingExists(@Nonnull Recording recording, @Nullable List<SimpleRecording> recordings)
    {
        Objects.requireNonNull(recording);

        Recording loadedRecording = SemaFTServiceLocator.getService(IRecordingService.class).getRecording(recording.getId());
        return recordingExists(recording.getId(), loadedRecording, recordings);
    }

    public static boolean recordingExists(@Nonnull String uuid,
                                          @Nullable Recording loadedRecording,
                                          @Nullable List<SimpleRecording> recordings)
    {
        if (loadedRecording != null)
        {
            return true;
        }

        Dialogs.showInfo(
                I18N.translate(EntityExistCheck.class, "EntityExistCheck.RecordingDeletedDialog.Title"),
                I18N.translate(EntityExistCheck.class, "EntityExistCheck.RecordingDeletedDialog.Message"),
                "RecordingDeletedDialog");

        if (recordings != null)
        {
            // Here recordings are matched by their own id, unlike the patient check, which matches
            // through the visit's patient.
            recordings.removeIf(rec -> rec.getId().equals(uuid));
        }
        return false;
    }

    public static boolean workitemExists(WorkItem workitem, @Nullable List<WorkItem> workitems)
    {
        // Without the Worklist license option this returns false before any lookup, and no dialog
        // is shown and no list is changed.
        if (!ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.Worklist))
        {
            return false;
        }

        WorkItem loadedWorkitem = SemaFTServiceLocator.getService(IWorkItemService.class).getWorkItemByJobId(workitem.getJobId());
        return workitemExists(workitem.getJobId(), loadedWorkitem, workitems);
    }

    public static boolean workitemExists(@Nonnull Long jobId,
                                         @Nullable WorkItem loadedWorkitem,
                                         @Nullable List<WorkItem> workitems)
    {
        if (loadedWorkitem != null)
        {
            return true;
        }

        Dialogs.showInfo(
                I18N.translate(EntityExistCheck.class, "EntityExistCheck.WorkitemDeletedDialog.Title"),
                I18N.translate(EntityExistCheck.class, "EntityExistCheck.WorkitemDeletedDialog.Message"),
                "WorkItemDeletedDialog");

        if (workitems != null)
        {
            // getJobId() returns a Long, so equals compares values; == would compare references.
            workitems.removeIf(workitem -> workitem.getJobId().equals(jobId));
        }
        return false;
    }
}
