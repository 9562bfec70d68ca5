package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.ELeadGroup, written from its callers: lead
// configurations grouped by their number of leads.
public enum ELeadGroup
{
    LeadGroup_NoLeads(0),
    LeadGroup_01(1),
    LeadGroup_03(3),
    LeadGroup_09(9),
    LeadGroup_12(12),
    LeadGroup_13(13),
    LeadGroup_15(15),
    LeadGroup_16(16);

    private final int numberOfLeads;

    ELeadGroup(final int numberOfLeads)
    {
        this.numberOfLeads = numberOfLeads;
    }

    public int getNumberOfLeads()
    {
        return numberOfLeads;
    }

    public static ELeadGroup forNumberOfLeads(final int numberOfLeads)
    {
        for (final ELeadGroup group : values())
        {
            if (group.numberOfLeads == numberOfLeads)
            {
                return group;
            }
        }
        throw new IllegalArgumentException("No lead group with " + numberOfLeads + " leads");
    }
}
