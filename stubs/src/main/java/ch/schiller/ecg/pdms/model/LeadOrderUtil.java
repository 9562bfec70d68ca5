package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.LeadOrderUtil, written from its callers:
// the leads of a configuration in the chosen lead order, arranged for a grid of the given number of rows.
public final class LeadOrderUtil
{
    private LeadOrderUtil()
    {
    }

    /**
     * The grid is filled row by row while the leads are read column by column, so each column of
     * the grid holds consecutive leads (e.g. 6 rows: I..aVF in the first column, V1..V6 in the
     * second).
     */
    public static List<ISignal> getSignalsForLeadConfiguration(final ELeadConfiguration leadConfiguration, final ELeadOrder leadOrder,
                                                              final int rowCount)
    {
        final List<ISignal> signals = leadConfiguration.getSignals(leadOrder == null ? ELeadOrder.STANDARD : leadOrder);
        if (rowCount <= 0 || rowCount >= signals.size())
        {
            return new ArrayList<>(signals);
        }
        final int columns = (signals.size() + rowCount - 1) / rowCount;
        final List<ISignal> arranged = new ArrayList<>(signals.size());
        for (int row = 0; row < rowCount; row++)
        {
            for (int column = 0; column < columns; column++)
            {
                final int index = column * rowCount + row;
                if (index < signals.size())
                {
                    arranged.add(signals.get(index));
                }
            }
        }
        return arranged;
    }
}
