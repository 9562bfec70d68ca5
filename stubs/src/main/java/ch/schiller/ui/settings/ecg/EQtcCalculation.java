package ch.schiller.ui.settings.ecg;

// Replacement for the missing library type ch.schiller.ui.settings.ecg.EQtcCalculation, written from its callers.
// Formula for the heart-rate corrected QT interval.
public enum EQtcCalculation
{
    Bazett("QTcB"),
    Fridericia("QTcF"),
    Framingham("QTcFra"),
    Hodges("QTcH");

    private final String signal;

    EQtcCalculation(String signal)
    {
        this.signal = signal;
    }

    /**
     * @return the name of the QTc measurement this formula gives
     */
    public String getSignal()
    {
        return signal;
    }
}
