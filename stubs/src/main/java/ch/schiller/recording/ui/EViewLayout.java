package ch.schiller.recording.ui;

// Replacement for the missing library type ch.schiller.recording.ui.EViewLayout, written from its callers: how the
// leads of an ECG view are arranged, as columns x rows (_6_3: two columns of six and three leads).
public enum EViewLayout
{
    Undefined(0, 0, 0),
    _1x1(1, 1, 1),
    _1x3(1, 3, 3),
    _1x6(1, 6, 6),
    _1x9(1, 9, 9),
    _1x12(1, 12, 12),
    _2x6(2, 6, 12),
    _6_3(2, 6, 9),
    _3x3(3, 3, 9),
    _4x3(4, 3, 12);

    private final int columnCount;
    private final int rowCount;
    private final int signalCount;

    EViewLayout(int columnCount, int rowCount, int signalCount)
    {
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.signalCount = signalCount;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    /** The number of leads shown. */
    public int getSignalCount()
    {
        return signalCount;
    }
}
