package ch.schiller.ecg.dataprocessor.spi;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.EDataType, written from
// its callers: the kinds of data a device delivers.
public enum EDataType
{
    /** Curves at a fixed rate (ECG leads, flow). */
    WAVEDATA,
    /** Numeric values the device measured (e.g. its heart rate). */
    NUMERIC,
    /** Slow values such as load, blood pressure, SpO2. */
    TREND
}
