package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.EECGSignal, written from its callers:
// the wave signals (ECG leads, defibrillator, SAECG, spirometry flow and volume).
public enum EECGSignal implements ISignal
{
    UNDEFINED("-", EUnit.None),
    ECG_I("I", EUnit.Volt),
    ECG_II("II", EUnit.Volt),
    ECG_III("III", EUnit.Volt),
    ECG_AVR("aVR", EUnit.Volt),
    ECG_AVL("aVL", EUnit.Volt),
    ECG_AVF("aVF", EUnit.Volt),
    ECG_V1("V1", EUnit.Volt),
    ECG_V2("V2", EUnit.Volt),
    ECG_V3("V3", EUnit.Volt),
    ECG_V4("V4", EUnit.Volt),
    ECG_V5("V5", EUnit.Volt),
    ECG_V6("V6", EUnit.Volt),
    ECG_V7("V7", EUnit.Volt),
    ECG_V8("V8", EUnit.Volt),
    ECG_V9("V9", EUnit.Volt),
    ECG_V3R("V3r", EUnit.Volt),
    ECG_V4R("V4r", EUnit.Volt),
    ECG_V5R("V5r", EUnit.Volt),
    ECG_V6R("V6r", EUnit.Volt),
    ECG_C4R("C4r", EUnit.Volt),
    ECG_NEHB_D("D", EUnit.Volt),
    ECG_NEHB_A("A", EUnit.Volt),
    ECG_NEHB_J("J", EUnit.Volt),
    ECG_X("X", EUnit.Volt),
    ECG_Y("Y", EUnit.Volt),
    ECG_Z("Z", EUnit.Volt),
    ECG_DEFI("Pads", EUnit.Volt),
    DEFI_DELTA_Z1("dZ", EUnit.Ohm),
    SAECG_X_FILTERED("X", EUnit.Volt),
    SAECG_Y_FILTERED("Y", EUnit.Volt),
    SAECG_Z_FILTERED("Z", EUnit.Volt),
    SAECG_VM("VM", EUnit.Volt),
    SPIRO_FVC_FLOW("Flow", EUnit.LiterPerSecond),
    SPIRO_SVC_FLOW("Flow", EUnit.LiterPerSecond),
    SPIRO_MVV_FLOW("Flow", EUnit.LiterPerSecond),
    SPIRO_FLOW("Flow", EUnit.LiterPerSecond),
    SPIRO_VOLUME("Volume", EUnit.Liter);

    private final String displayName;
    private final EUnit baseUnit;

    EECGSignal(final String displayName, final EUnit baseUnit)
    {
        this.displayName = displayName;
        this.baseUnit = baseUnit;
    }

    @Override
    public EUnit getBaseUnit()
    {
        return baseUnit;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }
}
