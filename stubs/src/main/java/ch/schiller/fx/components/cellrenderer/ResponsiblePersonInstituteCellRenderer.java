package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.ResponsiblePerson;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

// Stand-in for the missing library type ch.schiller.fx.components.cellrenderer.ResponsiblePersonInstituteCellRenderer, written from its callers:
// shows the institute of a responsible person.
public class ResponsiblePersonInstituteCellRenderer<S> implements Callback<TableColumn<S, ResponsiblePerson>, TableCell<S, ResponsiblePerson>>
{
    @Override
    public TableCell<S, ResponsiblePerson> call(TableColumn<S, ResponsiblePerson> column)
    {
        return new TableCell<S, ResponsiblePerson>()
        {
            @Override
            protected void updateItem(ResponsiblePerson item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getInstitute());
            }
        };
    }
}
