package ch.schiller.settings;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.settings.SettingsView, written from its callers: the page browser
// of the settings activity. Left: a filter field and the tree of categories (the ISettingsPageProviders registered in
// ServiceLookup) with their pages; right: the selected page. The divider position is kept in percent.
public class SettingsView extends ActivityView<SplitPane>
{
    private final SettingsModel model;
    private final BooleanProperty filterVisible = new SimpleBooleanProperty(this, "filterVisible", false);
    private final ObjectProperty<Integer> dividerPosition = new SimpleObjectProperty<>(this, "dividerPosition", 25);
    private final TextField filterField = new TextField();
    private final TreeView<Object> tree = new TreeView<>();
    private final ScrollPane pageArea = new ScrollPane();
    private ISettingsPage shownPage;

    public SettingsView(final SettingsModel model, final Navigator navigator)
    {
        super(navigator, ESettingsViews.SettingsView, ESchillerIcon.GEAR.createIconLabel());
        this.model = model;
    }

    public void showFilter(final boolean show)
    {
        filterVisible.set(show);
    }

    /** The position of the divider between tree and page, in percent of the width. */
    public ObjectProperty<Integer> dividerPositionProperty()
    {
        return dividerPosition;
    }

    @Override
    protected SplitPane onCreate()
    {
        filterField.setId("SettingsFilterField");
        filterField.visibleProperty().bind(filterVisible);
        filterField.managedProperty().bind(filterVisible);
        filterField.textProperty().addListener((obs, o, n) -> rebuildTree(n));

        tree.setShowRoot(false);
        tree.setCellFactory(view -> new javafx.scene.control.TreeCell<Object>()
        {
            @Override
            protected void updateItem(final Object item, final boolean empty)
            {
                super.updateItem(item, empty);
                if (empty || item == null)
                {
                    setText(null);
                }
                else if (item instanceof ISettingsPage)
                {
                    setText(((ISettingsPage) item).getTitle());
                }
                else
                {
                    setText(((ISettingsPageProvider) item).getCategoryName());
                }
            }
        });
        tree.getSelectionModel().selectedItemProperty().addListener((obs, o, n) -> showPage(n == null ? null : n.getValue()));
        VBox.setVgrow(tree, Priority.ALWAYS);
        rebuildTree(null);

        pageArea.setFitToWidth(true);
        final SplitPane splitPane = new SplitPane(new VBox(5, filterField, tree), pageArea);
        splitPane.getStyleClass().add("settings-view");
        splitPane.setDividerPositions(percent(dividerPosition.get()));
        dividerPosition.addListener((obs, o, n) ->
        {
            if (n != null && Math.abs(splitPane.getDividerPositions()[0] - percent(n)) > 0.005)
            {
                splitPane.setDividerPositions(percent(n));
            }
        });
        splitPane.getDividers().get(0).positionProperty().addListener((obs, o, n) ->
                dividerPosition.set((int) Math.round(n.doubleValue() * 100)));
        return splitPane;
    }

    // The page shown is hidden while the view is paused (another view of the screen, or the screen left), so its values
    // are written, and shown again on resume, so it reads the settings afresh.
    @Override
    public void onResume()
    {
        super.onResume();
        if (shownPage != null)
        {
            shownPage.onDisplay();
        }
    }

    @Override
    public void onPause()
    {
        if (shownPage != null)
        {
            shownPage.onHide();
        }
        super.onPause();
    }

    private static double percent(final Integer value)
    {
        return value == null ? 0.25 : Math.max(0, Math.min(100, value)) / 100.0;
    }

    private void rebuildTree(final String filter)
    {
        final String needle = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        final TreeItem<Object> root = new TreeItem<>();
        final List<ISettingsPageProvider> providers = new ArrayList<>(ServiceLookup.lookupAll(ISettingsPageProvider.class));
        providers.sort(Comparator.comparingInt(ISettingsPageProvider::getPosition));
        for (final ISettingsPageProvider provider : providers)
        {
            final List<ISettingsPage> pages = new ArrayList<>(provider.getSettingsPages());
            pages.sort(Comparator.comparingInt(ISettingsPage::getPosition));
            final TreeItem<Object> category = new TreeItem<>(provider);
            for (final ISettingsPage page : pages)
            {
                if (matches(provider, page, needle))
                {
                    category.getChildren().add(new TreeItem<>(page));
                }
            }
            if (!category.getChildren().isEmpty())
            {
                category.setExpanded(!needle.isEmpty());
                root.getChildren().add(category);
            }
        }
        tree.setRoot(root);
    }

    private static boolean matches(final ISettingsPageProvider provider, final ISettingsPage page, final String needle)
    {
        if (needle.isEmpty() || contains(provider.getCategoryName(), needle) || contains(page.getTitle(), needle))
        {
            return true;
        }
        for (final String key : page.getSearchKeys())
        {
            if (contains(key, needle))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(final String text, final String needle)
    {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    private void showPage(final Object item)
    {
        if (shownPage != null)
        {
            shownPage.lockedProperty().unbind();
            shownPage.onHide();
            shownPage = null;
        }
        if (item instanceof ISettingsPage)
        {
            shownPage = (ISettingsPage) item;
            shownPage.lockedProperty().bind(model.lockedProperty());
            pageArea.setContent(shownPage.getSettingsPageNode());
            shownPage.onDisplay();
        }
        else
        {
            pageArea.setContent(null);
        }
    }
}
