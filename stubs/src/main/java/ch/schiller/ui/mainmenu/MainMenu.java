package ch.schiller.ui.mainmenu;

import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.ui.mainmenu.MainMenu, written from its callers.
// The slide-in main menu: a column of entries, separators and entries kept at the bottom.
public class MainMenu extends VBox
{
    private final VBox items = new VBox();
    private final VBox bottomItems = new VBox();

    public MainMenu()
    {
        getStyleClass().add("main-menu");
        Region spacer = new Region();
        VBox.setVgrow(spacer, Priority.ALWAYS);
        getChildren().addAll(items, spacer, bottomItems);
        setVisible(false);
    }

    public void addMenuItem(MenuAction action)
    {
        items.getChildren().add(createButton(action));
    }

    public void addBottomMenuItem(MenuAction action)
    {
        bottomItems.getChildren().add(createButton(action));
    }

    public void addSeparator()
    {
        items.getChildren().add(new Separator());
    }

    public void showMenu()
    {
        setVisible(true);
        toFront();
    }

    public void hideMenu()
    {
        setVisible(false);
    }

    public void toggleMenu()
    {
        if (isVisible()) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    private Button createButton(MenuAction action)
    {
        Button button = new Button();
        button.setId(action.getKey());
        button.getStyleClass().add("main-menu-item");
        button.setMaxWidth(Double.MAX_VALUE);
        button.textProperty().bind(action.textProperty());
        button.graphicProperty().bind(action.graphicProperty());
        button.disableProperty().bind(action.disabledProperty());
        button.visibleProperty().bind(action.visibleProperty());
        button.managedProperty().bind(action.visibleProperty());
        button.setOnAction(e -> {
            hideMenu();
            action.handle(e);
        });
        return button;
    }
}
