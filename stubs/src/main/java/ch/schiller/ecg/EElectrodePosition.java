package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.EElectrodePosition, written from its
// callers: where an electrode is placed, with its label in both coding schemas.
public enum EElectrodePosition
{
    RA("R", "RA"),
    LA("L", "LA"),
    LL("F", "LL"),
    RL("N", "RL"),
    C1("C1", "V1"),
    C2("C2", "V2"),
    C3("C3", "V3"),
    C4("C4", "V4"),
    C5("C5", "V5"),
    C6("C6", "V6"),
    C7("C7", "V7"),
    C8("C8", "V8"),
    C9("C9", "V9"),
    C3R("C3r", "V3R"),
    C4R("C4r", "V4R"),
    C5R("C5r", "V5R"),
    C6R("C6r", "V6R"),
    NEHB_D("D", "D"),
    NEHB_A("A", "A"),
    NEHB_J("J", "J"),
    FRANK_E("E", "E"),
    FRANK_I("I", "I"),
    FRANK_A("A", "A"),
    FRANK_M("M", "M"),
    FRANK_H("H", "H");

    private final String iecLabel;
    private final String ahaLabel;

    EElectrodePosition(final String iecLabel, final String ahaLabel)
    {
        this.iecLabel = iecLabel;
        this.ahaLabel = ahaLabel;
    }

    public String getLabel(final EElectrodeCodingSchema schema)
    {
        return schema == EElectrodeCodingSchema.AHA ? ahaLabel : iecLabel;
    }
}
