package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.Visit;

import java.util.HashMap;
import java.util.Map;

import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.VisitIdConverter, written from its callers:
// shows a visit by its visit id; a text is read back as the visit last shown with that id.
public class VisitIdConverter extends StringConverter<Visit>
{
    private final Map<String, Visit> shownVisits = new HashMap<>();

    @Override
    public String toString(Visit visit)
    {
        if (visit == null)
        {
            return "";
        }
        final String id = visit.getVisitId() == null ? "" : visit.getVisitId();
        shownVisits.put(id, visit);
        return id;
    }

    @Override
    public Visit fromString(String text)
    {
        return text == null ? null : shownVisits.get(text);
    }
}
