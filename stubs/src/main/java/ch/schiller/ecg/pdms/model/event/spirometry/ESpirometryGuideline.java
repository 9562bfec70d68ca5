package ch.schiller.ecg.pdms.model.event.spirometry;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline, written from its callers.
public enum ESpirometryGuideline
{
    ATS_ERS_2005, GRS_2015;

    /** The most FVC trials a session may hold (up to eight manoeuvres under both guidelines). */
    public int getMaxTrials()
    {
        return 8;
    }

    // The 2015 guideline shows the volume-time curve of the FVC manoeuvre inverted.
    public boolean useInvertedFvcVolume()
    {
        return this == GRS_2015;
    }
}
