/*
 * Puts the worklist manager on the home screen, opening the WorklistManager initial activity under
 * KEY. It is offered only when the network bootstrap setting is on and the license has the
 * worklist manager option. The button is created on first request and kept until dispose releases
 * it.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.homescreen.AbstractWorkflowAction;
import ch.schiller.semaft.activity.homescreen.HomeScreenButton;
import ch.schiller.semaft.activity.homescreen.IHomeScreenAction;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.general.EInitialActivity;

import javafx.scene.Node;

/**
 * Home Screen action to load application and/or open the activity
 */
public class WorklistManagerHomeScreenAction extends AbstractWorkflowAction implements IHomeScreenAction
{
	public static final String KEY = "WorklistManagerHomeScreenAction";
	private HomeScreenButton button;

	public WorklistManagerHomeScreenAction()
	{
		super(EInitialActivity.WorklistManager, KEY);
	}

	/**
	 * Synchronized lazy creation keeps a single button; after dispose, the next call builds a new
	 * one.
	 */
	public synchronized Node getActionGraphic()
	{
		if (button == null)
		{
			button = new HomeScreenButton(this);
		}
		return button;
	}

	@Override
	public boolean isAvailable()
	{
		// The && short-circuits, so the license service is looked up only when the network setting
		// is true.
		return BootstrapSettingsProvider.NETWORK.get()
				&& ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.WorklistManager);
	}

	@Override
	public void dispose()
	{
		if (button != null)
		{
			button.dispose();
			button = null;
		}
	}

	@Override
	public Node createHomeScreenGraphic()
	{
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.TASKS);
	}

	public Node createConfigMenuGraphic()
	{
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.TASKS);
	}
}
