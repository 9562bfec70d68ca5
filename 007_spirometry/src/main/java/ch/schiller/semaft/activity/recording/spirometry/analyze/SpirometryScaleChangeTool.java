/*
 * Offers the spirometry volume and time scales as a menu of two radio groups separated by a
 * separator, and rebuilds that menu whenever the volumes or times list changes. Picking an item
 * sets selectedVolume or selectedTime. Each item listens to that property to keep its check mark
 * right, so the properties are the single source of the selection. The increase and decrease
 * methods sort the matching list and move the selection to the neighbouring entry, changing the
 * scale without going through the menu.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleGroup;

/**
 * A tool to change scale of charts for spirometry.
 */
public class SpirometryScaleChangeTool extends MenuButton {
	private final ObservableList<ESpirometryVolume> volumes = FXCollections.observableArrayList();
	private final ObservableList<ESpirometryTime> times = FXCollections.observableArrayList();

	/**
	 * These defaults hold until a caller binds or sets the property; if the selected value is not
	 * in its list, no item shows as checked and the step methods leave it unchanged because no
	 * index matches.
	 */
	private final ObjectProperty<ESpirometryVolume> selectedVolume = new SimpleObjectProperty<>(ESpirometryVolume._10_mm_per_l);
	private final ObjectProperty<ESpirometryTime> selectedTime = new SimpleObjectProperty<>(ESpirometryTime._20_mm_per_s);

	/**
	 * Creates a new instance of this class.
	 */
	public SpirometryScaleChangeTool() {
		super(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PULSE));

		setId("SpirometryScaleChangeTool");
		setFocusTraversable(false);
		getStyleClass().addAll(
			"sidebar-tool",
			"spirometry-scale-change-tool"
		);

		// The cast picks the list-change overload of addListener; any add, remove or reorder
		// recreates every item.
		volumes.addListener((ListChangeListener<Object>) c -> rebuildMenu());
		times.addListener((ListChangeListener<Object>) c -> rebuildMenu());
	}

	/**
	 * Rebuilds the menu to the current items.
	 */
	private void rebuildMenu() {
		// Discarded items reach the selection properties only through weak listeners, so the
		// properties do not keep them alive.
		getItems().clear();

		// A separate ToggleGroup per list keeps the volume and time choices independent of each
		// other.
		ToggleGroup tg = new ToggleGroup();
		for (ESpirometryVolume volume : volumes) {
			RadioMenuItem item = new VolumeItem(volume);
			getItems().add(item);
			tg.getToggles().add(item);
		}

		// The separator is added even when one or both lists are empty.
		getItems().add(new SeparatorMenuItem());

		tg = new ToggleGroup();
		for (ESpirometryTime time : times) {
			RadioMenuItem item = new TimeItem(time);
			getItems().add(item);
			tg.getToggles().add(item);
		}
	}

	public ObservableList<ESpirometryVolume> getVolumes() {
		return volumes;
	}

	public ObservableList<ESpirometryTime> getTimes() {
		return times;
	}

	public ObjectProperty<ESpirometryVolume> selectedVolumeProperty() {
		return selectedVolume;
	}

	public ObjectProperty<ESpirometryTime> selectedTimeProperty() {
		return selectedTime;
	}

	/**
	 * Sorting in place first makes "next" mean next in comparator order; with times [a, b, c] and
	 * b selected the selection becomes c, while with c selected nothing changes.
	 */
	public void increaseHorizontalScale() {
		times.sort(new ESpirometryTime.ESpirometryTimeComparator());
		for (int idx = 0; idx < times.size(); idx++) {
			if (times.get(idx) == selectedTime.get() && idx + 1 < times.size()) {
				selectedTime.set(times.get(idx + 1));
				return;
			}
		}
	}

	/**
	 * With the first entry selected, or a selection that is not in the list, the selection stays
	 * as it is.
	 */
	public void decreaseHorizontalScale() {
		times.sort(new ESpirometryTime.ESpirometryTimeComparator());
		for (int idx = 0; idx < times.size(); idx++) {
			if (times.get(idx) == selectedTime.get() && idx > 0) {
				selectedTime.set(times.get(idx - 1));
				return;
			}
		}
	}

	/**
	 * Same stepping as increaseHorizontalScale, applied to the volume list.
	 */
	public void increaseVerticalScale() {
		volumes.sort(new ESpirometryVolume.ESpirometryVolumeComparator());
		for (int idx = 0; idx < volumes.size(); idx++) {
			if (volumes.get(idx) == selectedVolume.get() && idx + 1 < volumes.size()) {
				selectedVolume.set(volumes.get(idx + 1));
				return;
			}
		}
	}

	public void decreaseVerticalScale() {
		volumes.sort(new ESpirometryVolume.ESpirometryVolumeComparator());
		for (int idx = 0; idx < volumes.size(); idx++) {
			if (volumes.get(idx) == selectedVolume.get() && idx > 0) {
				selectedVolume.set(volumes.get(idx - 1));
				return;
			}
		}
	}

	private class VolumeItem extends RadioMenuItem {
		/**
		 * Strong reference to the listener, because the property holds it only through a
		 * WeakChangeListener; without this field it could be collected and the check mark would
		 * stop following the selection.
		 */
		private final ChangeListener<ESpirometryVolume> selectionListener;

		public VolumeItem(final ESpirometryVolume amplitude) {
			super(EnumTranslator.translate(amplitude));
			setOnAction(e -> selectedVolume.set(amplitude));
			// Sets the initial check state, since the listener only reacts to later changes.
			setSelected((amplitude == selectedVolume.get()));

			selectionListener = (observable, oldValue, newValue) -> {
				setSelected((amplitude == newValue));
			};
			selectedVolume.addListener(new WeakChangeListener<>(selectionListener));
		}
	}

	private class TimeItem extends RadioMenuItem {
		private final ChangeListener<ESpirometryTime> selectionListener;

		public TimeItem(final ESpirometryTime speed) {
			super(EnumTranslator.translate(speed));
			setOnAction(e -> selectedTime.set(speed));
			setSelected((speed == selectedTime.get()));

			selectionListener = (observable, oldValue, newValue) -> {
				setSelected((speed == newValue));
			};
			selectedTime.addListener(new WeakChangeListener<>(selectionListener));
		}
	}
}
