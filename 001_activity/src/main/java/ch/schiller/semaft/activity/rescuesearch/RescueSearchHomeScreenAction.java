/*
 * Supplies the rescue search entry on the home screen: a lazily created button, rescue icons for
 * the home screen and the config menu, and availability tied to a license option. The button is
 * created on the first request and released by dispose. A request after dispose builds a new
 * button.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

public class RescueSearchHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction
{
	public static final String KEY = "RescueSearchWorkflowAction";

	private HomeScreenButton button;

	public RescueSearchHomeScreenAction()
	{
		super(EInitialActivity.RescueSearch, KEY);
	}

	/**
	 * Synchronized so that concurrent first calls do not create two buttons.
	 */
	public synchronized Node getActionGraphic()
	{
		if (button == null)
		{
			button = new HomeScreenButton(this);
		}
		return button;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Node createHomeScreenGraphic()
	{
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.RESCUE);
	}

	public Node createConfigMenuGraphic()
	{
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.RESCUE);
	}

	@Override
	public boolean isAvailable()
	{
		// Available only when the license service reports the RescueSearchAndCardBin option.
		return ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RescueSearchAndCardBin);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose()
	{
		if (button != null)
		{
			button.dispose();
			// Cleared so that a later getActionGraphic call creates a fresh button instead of
			// returning the disposed one.
			button = null;
		}
	}
}
