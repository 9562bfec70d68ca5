/*
 * Holds the rescue-specific search criteria as JavaFX properties on top of the base recording
 * search model, so that a pane can bind to them. getSearch copies these values into a saved search
 * object, and setSearch loads them back from one. buildConditions turns each criterion that is set
 * into a query condition and adds it to the base set. The recording type list is pinned to Rescue
 * both at construction and after clear, so every query built here targets rescue recordings.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRescue;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.activity.recordingsearch.BaseRecordingSearchModel;
import ch.schiller.semaft.settings.search.custom.EChoiceState;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.semaft.settings.search.custom.RescueRecordingSearch;
import ch.schiller.services.settings.IntegerSettingsProperty;

import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class RescueRecordingSearchModel extends BaseRecordingSearchModel<RescueRecordingSearch>
{
	/**
	 * buildConditions skips each of these four properties when it is null (or blank, for the two
	 * strings), so null means no restriction on that criterion.
	 */
	private final StringProperty interventionId = new SimpleStringProperty();
	private final StringProperty deviceId = new SimpleStringProperty();
	private final ObjectProperty<EChoiceState> analysis = new SimpleObjectProperty<>();
	private final ObjectProperty<EChoiceState> shocks = new SimpleObjectProperty<>();

	public RescueRecordingSearchModel(final EDateType defaultDateType, final IntegerSettingsProperty maxResultSetting)
	{
		super(defaultDateType, maxResultSetting);
		// Restricts the inherited recording type list to rescue recordings only.
		getRecordingTypes().setAll(ERecordingType.Rescue);
	}

	public String getInterventionId()
	{
		return this.interventionId.get();
	}

	public String getDeviceId()
	{
		return this.deviceId.get();
	}

	public EChoiceState getAnalysis()
	{
		return this.analysis.get();
	}

	public EChoiceState getShocks()
	{
		return this.shocks.get();
	}

	public void setInterventionId(final String interventionId)
	{
		this.interventionId.set(interventionId);
	}

	public void setDeviceId(final String deviceId)
	{
		this.deviceId.set(deviceId);
	}

	public void setAnalysis(final EChoiceState analysis)
	{
		this.analysis.set(analysis);
	}

	public void setShocks(final EChoiceState shocks)
	{
		this.shocks.set(shocks);
	}

	public StringProperty interventionIdProperty()
	{
		return this.interventionId;
	}

	public StringProperty deviceIdProperty()
	{
		return this.deviceId;
	}

	public ObjectProperty<EChoiceState> analysisProperty()
	{
		return this.analysis;
	}

	public ObjectProperty<EChoiceState> shocksProperty()
	{
		return this.shocks;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RescueRecordingSearch getSearch()
	{
		// The base class fills in the shared criteria first, and the rescue fields are then
		// written onto that same object.
		RescueRecordingSearch search = super.getSearch();

		search.setInterventionId(this.interventionId.get());
		search.setDeviceId(this.deviceId.get());
		search.setAnalysis(this.analysis.get());
		search.setShocks(this.shocks.get());

		return search;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSearch(RescueRecordingSearch search)
	{
		this.interventionId.set(search.getInterventionId());
		this.deviceId.set(search.getDeviceId());
		this.analysis.set(search.getAnalysis());
		this.shocks.set(search.getShocks());

		super.setSearch(search);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected RescueRecordingSearch createSearch()
	{
		return new RescueRecordingSearch();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear()
	{
		this.interventionId.set(null);
		this.deviceId.set(null);
		this.analysis.set(null);
		this.shocks.set(null);

		// Rescue is set again after the base clear, so a cleared model searches only rescue
		// recordings, just as it does after construction.
		super.clear();

		getRecordingTypes().setAll(ERecordingType.Rescue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<ICondition> buildConditions()
	{
		// Add built conditions of the base recording search model
		Set<ICondition> conditions = new HashSet<>(super.buildConditions());

		// InterventionId
		if (Strings.isNotBlank(interventionId.get()))
		{
			// The intervention id is matched against the visit's visitId field through the
			// inherited string condition builder.
			conditions.add(buildStringCondition("visit.visitId", interventionId.get()));
		}

		// DeviceId
		if (Strings.isNotBlank(deviceId.get()))
		{
			conditions.add(buildStringCondition("deviceId", deviceId.get()));
		}

		// Analysis
		if (analysis.get() != null)
		{
			// Analysis and shocks are tested as counts on the rescue measurement;
			// buildChoiceStateCondition decides between a greater-than and an equals test.
			conditions.add(buildChoiceStateCondition("numberOfAedAnalyses", analysis.get()));
		}

		// Shocks
		if (shocks.get() != null)
		{
			conditions.add(buildChoiceStateCondition("numberOfDeliveredShocks", shocks.get()));
		}

		return conditions;
	}

	/**
	 * Maps a choice state to a count test on a MeasurementRescue field. Yes becomes count > 0, and
	 * every other non-null state becomes count == 0. For example, shocks set to Yes yields
	 * numberOfDeliveredShocks > 0.
	 */
	private ICondition buildChoiceStateCondition(final String fieldName, final EChoiceState choiceState)
	{
		Field<Integer> field = new Field<>("measurement", MeasurementRescue.class, fieldName);
		if (choiceState == EChoiceState.Yes)
		{
			return SimpleCondition.greaterThan(field, 0);
		}
		else
		{
			return SimpleCondition.equals(field, 0);
		}
	}
}
