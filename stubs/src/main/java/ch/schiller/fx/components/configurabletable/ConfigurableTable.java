package ch.schiller.fx.components.configurabletable;

import ch.schiller.services.settings.SettingsPropertyBase;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import org.controlsfx.control.action.Action;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.ConfigurableTable, written from its callers:
// a TableView whose columns come from column definitions and whose column order, widths, visibility and sorting
// are read from and written back to a TableConfig setting. The rows live in the backing items; the table shows
// them sorted by its comparator.
public abstract class ConfigurableTable<S, D extends IColumnDefinition> extends TableView<S> implements ILifecycleComponent
{
    private static final double DEFAULT_WIDTH = 0.1;
    private static final double WIDTH_SCALE = 1000;

    private final SettingsPropertyBase<TableConfig> setting;
    private final ObservableList<S> backingItems = FXCollections.observableArrayList();
    private final List<D> columnDefinitions = new ArrayList<>();
    private final List<Consumer<TableColumn<S, ?>>> columnListeners = new ArrayList<>();
    private final ChangeListener<TableConfig> settingListener = (o, ov, nv) -> applyConfig(nv);
    private boolean applying;
    private boolean resumed;

    protected ConfigurableTable(SettingsPropertyBase<TableConfig> setting)
    {
        this.setting = setting;
        final SortedList<S> sortedItems = new SortedList<>(backingItems);
        sortedItems.comparatorProperty().bind(comparatorProperty());
        setItems(sortedItems);
        setTableMenuButtonVisible(true);
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);
        getStyleClass().add("configurable-table");
    }

    public abstract <T> Callback<TableColumn.CellDataFeatures<S, T>, ObservableValue<T>> createCellValueFactory(D definition);

    // Returns a cell factory for the column, e.g. TableColumn.DEFAULT_CELL_FACTORY.
    public abstract Callback<?, ?> createCellRenderer(D definition);

    public ObservableList<S> getBackingItems()
    {
        return backingItems;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setColumnDefinitions(Collection<? extends D> definitions)
    {
        columnDefinitions.clear();
        columnDefinitions.addAll(definitions);
        getSortOrder().clear();
        getColumns().clear();
        for (D definition : columnDefinitions)
        {
            final ConfigurableTableColumn<S, Object> column = new ConfigurableTableColumn<>(definition);
            column.setCellValueFactory(createCellValueFactory(definition));
            column.setCellFactory((Callback) createCellRenderer(definition));
            column.visibleProperty().addListener((o, ov, nv) -> {
                if (!applying)
                {
                    for (Consumer<TableColumn<S, ?>> listener : new ArrayList<>(columnListeners))
                    {
                        listener.accept(column);
                    }
                }
            });
            getColumns().add(column);
        }
        applyConfig(setting == null ? null : setting.get());
    }

    public Collection<D> getColumnDefinitions()
    {
        return columnDefinitions;
    }

    // The listener is told about every column whose visibility the user changes.
    public void addColumnListener(Consumer<TableColumn<S, ?>> listener)
    {
        columnListeners.add(listener);
    }

    public void removeColumnListener(Consumer<TableColumn<S, ?>> listener)
    {
        columnListeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public <T> ConfigurableTableColumn<S, T> getColumnForConfig(String columnId)
    {
        for (TableColumn<S, ?> column : getColumns())
        {
            if (column instanceof ConfigurableTableColumn && ((ConfigurableTableColumn<S, ?>) column).getColumnId().equals(columnId))
            {
                return (ConfigurableTableColumn<S, T>) column;
            }
        }
        return null;
    }

    // Selects exactly the shown rows whose items are in the collection (a copy is taken first, so the
    // collection may be one that follows the selection).
    public void setSelectedItems(Collection<? extends S> items)
    {
        final List<S> toSelect = new ArrayList<>(items);
        getSelectionModel().clearSelection();
        for (S item : toSelect)
        {
            final int index = getItems().indexOf(item);
            if (index >= 0)
            {
                getSelectionModel().select(index);
            }
        }
    }

    // The action runs when the key is pressed while the table has the focus and the action is enabled.
    public void installKeyAction(KeyCode keyCode, Action action)
    {
        addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == keyCode && action != null && !action.isDisabled())
            {
                action.handle(new ActionEvent(this, this));
                event.consume();
            }
        });
    }

    // The consumer gets the item of a row that is double-clicked with the primary button.
    public void setOnDoubleClick(Consumer<S> consumer)
    {
        addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getButton() != MouseButton.PRIMARY || event.getClickCount() != 2)
            {
                return;
            }
            Node node = event.getPickResult().getIntersectedNode();
            while (node != null && node != this && !(node instanceof TableRow))
            {
                node = node.getParent();
            }
            if (node instanceof TableRow && !((TableRow<?>) node).isEmpty())
            {
                @SuppressWarnings("unchecked")
                final S item = ((TableRow<S>) node).getItem();
                consumer.accept(item);
            }
        });
    }

    // Applies the stored layout and follows its changes until onPause.
    public void onResume()
    {
        if (setting != null && !resumed)
        {
            resumed = true;
            applyConfig(setting.get());
            setting.addListener(settingListener);
        }
    }

    // Writes the current layout into the setting.
    public void onPause()
    {
        if (setting != null && resumed)
        {
            resumed = false;
            setting.removeListener(settingListener);
            final TableConfig config = createConfig();
            if (!config.equals(setting.get()))
            {
                setting.set(config);
            }
        }
    }

    public void onDestroy()
    {
        onPause();
    }

    private void applyConfig(TableConfig config)
    {
        if (getColumns().isEmpty())
        {
            return;
        }
        applying = true;
        try
        {
            final List<TableColumn<S, ?>> columns = new ArrayList<>(getColumns());
            final List<TableColumn<S, ?>> sorted = new ArrayList<>();
            if (config != null)
            {
                columns.sort(Comparator.comparingInt(column -> {
                    final ColumnConfig columnConfig = config.getElement(column.getId());
                    return columnConfig == null ? Integer.MAX_VALUE : columnConfig.getIndex();
                }));
            }
            for (TableColumn<S, ?> column : columns)
            {
                final ColumnConfig columnConfig = config == null ? null : config.getElement(column.getId());
                if (columnConfig == null)
                {
                    // Without a layout every column is shown; a layout hides the columns it does not name.
                    column.setVisible(config == null);
                    column.setPrefWidth(DEFAULT_WIDTH * WIDTH_SCALE);
                    continue;
                }
                column.setVisible(columnConfig.isVisible());
                column.setPrefWidth((columnConfig.getWidth() > 0 ? columnConfig.getWidth() : DEFAULT_WIDTH) * WIDTH_SCALE);
                if (columnConfig.getSortOrder() >= 0 && column.isSortable())
                {
                    column.setSortType(columnConfig.getSortType());
                    sorted.add(column);
                }
            }
            if (config != null)
            {
                sorted.sort(Comparator.comparingInt(column -> config.getElement(column.getId()).getSortOrder()));
            }
            getColumns().setAll(columns);
            getSortOrder().setAll(sorted);
        }
        finally
        {
            applying = false;
        }
    }

    private TableConfig createConfig()
    {
        double totalWidth = 0;
        for (TableColumn<S, ?> column : getColumns())
        {
            if (column.isVisible())
            {
                totalWidth += column.getWidth();
            }
        }
        final Set<ColumnConfig> configs = new LinkedHashSet<>();
        int index = 0;
        for (TableColumn<S, ?> column : getColumns())
        {
            final ColumnConfig columnConfig = new ColumnConfig(column.getId(), index++);
            columnConfig.setVisible(column.isVisible());
            if (column.isVisible() && totalWidth > 0)
            {
                // Rounded, so that a layout the user did not change is stored unchanged.
                columnConfig.setWidth(Math.round(column.getWidth() / totalWidth * 1000) / 1000.0);
            }
            else
            {
                final ColumnConfig stored = setting.get() == null ? null : setting.get().getElement(column.getId());
                columnConfig.setWidth(stored == null ? 0 : stored.getWidth());
            }
            final int sortOrder = getSortOrder().indexOf(column);
            columnConfig.setSortOrder(sortOrder);
            columnConfig.setSortType(column.getSortType());
            configs.add(columnConfig);
        }
        return new TableConfig(configs);
    }
}
