package ch.schiller.ui.tooltip;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.util.Duration;

// Replacement for the missing library type ch.schiller.ui.tooltip.SemaTooltip, written from its callers.
// The application's tooltip: shown quickly and kept open while the pointer rests.
public class SemaTooltip extends Tooltip
{
    public SemaTooltip(String text, Node owner)
    {
        super(text);
        init();
        if (owner != null) {
            Tooltip.install(owner, this);
        }
    }

    public SemaTooltip(Node content)
    {
        init();
        setGraphic(content);
    }

    private void init()
    {
        getStyleClass().add("sema-tooltip");
        setShowDelay(Duration.millis(300));
        setShowDuration(Duration.INDEFINITE);
        setWrapText(true);
    }
}
