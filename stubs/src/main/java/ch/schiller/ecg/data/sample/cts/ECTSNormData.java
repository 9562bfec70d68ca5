package ch.schiller.ecg.data.sample.cts;

// Stand-in for the missing library type ch.schiller.ecg.data.sample.cts.ECTSNormData, written from
// its callers: the CTS test signals of the ECG conformance test (IEC 60601-2-51) that the auto test
// plays one after the other.
public enum ECTSNormData
{
    CAL05000,
    CAL10000,
    CAL15000,
    CAL20000,
    CAL20002,
    CAL20100,
    CAL20110,
    CAL20160,
    CAL20200,
    CAL20210,
    CAL20260,
    CAL20500,
    CAL30000,
    CAL40000,
    CAL50000,
    ANE20000,
    ANE20001,
    ANE20002
}
