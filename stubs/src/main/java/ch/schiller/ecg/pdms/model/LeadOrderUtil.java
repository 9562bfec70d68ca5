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
     * The grid is filled column by column (AbstractColumnRowLayout), so the leads keep their order and
     * each column holds consecutive leads (e.g. 6 rows: I..aVF in the first column, V1..V6 in the
     * second).
     */
    public static List<ISignal> getSignalsForLeadConfiguration(final ELeadConfiguration leadConfiguration, final ELeadOrder leadOrder,
                                                              final int rowCount)
    {
        return new ArrayList<>(leadConfiguration.getSignals(leadOrder == null ? ELeadOrder.STANDARD : leadOrder));
    }
}
