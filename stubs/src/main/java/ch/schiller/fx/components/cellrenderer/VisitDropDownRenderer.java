package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.VisitDropDownRenderer, written from its callers:
// shows a visit in a drop-down list as "<visit id> (<start date and time>)".
public class VisitDropDownRenderer implements Callback<ListView<Visit>, ListCell<Visit>>
{
    private final ZonedAsLocalDateTimeConverter converter;

    public VisitDropDownRenderer(ObservableValue<EDateFormat> dateFormat, ObservableValue<ETimeFormat> timeFormat)
    {
        this.converter = new ZonedAsLocalDateTimeConverter(false, dateFormat, timeFormat);
    }

    @Override
    public ListCell<Visit> call(ListView<Visit> listView)
    {
        return new ListCell<Visit>()
        {
            @Override
            protected void updateItem(Visit visit, boolean empty)
            {
                super.updateItem(visit, empty);
                if (empty || visit == null)
                {
                    setText(null);
                    return;
                }
                final String id = visit.getVisitId() == null ? "" : visit.getVisitId();
                setText(visit.getStartTime() == null ? id : id + " (" + converter.toString(visit.getStartTime()) + ")");
            }
        };
    }
}
