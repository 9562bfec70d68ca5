/*
 * Provides a menu button that picks which chart series are visible: a "*" entry shows every
 * series, and one numbered entry per series shows only that series. Any change to the series list
 * rebuilds the whole menu, resets the selection to "*" and rebinds the visibility of each series
 * node. The selection is held as each item's disabled state, so the chosen item is disabled and
 * all others are enabled, which also keeps it from being picked again.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * Analyze tool that lets you choose which single trial (or all trials) to
 * show inside the chart.
 */
final class TrialSelectionTool extends MenuButton
{
    private final ObservableList<Series>             data = FXCollections.observableArrayList();
    /**
     * Holds the writable flag behind each item's disable property, so an action handler can reset
     * every item before marking its own.
     */
    private final Map<MenuItem, BooleanProperty>     itemMap = new HashMap<MenuItem, BooleanProperty>();
    /**
     * True exactly while the "*" item is the selected, disabled one; every series' visibility ORs
     * this value in.
     */
    private final BooleanProperty                    showAll = new SimpleBooleanProperty();

    private final TextIcon                           icon;

    public TrialSelectionTool()
    {
        super();

        setId("TrialSelectionTool");
        setFocusTraversable(false);
        getStyleClass().addAll("sidebar-tool", "trial-selection-tool");

        // set initial tool icon
        icon = new TextIcon("", ESchillerIcon.SPIRO_TRIALS);
        setGraphic(icon);

        // rebuild menu if series data changes
        data.addListener((ListChangeListener.Change<? extends Series> change) -> updateMenu());
    }

    public ObservableList<Series> getData()
    {
        return data;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // MODEL
    // ///////////////////////////////////////////////////////////////////////////

    private void updateMenu()
    {
        // remove previous menu items
        itemMap.clear();
        getItems().clear();

        // menu item showing all trials, selected initially
        final MenuItem allItem = new MenuItem("*");
        addItem(allItem, "");
        showAll.bind(allItem.disableProperty());
        // Running the handler directly makes "*" the selection after every rebuild, so all series
        // are visible and the icon text is empty.
        allItem.getOnAction().handle(new ActionEvent(allItem, null));

        for (int i = 0; i < data.size(); i++)
        {
            final MenuItem item = new MenuItem(String.valueOf(i + 1));
            addItem(item, item.getText());

            // bind individual serie visibility to menu item
            final Series series = data.get(i);
            // For example, with three series and item "2" chosen, showAll is false and only
            // data.get(1) has a disabled item, so only that node shows.
            series.getNode().visibleProperty()
                  .bind(item.disableProperty().or(showAll));
        }
    }

    private void addItem(final MenuItem item, final String itemText)
    {
        final BooleanProperty disable = new SimpleBooleanProperty(false);
        // The reset loop also clears this item's own flag, so setting it afterwards is what leaves
        // exactly this item disabled.
        item.setOnAction((EventHandler<ActionEvent>) event ->
            {
                // change scope icon
                icon.setText(itemText);

                // enable all items directly
                itemMap.values().stream()
                       .forEach(i -> i.set(false));

                // disable the selected item last
                disable.set(true);
            });

        item.disableProperty().bind(disable);

        itemMap.put(item, disable);
        getItems().add(item);
    }
}
