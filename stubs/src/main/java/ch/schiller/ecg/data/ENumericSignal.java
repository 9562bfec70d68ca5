package ch.schiller.ecg.data;

// Stand-in for the missing library type ch.schiller.ecg.data.ENumericSignal, written from its
// callers: numeric values (vital signs, trends, spirometry values).
public enum ENumericSignal implements ISignal
{
    HR("HR", EUnit.BeatsPerMinute),
    PP_1("PR", EUnit.BeatsPerMinute),
    RR_C("RRc", EUnit.BreathsPerMinute),
    NIBP_SYS("NIBP-S", EUnit.MmOfMercury),
    NIBP_DIA("NIBP-D", EUnit.MmOfMercury),
    NIBP_MEAN("NIBP-M", EUnit.MmOfMercury),
    P1S("IBP1-S", EUnit.MmOfMercury),
    P1M("IBP1-M", EUnit.MmOfMercury),
    P1D("IBP1-D", EUnit.MmOfMercury),
    P2S("IBP2-S", EUnit.MmOfMercury),
    P2M("IBP2-M", EUnit.MmOfMercury),
    P2D("IBP2-D", EUnit.MmOfMercury),
    T1("T1", EUnit.Celcius),
    T2("T2", EUnit.Celcius),
    SPO2_1("SpO2", EUnit.Percent),
    SPO2_CO("SpCO", EUnit.Percent),
    SPO2_MET("SpMet", EUnit.Percent),
    SPO2_HB("SpHb", EUnit.GramPerDeciliter),
    SPO2_PI("PI", EUnit.Percent),
    SPO2_PVI("PVI", EUnit.Percent),
    EtCO2("EtCO2", EUnit.MmOfMercury),
    CO2_E_MMHG("EtCO2", EUnit.MmOfMercury),
    CO2_PRESS("CO2", EUnit.MmOfMercury),
    LOAD("Load", EUnit.Watt),
    METS("METs", EUnit.Metabolic),
    ST_AMPLITUDE("ST", EUnit.Volt),
    ST_SLOPE("ST-Slope", EUnit.None),
    SPIRO_FVC("FVC", EUnit.Liter),
    SPIRO_FEV0_5("FEV0.5", EUnit.Liter),
    SPIRO_FEV1_0("FEV1", EUnit.Liter),
    SPIRO_FEV3_0("FEV3", EUnit.Liter),
    SPIRO_FEV0_5_FVC_RAT("FEV0.5/FVC", EUnit.Percent),
    SPIRO_FEV1_0_FVC_RAT("FEV1/FVC", EUnit.Percent),
    SPIRO_FEV3_0_FVC_RAT("FEV3/FVC", EUnit.Percent),
    SPIRO_FEF0_2_1_2("FEF0.2-1.2", EUnit.LiterPerSecond),
    SPIRO_FEF25_75_PCT("FEF25-75%", EUnit.LiterPerSecond),
    SPIRO_FEF75_85_PCT("FEF75-85%", EUnit.LiterPerSecond),
    SPIRO_PEF("PEF", EUnit.LiterPerSecond),
    SPIRO_MEF75_PCT("MEF75%", EUnit.LiterPerSecond),
    SPIRO_MEF50_PCT("MEF50%", EUnit.LiterPerSecond),
    SPIRO_MEF25_PCT("MEF25%", EUnit.LiterPerSecond),
    SPIRO_FIVC("FIVC", EUnit.Liter),
    SPIRO_FIV1("FIV1", EUnit.Liter),
    SPIRO_FIV1_FIVC_RAT("FIV1/FIVC", EUnit.Percent),
    SPIRO_FIV1_FVC_RAT("FIV1/FVC", EUnit.Percent),
    SPIRO_PIF("PIF", EUnit.LiterPerSecond),
    SPIRO_MIF50_PCT("MIF50%", EUnit.LiterPerSecond),
    SPIRO_SVC("SVC", EUnit.Liter),
    SPIRO_ERV("ERV", EUnit.Liter),
    SPIRO_IRV("IRV", EUnit.Liter),
    SPIRO_SVC_TV("TV", EUnit.Liter),
    SPIRO_MVV("MVV", EUnit.LiterPerMinute),
    SPIRO_MVV_TV("TV", EUnit.Liter),
    SPIRO_MVV_RR("RR", EUnit.BreathsPerMinute),
    SPIRO_LUNG_AGE("LungAge", EUnit.Year);

    private final String displayName;
    private final EUnit baseUnit;

    ENumericSignal(final String displayName, final EUnit baseUnit)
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
