package ch.schiller.utils;

import ch.schiller.ecg.ELeadGroup;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Replacement for the missing library type ch.schiller.utils.LeadGroupUtils, written from its callers: the lead groups a
// recording of a type can have (ECG recordings by their number of leads; recordings without ECG: no leads).
public final class LeadGroupUtils
{
    private LeadGroupUtils()
    {
    }

    public static List<ELeadGroup> fromRecordingType(final ERecordingType recordingType)
    {
        if (recordingType == null)
        {
            return Collections.emptyList();
        }
        switch (recordingType)
        {
            case RestingECG:
            case RestingRhythm:
            case ExerciseECG:
            case ErgoSpirometry:
            case HolterECG:
                return Arrays.asList(ELeadGroup.LeadGroup_03, ELeadGroup.LeadGroup_09, ELeadGroup.LeadGroup_12,
                        ELeadGroup.LeadGroup_13, ELeadGroup.LeadGroup_15, ELeadGroup.LeadGroup_16);
            case Rescue:
                return Arrays.asList(ELeadGroup.LeadGroup_03, ELeadGroup.LeadGroup_12);
            case SaECG:
                // X, Y, Z alone or with the 12 leads (the report settings give the 9 and 15 lead groups a summary)
                return Arrays.asList(ELeadGroup.LeadGroup_03, ELeadGroup.LeadGroup_09, ELeadGroup.LeadGroup_15);
            default:
                return Arrays.asList(ELeadGroup.LeadGroup_NoLeads);
        }
    }
}
