package ch.schiller.fx.components;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

// Stand-in for the missing library type ch.schiller.fx.components.ElementConfiguratorPane, written from its callers:
// two lists, the available and the selected elements; buttons move elements between them and, while orderable,
// up and down within the selected list. A list with a comparator is shown sorted by it.
public class ElementConfiguratorPane<T> extends GridPane
{
    private final ObservableList<T> availableElements = FXCollections.observableArrayList();
    private final ObservableList<T> selectedElements = FXCollections.observableArrayList();
    private final SortedList<T> sortedAvailable = new SortedList<>(availableElements);
    private final SortedList<T> sortedSelected = new SortedList<>(selectedElements);
    private final BooleanProperty orderable = new SimpleBooleanProperty(this, "orderable", true);
    private final ListView<T> availableView = new ListView<>(sortedAvailable);
    private final ListView<T> selectedView = new ListView<>(sortedSelected);

    public ElementConfiguratorPane(Function<T, String> toText)
    {
        getStyleClass().add("element-configurator-pane");
        setHgap(6);
        setVgap(6);
        for (ListView<T> view : List.of(availableView, selectedView))
        {
            view.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
            view.setCellFactory(listView -> new ListCell<T>()
            {
                @Override
                protected void updateItem(T item, boolean empty)
                {
                    super.updateItem(item, empty);
                    setText(empty || item == null ? null : toText.apply(item));
                }
            });
            GridPane.setHgrow(view, Priority.ALWAYS);
            GridPane.setVgrow(view, Priority.ALWAYS);
        }
        availableView.setId("AvailableElementsList");
        selectedView.setId("SelectedElementsList");

        final Button add = createButton(ESchillerIcon.ANGLE_RIGHT, "AddElementButton");
        add.setOnAction(e -> move(availableView, availableElements, selectedElements));
        add.disableProperty().bind(availableView.getSelectionModel().selectedItemProperty().isNull());
        final Button remove = createButton(ESchillerIcon.ANGLE_LEFT, "RemoveElementButton");
        remove.setOnAction(e -> move(selectedView, selectedElements, availableElements));
        remove.disableProperty().bind(selectedView.getSelectionModel().selectedItemProperty().isNull());
        final Button up = createButton(ESchillerIcon.UPLOAD, "MoveElementUpButton");
        up.setOnAction(e -> shift(-1));
        final Button down = createButton(ESchillerIcon.DOWNLOAD, "MoveElementDownButton");
        down.setOnAction(e -> shift(1));
        for (Button button : List.of(up, down))
        {
            button.visibleProperty().bind(orderable);
            button.managedProperty().bind(orderable);
            button.disableProperty().bind(selectedView.getSelectionModel().selectedItemProperty().isNull());
        }
        availableView.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2)
            {
                move(availableView, availableElements, selectedElements);
            }
        });
        selectedView.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2)
            {
                move(selectedView, selectedElements, availableElements);
            }
        });
        addRow(0, availableView, new VBox(6, add, remove), selectedView, new VBox(6, up, down));
    }

    public ObservableList<T> getAvailableElements()
    {
        return availableElements;
    }

    public ObservableList<T> getSelectedElements()
    {
        return selectedElements;
    }

    public BooleanProperty orderableProperty()
    {
        return orderable;
    }

    public void setAvailableListComparator(Comparator<T> comparator)
    {
        sortedAvailable.setComparator(comparator);
    }

    // Shows the selected list sorted; the order of getSelectedElements stays as it is.
    public void setSelectedListComparator(Comparator<T> comparator)
    {
        sortedSelected.setComparator(comparator);
    }

    private static Button createButton(ESchillerIcon icon, String id)
    {
        final Button button = new Button(null, SchillerIconViewFactory.createGlyph(icon));
        button.setId(id);
        button.setMaxWidth(Double.MAX_VALUE);
        return button;
    }

    private void move(ListView<T> fromView, ObservableList<T> from, ObservableList<T> to)
    {
        final List<T> items = List.copyOf(fromView.getSelectionModel().getSelectedItems());
        fromView.getSelectionModel().clearSelection();
        from.removeAll(items);
        to.addAll(items);
    }

    // Moves the selected element within the selected list; only while that list is shown in its own order.
    private void shift(int offset)
    {
        final T item = selectedView.getSelectionModel().getSelectedItem();
        final int index = selectedElements.indexOf(item);
        final int target = index + offset;
        if (item == null || sortedSelected.getComparator() != null || target < 0 || target >= selectedElements.size())
        {
            return;
        }
        selectedElements.remove(index);
        selectedElements.add(target, item);
        selectedView.getSelectionModel().clearAndSelect(target);
    }
}
