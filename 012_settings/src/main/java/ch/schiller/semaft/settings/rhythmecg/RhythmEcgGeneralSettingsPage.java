/*
 * Builds the general rhythm ECG page. The recording duration is stored as whole seconds in an
 * integer setting but is edited through a spinner over a fixed list of Duration values.
 * DurationToSecondsMapper converts between the two in the binding, and
 * RhythmDurationStringConverter formats each entry for display. The show-time-dialog flag is added
 * as a standard row, and the spinner is disabled while the page is locked.
 */
package ch.schiller.semaft.settings.rhythmecg;

import ch.schiller.commons.I18N;
import ch.schiller.commons.fx.IMapper;
import ch.schiller.fx.components.FTBindings;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.util.StringConverter;

/**
 * The rhythm ECG general settings page.
 */
public final class RhythmEcgGeneralSettingsPage extends AbstractSettingsPage {

    /**
     * Fixed choices from 30 s to 20 min. The last entry equals the setting's upper bound of 20 *
     * 60 = 1200 s, and the 120 s default matches the 2-minute entry.
     */
    public static final ObservableList<Duration> DURATIONS_IN_SECONDS =
        FXCollections.observableArrayList(
            Duration.ofSeconds(30),
            Duration.ofMinutes(1),
            Duration.ofMinutes(2),
            Duration.ofMinutes(3),
            Duration.ofMinutes(4),
            Duration.ofMinutes(5),
            Duration.ofMinutes(10),
            Duration.ofMinutes(15),
            Duration.ofMinutes(20)
        );

    public RhythmEcgGeneralSettingsPage() {
        super(I18N.translate(RhythmEcgGeneralSettingsPage.class,
            "settings.recording.rhythmecg.general.title"), null);
    }

    @Override
    public int getPosition() {
        return 100;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(
            RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION.getDisplayName(),
            RhythmEcgGeneralSettings.SHOW_RHYTHM_ECG_TIME_DIALOG.getDisplayName()
        );
    }

    @Override
    protected Node createSettingsPageNode() {

        SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        SpinnerValueFactory.ListSpinnerValueFactory<Duration> durationValueFactory =
            new SpinnerValueFactory.ListSpinnerValueFactory<>(createDurationList());
        // The converter only formats values; its fromString throws, so the spinner must stay
        // non-editable, which is the Spinner default.
        durationValueFactory.setConverter(new RhythmDurationStringConverter());
        // Keeps the spinner value and the stored seconds in sync through the mapper, for example a
        // stored 120 corresponds to Duration.ofSeconds(120), the 2-minute entry.
        FTBindings.bind(durationValueFactory.valueProperty(), RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION, new DurationToSecondsMapper());
        Spinner<Duration> rhythmDuration = new Spinner<>(durationValueFactory);
        rhythmDuration.setId("RhythmDuration");
        rhythmDuration.getStyleClass().add(Spinner.STYLE_CLASS_SPLIT_ARROWS_HORIZONTAL);
        rhythmDuration.disableProperty().bind(lockedProperty());
        // Added by hand because the control is a custom spinner; it uses the setting's display
        // name as its label, which is also the search key given in getSearchKeys.
        builder.addLabeledRow(RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION.getDisplayName(), rhythmDuration,
            builder.createElevateNode(RhythmEcgGeneralSettings.RHYTHM_ECG_RECORDING_DURATION));
        builder.addSetting(RhythmEcgGeneralSettings.SHOW_RHYTHM_ECG_TIME_DIALOG);

        return builder.build();
    }

    private ObservableList<Duration> createDurationList() {
        return DURATIONS_IN_SECONDS;
    }

    public static final class RhythmDurationStringConverter extends StringConverter<Duration> {

        /**
         * Splits the value into whole minutes and leftover seconds, then picks a format. For 30 s,
         * minutes is 0 and the result is "30" plus the seconds unit. For 120 s, seconds is 0 and
         * the result is "2" plus the minutes unit. For 90 s, both are non-zero and the result is
         * "1:30".
         */
        @Override
        public String toString(Duration rhythmDuration) {
            long minutes = rhythmDuration.toMinutes();
            // Dividing milliseconds by 1000 drops any sub-second part of the remainder.
            long seconds = rhythmDuration.minusMinutes(minutes).toMillis() / 1000;

            if (minutes == 0) {
                return String.format("%d %s", seconds, I18N.translate(RhythmDurationStringConverter.class,
                    "rhythm.duration.unit.seconds"));
            } else if (seconds == 0) {
                return String.format("%d %s", minutes, I18N.translate(RhythmDurationStringConverter.class,
                    "rhythm.duration.unit.minutes"));
            }

            return String.format("%d:%02d", minutes, seconds);
        }

        @Override
        public Duration fromString(String string) {
            throw new UnsupportedOperationException();
        }
    }

    public static final class DurationToSecondsMapper implements IMapper<Integer, Duration> {

        @Override
        public Integer toSourceType(Duration target) {
            if (target == null) {
                return null;
            }

            // The cast applies to the milliseconds before the division, for example 20 min gives
            // 1,200,000 ms and then 1200. Any sub-second remainder is truncated.
            return (int) target.toMillis() / 1000;
        }

        @Override
        public Duration toTargetType(Integer source) {
            // Null passes through unchanged in both directions.
            if (source == null) {
                return null;
            }
            return Duration.ofSeconds(source);
        }
    }
}
