package ch.schiller.ecg;

import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.LeadSetLayouts, written from its callers.
public final class LeadSetLayouts
{
    private LeadSetLayouts()
    {
    }

    /**
     * Fills the leads column by column into the given number of rows: 12 leads in 3 rows give the
     * columns I-III, aVR-aVF, V1-V3 and V4-V6.
     */
    public static LeadSetLayout layoutByRowCount(final ELeadConfiguration leadConfiguration, final ELeadOrder leadOrder,
                                                 final int rowCount)
    {
        final List<ISignal> signals = leadConfiguration.getSignals(leadOrder);
        final int columns = (signals.size() + rowCount - 1) / rowCount;
        final List<List<ISignal>> rows = new ArrayList<>();
        for (int r = 0; r < rowCount; r++)
        {
            final List<ISignal> row = new ArrayList<>();
            for (int c = 0; c < columns; c++)
            {
                final int index = c * rowCount + r;
                if (index < signals.size())
                {
                    row.add(signals.get(index));
                }
            }
            rows.add(row);
        }
        return new LeadSetLayout(rows);
    }
}
