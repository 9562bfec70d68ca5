package ch.schiller.recording.ui;

import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;

import java.util.ArrayList;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.ui.RecorderMandatoryFieldChecker, written from its
// callers: finds the mandatory fields that are still empty in a data model.
public class RecorderMandatoryFieldChecker
{
    /** The mandatory patient fields that are empty; visit and recording fields are not checked. */
    public List<EMandatoryRecordingField> checkPatientModel(List<EMandatoryRecordingField> mandatoryFields, IPatientModel model)
    {
        final List<EMandatoryRecordingField> missing = new ArrayList<>();
        for (EMandatoryRecordingField field : mandatoryFields)
        {
            if (isPatientField(field) && isPatientFieldEmpty(field, model))
            {
                missing.add(field);
            }
        }
        return missing;
    }

    /** The mandatory fields that are empty in a model of patient, visit and recording. */
    public <T extends IPatientModel & IVisitModel & IRecordingModel> List<EMandatoryRecordingField> checkModel(
        List<EMandatoryRecordingField> mandatoryFields, T model)
    {
        final List<EMandatoryRecordingField> missing = new ArrayList<>();
        for (EMandatoryRecordingField field : mandatoryFields)
        {
            final boolean empty;
            switch (field)
            {
                case Height:
                    empty = isEmpty(model.recordingHeightProperty().get());
                    break;
                case Weight:
                    empty = isEmpty(model.recordingWeightProperty().get());
                    break;
                case ReferringPhysician:
                    empty = isBlank(model.referringPhysicianProperty().get());
                    break;
                case AttendingPhysician:
                    empty = isBlank(model.attendingPhysicianProperty().get());
                    break;
                case VisitId:
                    empty = isBlank(model.visitIdProperty().get());
                    break;
                case Remarks:
                    empty = isBlank(model.recordingCommentProperty().get());
                    break;
                default:
                    empty = isPatientFieldEmpty(field, model);
                    break;
            }
            if (empty)
            {
                missing.add(field);
            }
        }
        return missing;
    }

    private static boolean isPatientField(EMandatoryRecordingField field)
    {
        switch (field)
        {
            case ReferringPhysician:
            case AttendingPhysician:
            case VisitId:
            case Remarks:
                return false;
            default:
                return true;
        }
    }

    private static boolean isPatientFieldEmpty(EMandatoryRecordingField field, IPatientModel model)
    {
        switch (field)
        {
            case PatientId:
                return isBlank(model.patientIdProperty().get());
            case Lastname:
                return isBlank(model.lastnameProperty().get());
            case Firstname:
                return isBlank(model.firstnameProperty().get());
            case DateOfBirth:
                return model.dateOfBirthProperty().get() == null;
            case Gender:
                return model.genderProperty().get() == null || model.genderProperty().get() == EGender.Undefined;
            case Ethnicity:
                return model.ethnicityProperty().get() == null || model.ethnicityProperty().get() == EEthnicity.Undefined;
            case Height:
                return isEmpty(model.patientHeightProperty().get());
            case Weight:
                return isEmpty(model.patientWeightProperty().get());
            default:
                return false;
        }
    }

    private static boolean isEmpty(Integer value)
    {
        return value == null || value == 0;
    }

    private static boolean isBlank(String value)
    {
        return value == null || value.isBlank();
    }
}
