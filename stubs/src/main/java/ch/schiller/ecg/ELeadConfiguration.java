package ch.schiller.ecg;

import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static ch.schiller.ecg.data.EECGSignal.*;

// Stand-in for the missing library type ch.schiller.ecg.ELeadConfiguration, written from its
// callers: which leads a recording holds. The signals are listed in the standard lead order.
public enum ELeadConfiguration
{
    UNDEFINED(),
    Standard12(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6),
    Pediatric(ECG_V4R, ECG_V1, ECG_V2, ECG_V4, ECG_V5, ECG_V6),
    Balanced(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6),
    Right_Precordials(ECG_V1, ECG_V2, ECG_V3R, ECG_V4R, ECG_V5R, ECG_V6R),
    Standard12_with_C4r(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_C4R),
    Left_Posterior(ECG_V1, ECG_V2, ECG_V3, ECG_V7, ECG_V8, ECG_V9),
    Nehb_Chest(ECG_NEHB_D, ECG_NEHB_A, ECG_NEHB_J),
    Standard_Nehb(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_NEHB_D, ECG_NEHB_A, ECG_NEHB_J),
    Standard12_Balanced(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6),
    Standard12_Pediatric(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V7),
    Standard12_Pediatric_EX4(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R, ECG_V7),
    Standard12_Right_Precordials(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R),
    Standard12_Right_Precordials_EX4(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R, ECG_V6R),
    Standard12_Right_PrecordialsFull(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V3R, ECG_V4R, ECG_V5R, ECG_V6R),
    Standard12_Left_Posterior(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V7, ECG_V8, ECG_V9),
    Standard12_Left_Posterior_EX4(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_V7, ECG_V8, ECG_V9, ECG_V4R),
    Standard12_Nehb_EX4(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_NEHB_D, ECG_NEHB_A, ECG_NEHB_J, ECG_V4R),
    Standard12_XYZ_Derived(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_X, ECG_Y, ECG_Z),
    Standard12_XYZ_Frank_Bipolar(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_X, ECG_Y, ECG_Z),
    Standard12_XYZ_Frank_Orthogonal(ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6, ECG_X, ECG_Y, ECG_Z),
    XYZ_Frank_Bipolar(false, ECG_X, ECG_Y, ECG_Z),
    XYZ_Frank_Orthogonal(false, ECG_X, ECG_Y, ECG_Z),
    /** The one ECG lead a defibrillator records through its pads (rescue recordings). */
    Pads(false, ECG_DEFI);

    private static final List<ISignal> LIMB_STANDARD = Arrays.asList(ECG_I, ECG_II, ECG_III, ECG_AVR, ECG_AVL, ECG_AVF);
    private static final List<ISignal> LIMB_CABRERA = Arrays.asList(ECG_AVL, ECG_I, ECG_AVR, ECG_II, ECG_AVF, ECG_III);

    private final boolean limbLeads;
    private final List<ISignal> otherLeads;

    ELeadConfiguration(final ISignal... otherLeads)
    {
        this(otherLeads.length > 0, otherLeads);
    }

    ELeadConfiguration(final boolean limbLeads, final ISignal... otherLeads)
    {
        this.limbLeads = limbLeads;
        this.otherLeads = Collections.unmodifiableList(Arrays.asList(otherLeads));
    }

    /** The leads in the given order of the limb leads. */
    public List<ISignal> getSignals(final ELeadOrder leadOrder)
    {
        final List<ISignal> signals = new ArrayList<>();
        if (limbLeads)
        {
            signals.addAll(leadOrder == ELeadOrder.CABRERA ? LIMB_CABRERA : LIMB_STANDARD);
        }
        signals.addAll(otherLeads);
        return signals;
    }

    public List<ISignal> getSignals()
    {
        return getSignals(ELeadOrder.STANDARD);
    }

    public ELeadGroup getLeadGroup()
    {
        return ELeadGroup.forNumberOfLeads(getSignals().size());
    }

    /**
     * The X, Y and Z leads this configuration has or from which they can be derived from the
     * standard leads (inverse Dower); empty when neither.
     */
    public List<ISignal> getCorrespondingXyzSignals()
    {
        final List<ISignal> signals = getSignals();
        if (signals.containsAll(Arrays.asList(ECG_X, ECG_Y, ECG_Z))
                || signals.containsAll(Arrays.asList(ECG_I, ECG_II, ECG_V1, ECG_V2, ECG_V3, ECG_V4, ECG_V5, ECG_V6)))
        {
            return Arrays.asList(ECG_X, ECG_Y, ECG_Z);
        }
        return Collections.emptyList();
    }

    /** The first configuration holding exactly the given ECG leads, or UNDEFINED. */
    public static ELeadConfiguration fromSignals(final Collection<? extends ISignal> signals)
    {
        final HashSet<ISignal> leads = new HashSet<>();
        for (final ISignal signal : signals)
        {
            if (signal instanceof ch.schiller.ecg.data.EECGSignal && signal.name().startsWith("ECG_"))
            {
                leads.add(signal);
            }
        }
        for (final ELeadConfiguration configuration : values())
        {
            if (configuration != UNDEFINED && new HashSet<>(configuration.getSignals()).equals(leads))
            {
                return configuration;
            }
        }
        return UNDEFINED;
    }
}
