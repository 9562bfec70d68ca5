/*
 * Builds a two-column legend that is shown as scrollable content with no header. The left column
 * holds a title and five phase entries, each with a background-swatch icon. The right column holds
 * a title and five event entries, each with an exclamation-circle icon. All texts are I18N
 * translations keyed under this class. The code sets no colors itself: each entry gets only its
 * own style class, so its look depends on the stylesheet rules for that class.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.contentheader.IContentHeaderNode;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * The legend showing what the phase colors and the event icons mean
 */
public final class ColorAndEventLegendHeaderNode implements IContentHeaderNode
{

	/**
	 * The grid holds the legend cells; it is the only child of the scroll pane and carries the
	 * "color-event-legend" style class.
	 */
	private final GridPane gridPane;
	private final ScrollPane content;

	public ColorAndEventLegendHeaderNode()
	{
		super();

		gridPane = new GridPane();
		// Raising the minimum width to the preferred width keeps layout parents from shrinking the
		// pane below the width its grid asks for.
		content = new ScrollPane(gridPane) {

			@Override
			protected double computeMinWidth(double height)
			{
				return computePrefWidth(height);
			}
		};
		gridPane.getStyleClass().add("color-event-legend");

		// Column 0, rows 0 to 5: the title, then the five phase entries in the same order as the
		// phase colors.
		gridPane.addColumn(0,
				createTitleLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.Phases.Text")),
				createColorLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.Analysis.Text"), "analysis-label"),
				createColorLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.AdequateCC.Text"), "adequate-cc-label"),
				createColorLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.InaccurateCC.Text"), "inaccurate-cc-label"),
				createColorLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.BadCC.Text"), "bad-cc-label"),
				createColorLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.ElectrodeDisconnected.Text"),
						"electrode-disconnected-label"));
		// Column 1 uses the same icon for every event entry, so only the style class tells the
		// entries apart.
		gridPane.addColumn(1,
				createTitleLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.Events.Text")),
				createIconLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.AnalysisEvents.Text"), "analysis-event-label"),
				createIconLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.CprEvents.Text"), "cpr-event-label"),
				createIconLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.ShockEvents.Text"), "shock-event-label"),
				createIconLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.ManualEvents.Text"), "manual-event-label"),
				createIconLabel(I18N.translate(ColorAndEventLegendHeaderNode.class, "ColorAndEventLegendHeaderNode.OtherEvents.Text"), "other-event-label"));
	}

	/**
	 * The legend has no header row, so null is returned and only the content is supplied.
	 */
	@Override
	public HBox getHeader()
	{
		return null;
	}

	@Override
	public Region getContent()
	{
		return content;
	}

	/**
	 * Phase entries use the background-swatch icon, which their style class can tint.
	 */
	private Node createColorLabel(String text, String styleClass)
	{
		return createLabel(ESchillerIcon.BACKGROUND_ICON, text, styleClass);
	}

	private Node createIconLabel(String text, String styleClass)
	{
		return createLabel(ESchillerIcon.EXCLAMATION_CIRCLE, text, styleClass);
	}

	/**
	 * Each call creates a new icon node, because a JavaFX node can have only one parent and so
	 * cannot be shared between labels.
	 */
	private Node createLabel(ESchillerIcon icon, String text, String styleClass)
	{
		final Label result = new Label(text, icon.createIconLabel());
		result.getStyleClass().add(styleClass);

		return result;
	}

	/**
	 * Title labels carry no graphic and are styled through the "title" class.
	 */
	private Node createTitleLabel(String text)
	{
		final Label result = new Label(text);
		result.getStyleClass().add("title");

		return result;
	}


}
