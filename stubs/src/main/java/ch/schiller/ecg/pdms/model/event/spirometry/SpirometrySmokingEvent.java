package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.Locale;

// Stand-in for the missing library type of the spirometry smoking event, written from the callers of
// ISmokingModel.createSmokingEvent and SpirometryUtils: the smoking history entered before a spirometry recording.
public class SpirometrySmokingEvent extends Event
{
    private static final long serialVersionUID = 1L;
    private final Integer cigarettesPerDay;
    private final Double smokingYears;
    private final Double nonSmokingYears;

    public SpirometrySmokingEvent(final int timestamp, final Integer cigarettesPerDay, final Double smokingYears,
                                  final Double nonSmokingYears)
    {
        super(EEventType.SPIRO_SMOKING, timestamp);
        this.cigarettesPerDay = cigarettesPerDay;
        this.smokingYears = smokingYears;
        this.nonSmokingYears = nonSmokingYears;
    }

    public Integer getCigarettesPerDay()
    {
        return cigarettesPerDay;
    }

    public Double getSmokingYears()
    {
        return smokingYears;
    }

    public Double getNonSmokingYears()
    {
        return nonSmokingYears;
    }

    /**
     * @return packs of 20 a day times the years smoked, empty where either is unknown
     */
    public String getPackYears()
    {
        return cigarettesPerDay == null || smokingYears == null ? ""
            : String.format(Locale.ROOT, "%.1f", cigarettesPerDay / 20.0 * smokingYears);
    }
}
