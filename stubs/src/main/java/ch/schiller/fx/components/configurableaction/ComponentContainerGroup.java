package ch.schiller.fx.components.configurableaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.MouseEvent;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.ComponentContainerGroup, written from its callers:
// places the configurable actions into the containers as the layout setting says; in edit mode a click on a
// container offers the unused actions for it and writes the changed layout back into the layout property.
public class ComponentContainerGroup
{
    private static final String EDIT_MODE_STYLE_CLASS = "edit-mode";

    private final List<ComponentContainer> containers = new ArrayList<>();
    private final Map<String, IConfigurableAction> actions = new LinkedHashMap<>();
    private final ObjectProperty<ActivityConfig> layoutSetting = new SimpleObjectProperty<>(this, "layoutSetting");
    private final BooleanProperty actionEditMode = new SimpleBooleanProperty(this, "actionEditMode");
    private final ObservableList<String> usedActionKeys = FXCollections.observableArrayList();
    private final List<String> ownKeys = new ArrayList<>();
    private ContextMenu menu;

    public ComponentContainerGroup()
    {
        layoutSetting.addListener((o, ov, nv) -> applyLayout());
        actionEditMode.addListener((o, ov, nv) -> {
            for (ComponentContainer container : containers)
            {
                if (nv)
                {
                    container.getStyleClass().add(EDIT_MODE_STYLE_CLASS);
                }
                else
                {
                    container.getStyleClass().remove(EDIT_MODE_STYLE_CLASS);
                }
            }
            if (!nv && menu != null)
            {
                menu.hide();
            }
        });
    }

    public void addContainer(ComponentContainer container)
    {
        containers.add(container);
        container.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            if (actionEditMode.get())
            {
                showMenu(container, event);
                event.consume();
            }
        });
        if (actionEditMode.get())
        {
            container.getStyleClass().add(EDIT_MODE_STYLE_CLASS);
        }
    }

    // The previous actions are disposed.
    public void setConfigurableActions(Collection<? extends IConfigurableAction> newActions)
    {
        for (ComponentContainer container : containers)
        {
            container.setAction(null);
        }
        for (IConfigurableAction action : actions.values())
        {
            action.dispose();
        }
        actions.clear();
        for (IConfigurableAction action : newActions)
        {
            actions.put(action.getKey(), action);
        }
        applyLayout();
    }

    public ObjectProperty<ActivityConfig> layoutSettingProperty()
    {
        return layoutSetting;
    }

    public BooleanProperty actionEditModeProperty()
    {
        return actionEditMode;
    }

    // The keys of the actions placed in the containers (shared with other groups through content bindings).
    public ObservableList<String> getUsedActionKeys()
    {
        return usedActionKeys;
    }

    private void applyLayout()
    {
        final ActivityConfig config = layoutSetting.get();
        final List<String> placed = new ArrayList<>();
        for (ComponentContainer container : containers)
        {
            IConfigurableAction action = null;
            if (config != null)
            {
                for (ActivityConfigElement element : config.getElements())
                {
                    if (element.getColumnIdx() == container.getColumnIdx() && element.getRowIdx() == container.getRowIdx())
                    {
                        action = actions.get(element.getKey());
                        break;
                    }
                }
            }
            if (action != null && placed.contains(action.getKey()))
            {
                action = null;
            }
            if (container.getAction() != action)
            {
                container.setAction(action);
            }
            if (action != null)
            {
                placed.add(action.getKey());
            }
        }
        for (String key : ownKeys)
        {
            usedActionKeys.remove(key);
        }
        ownKeys.clear();
        ownKeys.addAll(placed);
        usedActionKeys.addAll(placed);
    }

    private void showMenu(ComponentContainer container, MouseEvent event)
    {
        if (menu != null)
        {
            menu.hide();
        }
        menu = new ContextMenu();
        final MenuItem empty = new MenuItem("-");
        empty.setOnAction(e -> place(container, null));
        menu.getItems().addAll(empty, new SeparatorMenuItem());
        for (IConfigurableAction action : actions.values())
        {
            if (usedActionKeys.contains(action.getKey()) || !action.hasPrivilegeExpression().get())
            {
                continue;
            }
            final MenuItem item = new MenuItem(action.displayNameProperty().get(), action.createConfigMenuGraphic());
            item.setOnAction(e -> place(container, action.getKey()));
            menu.getItems().add(item);
        }
        menu.show(container, event.getScreenX(), event.getScreenY());
    }

    private void place(ComponentContainer container, String key)
    {
        final List<ActivityConfigElement> elements = new ArrayList<>();
        if (layoutSetting.get() != null)
        {
            for (ActivityConfigElement element : layoutSetting.get().getElements())
            {
                final boolean sameCell = element.getColumnIdx() == container.getColumnIdx() && element.getRowIdx() == container.getRowIdx();
                if (!sameCell && (key == null || !key.equals(element.getKey())))
                {
                    elements.add(element);
                }
            }
        }
        if (key != null)
        {
            elements.add(new ActivityConfigElement(container.getColumnIdx(), container.getRowIdx(), key));
        }
        layoutSetting.set(new ActivityConfig(elements));
    }
}
