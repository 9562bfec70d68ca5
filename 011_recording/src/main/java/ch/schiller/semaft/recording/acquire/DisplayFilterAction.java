/*
 * Toolbar action that shows the current display filter as a labelled icon. A click steps the
 * filter to the previous entry of the available-filters list, wrapping around at the start. The
 * owner fills availableFilters, reads or sets displayFilterProperty and sets filteringProperty.
 * The action stays disabled while fewer than two filters are listed or while filtering is true.
 * Every change of displayFilter swaps in the cached icon for the new value.
 */
package ch.schiller.semaft.recording.acquire;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.EnumMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Shows the currently active display filter and lets the user
 * cycle through the available filters.
 */
public final class DisplayFilterAction extends ActivityAction {
//////////////////////////////////////////////////////////////////////////////
//  Var
//////////////////////////////////////////////////////////////////////////////

    public static final String KEY = "DisplayFilterAction";

    /**
     * Lazily populated to prevent too many icon-creations
     */
    private final Map<EApplicableFilter, TextIcon> filterIcons = new EnumMap<>(EApplicableFilter.class);
    /**
     * Filled by the owner; its order defines the order in which clicks step through the filters.
     */
    private final ObservableList<EApplicableFilter> availableFilters = FXCollections.observableArrayList();
    private final ObjectProperty<EApplicableFilter> displayFilter = new SimpleObjectProperty<>(EApplicableFilter.OFF);
    private final BooleanProperty filtering = new SimpleBooleanProperty();

//////////////////////////////////////////////////////////////////////////////
//  Init
//////////////////////////////////////////////////////////////////////////////

    public DisplayFilterAction() {
        super(KEY, I18N.translate(DisplayFilterAction.class, "DisplayFilterAction.Text"), null);

        setEventHandler(e -> cycleDisplayFilter());
        this.disabledProperty().bind(Bindings.size(this.availableFilters).lessThan(2).or(this.filtering));

        // updateGraphics calls displayFilter.get(), which revalidates the property, so this
        // invalidation listener keeps firing on every later change.
        displayFilter.addListener((InvalidationListener) o -> updateGraphics());

        this.getStyleClass().add("navigation-action");
        // The listener fires only on changes, so the icon for the initial OFF value is set here.
        updateGraphics();
    }

//////////////////////////////////////////////////////////////////////////////
//  Implementation
//////////////////////////////////////////////////////////////////////////////

    private void cycleDisplayFilter() {
        // Steps one entry back. With filters [OFF, A, B] and A current, index 1 becomes 0 and OFF
        // is chosen. From OFF, index 0 becomes -1 and wraps to B. A current filter missing from
        // the list gives indexOf -1, so -2, which also wraps to the last entry.
        int currentIdx = availableFilters.indexOf(displayFilter.get()) - 1;

        if (currentIdx < 0) {
            currentIdx = availableFilters.size() - 1;
        }

        displayFilter.set(availableFilters.get(currentIdx));
        setGraphic(getGraphics(displayFilter.get()));
    }

    private void updateGraphics() {
        setGraphic(getGraphics(displayFilter.get()));
    }

//////////////////////////////////////////////////////////////////////////////
//  Properties
//////////////////////////////////////////////////////////////////////////////

    public ObjectProperty<EApplicableFilter> displayFilterProperty() {
        return displayFilter;
    }

    public ObservableList<EApplicableFilter> getAvailableFilters() {
        return availableFilters;
    }

    public BooleanProperty filteringProperty() {
        return filtering;
    }

//////////////////////////////////////////////////////////////////////////////
//  Auxiliary
//////////////////////////////////////////////////////////////////////////////

    private TextIcon getGraphics(EApplicableFilter filter) {
        // Each filter's icon is built on first use and then reused, so repeated cycling does not
        // create new nodes.
        TextIcon icon = filterIcons.get(filter);

        if (icon == null) {
            icon = new TextIcon(EnumTranslator.translate(filter), ESchillerIcon.LOWPASS);
            icon.getStyleClass().add("filter-action");
            filterIcons.put(filter, icon);
        }
        return icon;
    }
}
