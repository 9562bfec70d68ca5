package ch.schiller.ecg.dataprocessor.lqm.hint;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static ch.schiller.ecg.EElectrodePosition.*;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.lqm.hint.LeadToElectrodeMapping,
// written from its callers: the electrodes whose contact a lead depends on, for lead quality hints.
public final class LeadToElectrodeMapping
{
    private static final Map<EECGSignal, List<EElectrodePosition>> MAPPING = new EnumMap<>(EECGSignal.class);

    static
    {
        MAPPING.put(EECGSignal.ECG_I, Arrays.asList(RA, LA));
        MAPPING.put(EECGSignal.ECG_II, Arrays.asList(RA, LL));
        MAPPING.put(EECGSignal.ECG_III, Arrays.asList(LA, LL));
        MAPPING.put(EECGSignal.ECG_AVR, Arrays.asList(RA));
        MAPPING.put(EECGSignal.ECG_AVL, Arrays.asList(LA));
        MAPPING.put(EECGSignal.ECG_AVF, Arrays.asList(LL));
        MAPPING.put(EECGSignal.ECG_V1, Arrays.asList(C1));
        MAPPING.put(EECGSignal.ECG_V2, Arrays.asList(C2));
        MAPPING.put(EECGSignal.ECG_V3, Arrays.asList(C3));
        MAPPING.put(EECGSignal.ECG_V4, Arrays.asList(C4));
        MAPPING.put(EECGSignal.ECG_V5, Arrays.asList(C5));
        MAPPING.put(EECGSignal.ECG_V6, Arrays.asList(C6));
        MAPPING.put(EECGSignal.ECG_V7, Arrays.asList(C7));
        MAPPING.put(EECGSignal.ECG_V8, Arrays.asList(C8));
        MAPPING.put(EECGSignal.ECG_V9, Arrays.asList(C9));
        MAPPING.put(EECGSignal.ECG_V3R, Arrays.asList(C3R));
        MAPPING.put(EECGSignal.ECG_V4R, Arrays.asList(C4R));
        MAPPING.put(EECGSignal.ECG_C4R, Arrays.asList(C4R));
        MAPPING.put(EECGSignal.ECG_V5R, Arrays.asList(C5R));
        MAPPING.put(EECGSignal.ECG_V6R, Arrays.asList(C6R));
        MAPPING.put(EECGSignal.ECG_NEHB_D, Arrays.asList(NEHB_D));
        MAPPING.put(EECGSignal.ECG_NEHB_A, Arrays.asList(NEHB_A));
        MAPPING.put(EECGSignal.ECG_NEHB_J, Arrays.asList(NEHB_J));
        MAPPING.put(EECGSignal.ECG_X, Arrays.asList(FRANK_I, FRANK_A));
        MAPPING.put(EECGSignal.ECG_Y, Arrays.asList(FRANK_H, LL));
        MAPPING.put(EECGSignal.ECG_Z, Arrays.asList(FRANK_E, FRANK_M));
    }

    private LeadToElectrodeMapping()
    {
    }

    /** The electrodes of the lead; empty for a signal that is no ECG lead. */
    public static List<EElectrodePosition> getElectrodePositions(final ISignal lead)
    {
        final List<EElectrodePosition> positions = lead instanceof EECGSignal ? MAPPING.get(lead) : null;
        return positions == null ? Collections.emptyList() : Collections.unmodifiableList(positions);
    }
}
