package ch.schiller.ecg;

import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.LeadSetLayout, written from its callers:
// leads arranged in rows.
public class LeadSetLayout
{
    private final List<List<ISignal>> rows;

    public LeadSetLayout(final List<List<ISignal>> rows)
    {
        final List<List<ISignal>> copy = new ArrayList<>();
        for (final List<ISignal> row : rows)
        {
            copy.add(Collections.unmodifiableList(new ArrayList<>(row)));
        }
        this.rows = Collections.unmodifiableList(copy);
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public List<ISignal> getSignalsForRow(final int row)
    {
        return rows.get(row);
    }
}
