package ch.schiller.fx.components.icon;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

// Stand-in for the missing library type ch.schiller.fx.components.icon.SchillerIconViewFactory, written from its callers.
public final class SchillerIconViewFactory
{
    public static final String ICON_STYLE_CLASS = "schiller-icon";

    private SchillerIconViewFactory()
    {
    }

    public static Label createGlyph(ESchillerIcon icon)
    {
        final Label label = new Label(icon.getGlyph());
        label.getStyleClass().addAll(ICON_STYLE_CLASS, "icon-" + icon.name().toLowerCase().replace('_', '-'));
        return label;
    }

    // The second icon is drawn small in the lower right corner of the first.
    public static Node createStackedIcon(ESchillerIcon baseIcon, ESchillerIcon overlayIcon)
    {
        final Label overlay = createGlyph(overlayIcon);
        overlay.getStyleClass().add("stacked-overlay");
        overlay.setStyle("-fx-font-size: 0.6em;");
        final StackPane pane = new StackPane(createGlyph(baseIcon), overlay);
        StackPane.setAlignment(overlay, javafx.geometry.Pos.BOTTOM_RIGHT);
        pane.getStyleClass().add("stacked-icon");
        return pane;
    }
}
