/*
 * Builds the general search settings page, which has rows for the default recording and rescue
 * searches, the inbox refresh interval and notification sound, and the default worklist search.
 * Each block is added only when the license service reports the matching option. The two choice
 * boxes are created empty in createSettingsPageNode and filled in onDisplay from built-in searches
 * plus user and global custom searches. While items are replaced and a selection is restored, each
 * box's SearchChangeListener is detached. The elevate buttons also elevate the custom search
 * setting and can move a selected user custom search into the global list. A single MediaPlayer
 * field plays previews of the notification sound.
 */
package ch.schiller.semaft.settings.search;

import static ch.schiller.commons.I18N.translate;
import static ch.schiller.commons.lookup.ServiceLookup.lookup;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.semaft.settings.search.custom.CustomSearchSettings;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.ISettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.search.QueryEntry;
import ch.schiller.ui.search.custom.CustomSearch;
import ch.schiller.ui.search.custom.CustomSearchList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.HBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;
import javafx.util.StringConverter;

public class GeneralSearchSettingsPage extends AbstractSettingsPage {

    /**
     * Holds three things for the recording box: the default search setting, the setting that
     * stores the chosen custom search id, and the enum constant that marks the custom search
     * choice. updateChoiceBox and createElevateNode read all three through getters, and
     * updateChoiceBox attaches the listener to recordingSearchBox.
     */
    private final SearchChangeListener<ERecordingActivitySearchs, RecordingSearch> recordingSearchListener = new SearchChangeListener<>(
        GeneralSearchSettings.DEFAULT_RECORDING_SEARCH, GeneralSearchSettings.DEFAULT_RECORDING_CUSTOM_SEARCH,
        ERecordingActivitySearchs.CustomSearch);
    /**
     * Same role as recordingSearchListener, but for the rescue search settings and
     * rescueSearchBox.
     */
    private final SearchChangeListener<ERescueActivitySearchs, RescueSearch> rescueSearchListener = new SearchChangeListener<>(
        GeneralSearchSettings.DEFAULT_RESCUE_SEARCH, GeneralSearchSettings.DEFAULT_RESCUE_CUSTOM_SEARCH,
        ERescueActivitySearchs.CustomSearch);
    /**
     * Assigned in createSettingsPageNode. onDisplay dereferences both boxes without a null check,
     * so it relies on the page node having been built first.
     */
    private ChoiceBox<RecordingSearch> recordingSearchBox;
    private ChoiceBox<RescueSearch> rescueSearchBox;
    /**
     * Keeps the last preview player so playSound can dispose it before starting another. It stays
     * null until the first preview.
     */
    private MediaPlayer mediaPlayer;

    public GeneralSearchSettingsPage() {
        super(translate(GeneralSearchSettingsPage.class, "search.general.title"), null);
    }

    @Override
    public int getPosition() {
        // The quick search page returns 200 here.
        return 100;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // The license checks mirror those in createSettingsPageNode, so only rows that can appear
        // on the page contribute search keys.
        Collection<String> keys = new ArrayList<>();
        if (lookup(ILicenseService.class).hasOption(EOption.AdvancedSearch))
            keys.add(GeneralSearchSettings.DEFAULT_RECORDING_SEARCH.getDisplayName());
        if (lookup(ILicenseService.class).hasOption(EOption.RescueSearchAndCardBin))
            keys.add(GeneralSearchSettings.DEFAULT_RESCUE_SEARCH.getDisplayName());
        if (lookup(ILicenseService.class).hasOption(EOption.InboxSearch)) {
            keys.add(GeneralSearchSettings.INBOX_REFRESH_INTERVAL.getDisplayName());
            keys.add(GeneralSearchSettings.INBOX_NOTIFICATION.getDisplayName());
        }
        // The && binds tighter than ||, so the worklist key is added when (network is on and
        // Worklist is licensed) or when WorklistManager is licensed. For example, with no network
        // but WorklistManager licensed, the key is still added.
        if (BootstrapSettingsProvider.NETWORK.get() && lookup(ILicenseService.class).hasOption(EOption.Worklist)
            || lookup(ILicenseService.class).hasOption(EOption.WorklistManager))
            keys.add(GeneralSearchSettings.DEFAULT_WORKLIST_SEARCH.getDisplayName());
        return keys;
    }

    @Override
    protected Node createSettingsPageNode() {
        SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
        // Both choice boxes and elevate nodes are built whatever the license says, because
        // onDisplay updates both boxes unconditionally and would otherwise dereference null.
        recordingSearchBox = createChoiceBox(builder, GeneralSearchSettings.DEFAULT_RECORDING_SEARCH);
        rescueSearchBox = createChoiceBox(builder, GeneralSearchSettings.DEFAULT_RESCUE_SEARCH);
        Node recordingSearchElevateNode = createElevateNode(builder, recordingSearchListener,
            CustomSearchSettings.ADVANCED_RECORDING_SEARCHES, CustomSearchSettings.GLOBAL_ADVANCED_RECORDING_SEARCHES,
            recordingSearchBox);
        Node rescueSearchElevateNode = createElevateNode(builder, rescueSearchListener,
            CustomSearchSettings.RESCUE_RECORDING_SEARCHES, CustomSearchSettings.GLOBAL_RESCUE_RECORDING_SEARCHES,
            rescueSearchBox);

        if (lookup(ILicenseService.class).hasOption(EOption.AdvancedSearch)) {
            builder.addSeparator()
                .addLabeledRow(GeneralSearchSettings.DEFAULT_RECORDING_SEARCH.getDisplayName(), recordingSearchBox,
                    recordingSearchElevateNode)
                .setCssStyleClassForComponents("info-text-label").addInfoTextNode(
                    translate(GeneralSearchSettingsPage.class, "search.recordingsearch.info"))
                .setCssStyleClassForComponents(null);
        }
        if (lookup(ILicenseService.class).hasOption(EOption.RescueSearchAndCardBin)) {
            builder.addSeparator()
                .addLabeledRow(GeneralSearchSettings.DEFAULT_RESCUE_SEARCH.getDisplayName(), rescueSearchBox,
                    rescueSearchElevateNode)
                .setCssStyleClassForComponents("info-text-label").addInfoTextNode(
                    translate(GeneralSearchSettingsPage.class, "search.rescuesearch.info"))
                .setCssStyleClassForComponents(null);
        }
        if (lookup(ILicenseService.class).hasOption(EOption.InboxSearch)) {
            // True while a preview plays. The binding's dependencies are INBOX_NOTIFICATION and
            // playing, so the button's disabled state recomputes when the file changes or when
            // playback starts or ends.
            BooleanProperty playing = new SimpleBooleanProperty();
            Button playButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.CARET_RIGHT));
            playButton.disableProperty().bind(Bindings
                .createBooleanBinding(() -> GeneralSearchSettings.INBOX_NOTIFICATION.getAsFile() == null || playing.get(), GeneralSearchSettings.INBOX_NOTIFICATION, playing));
            // The button is disabled whenever getAsFile() returns null, so playSound is reached
            // through it only when a notification file is set.
            playButton.setOnAction(event -> playSound(playing));
            HBox fileSelector = builder
                .createFileSelector(GeneralSearchSettings.INBOX_NOTIFICATION);
            // The play button is appended to the builder's file selector row, so it sits after the
            // file selector controls.
            fileSelector.getChildren().add(playButton);
            builder.addSeparator().addSetting(GeneralSearchSettings.INBOX_REFRESH_INTERVAL)
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(translate(GeneralSearchSettingsPage.class, "search.inboxsearch.info"))
                .setCssStyleClassForComponents(null)
                .addLabeledRow(GeneralSearchSettings.INBOX_NOTIFICATION.getDisplayName(), fileSelector,
                    builder.createElevateNode(GeneralSearchSettings.INBOX_NOTIFICATION))
                .setCssStyleClassForComponents("info-text-label").addInfoTextNode(
                translate(GeneralSearchSettingsPage.class, "search.inboxsearch.notification.info"))
                .setCssStyleClassForComponents(null);
        }

        // Same precedence as in getSearchKeys: (network and Worklist) or WorklistManager.
        if (BootstrapSettingsProvider.NETWORK.get() && lookup(ILicenseService.class).hasOption(EOption.Worklist)
            || lookup(ILicenseService.class).hasOption(EOption.WorklistManager)) {
            builder.addSeparator().addSetting(GeneralSearchSettings.DEFAULT_WORKLIST_SEARCH)
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(translate(GeneralSearchSettingsPage.class, "search.worklistsearch.info"));
        }
        return builder.build();
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        // Lists are rebuilt on every display, so custom searches added or removed since the last
        // visit are reflected. The recording box starts with three built-ins: quick, advanced and
        // interpretation search.
        List<RecordingSearch> recordingSearches = createSearchList(CustomSearchSettings.ADVANCED_RECORDING_SEARCHES,
            CustomSearchSettings.GLOBAL_ADVANCED_RECORDING_SEARCHES, RecordingSearch::new, RecordingSearch::new,
            ERecordingActivitySearchs.QuickSearch, ERecordingActivitySearchs.AdvancedSearch,
            ERecordingActivitySearchs.InterpretationSearch);
        updateChoiceBox(recordingSearchBox, recordingSearches, recordingSearchListener,
            CustomSearchSettings.ADVANCED_RECORDING_SEARCHES,
            CustomSearchSettings.GLOBAL_ADVANCED_RECORDING_SEARCHES);
        // The rescue box has one built-in entry, advanced search, followed by its custom searches.
        List<RescueSearch> rescueSearches = createSearchList(CustomSearchSettings.RESCUE_RECORDING_SEARCHES,
            CustomSearchSettings.GLOBAL_RESCUE_RECORDING_SEARCHES, RescueSearch::new, RescueSearch::new,
            ERescueActivitySearchs.AdvancedSearch);
        updateChoiceBox(rescueSearchBox, rescueSearches, rescueSearchListener,
            CustomSearchSettings.RESCUE_RECORDING_SEARCHES,
            CustomSearchSettings.GLOBAL_RESCUE_RECORDING_SEARCHES);
    }

    private <E extends Enum<E> & QueryEntry, S extends Search<E>> ChoiceBox<S> createChoiceBox(
        SettingPaneBuilder builder, EnumSettingsProperty<E> defaultSearchSetting) {
        ChoiceBox<S> choiceBox = new ChoiceBox<>();
        choiceBox.setId(defaultSearchSetting.getKeyName());
        // ChoiceBox uses the converter's toString for display, so only that direction is
        // implemented. fromString throws.
        choiceBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(S search) {
                return search.getName();
            }

            @Override
            public S fromString(String string) {
                throw new UnsupportedOperationException();
            }
        });
        // The box follows the builder's disable binding for the setting's level, and the page's
        // locked state feeds the builder.
        choiceBox.disableProperty()
            .bind(builder.getDisableBinding(null, defaultSearchSetting.getLevel()));
        // Lets the box grow to whatever width the row layout gives it.
        choiceBox.setMaxWidth(Integer.MAX_VALUE);
        return choiceBox;
    }

    private <E extends Enum<E> & QueryEntry, S extends Search<E>> Node createElevateNode(
        SettingPaneBuilder builder, SearchChangeListener<E, S> changeListener,
        XMLSettingsProperty<CustomSearchList> userSearchSetting,
        XMLSettingsProperty<CustomSearchList> globalSearchSetting, ChoiceBox<S> searchBox) {
        // The builder produces the elevate control for the default search setting. Extra behaviour
        // is attached only when that control is a Button; any other node is returned unchanged.
        Node elevateNode = builder.createElevateNode(changeListener.getDefaultSearchSetting());
        if (elevateNode instanceof Button) {
            ((Button) elevateNode).setOnMouseClicked(event -> {
                // The custom search id setting is elevated together with the default search
                // setting, so the two stay at the same level.
                lookup(ISettings.class).elevate(changeListener.getDefaultCustomSearchSetting());
                // A user search is moved only when the current default is the custom search
                // choice. For example, with user list [A, B], global list [G] and B selected, the
                // user list becomes [A] and the global list becomes [G, B].
                if (changeListener.getDefaultSearchSetting().get() == changeListener.getCustomSearchValue()) {
                    S selectedSearch = searchBox.getValue();
                    // Built-in entries report global as true, so only custom searches from the
                    // user list reach the move below.
                    if (!selectedSearch.isGlobal()) {
                        // move the selected user search to the global searches
                        CustomSearchList userSearches = new CustomSearchList(userSearchSetting.get().getCustomSearches());
                        userSearches.remove(selectedSearch.getCustomSearch());
                        userSearchSetting.set(userSearches);

                        CustomSearchList globalSearches = new CustomSearchList(
                                globalSearchSetting.get().getCustomSearches());
                        globalSearches.add(selectedSearch.getCustomSearch());
                        globalSearchSetting.set(globalSearches);
                    }
                }
            });
        }
        return elevateNode;
    }

    private <E extends Enum<E> & QueryEntry, S extends Search<E>> List<S> createSearchList(
        XMLSettingsProperty<CustomSearchList> userSearchSetting,
        XMLSettingsProperty<CustomSearchList> globalSearchSetting, Function<E, S> createSearch,
        BiFunction<CustomSearch, Boolean, S> createCustomSearch, E... searches) {
        // Entries are ordered built-ins first, then user searches, then global searches. For
        // example, three built-ins with two user and one global custom search give six items in
        // that order.
        List<S> searchList = new ArrayList<>();
        for (E search : searches) {
            searchList.add(createSearch.apply(search));
        }
        Collection<CustomSearch> userSearches = userSearchSetting.get().getCustomSearches();
        for (CustomSearch userSearch : userSearches) {
            // User custom searches are flagged non-global; global ones below are flagged TRUE.
            searchList.add(createCustomSearch.apply(userSearch, FALSE));
        }
        Collection<CustomSearch> globalSearches = globalSearchSetting.get().getCustomSearches();
        for (CustomSearch globalSearch : globalSearches) {
            searchList.add(createCustomSearch.apply(globalSearch, TRUE));
        }
        return searchList;
    }

    private <E extends Enum<E> & QueryEntry, S extends Search<E>> void updateChoiceBox(ChoiceBox<S> choiceBox,
        List<S> searchList, SearchChangeListener<E, S> changeListener,
        XMLSettingsProperty<CustomSearchList> userSearchSetting,
        XMLSettingsProperty<CustomSearchList> globalSearchSetting) {
        // Detaching the listener keeps the item replacement and the restored selection below from
        // reaching it.
        choiceBox.valueProperty().removeListener(changeListener);
        choiceBox.getItems().setAll(searchList);
        // falls back to the default search if the configured custom search no longer exists
        String searchToSelect = changeListener.getDefaultSearchSetting().getDefaultValue().getKey();
        if (changeListener.getDefaultSearchSetting().get() == changeListener.getCustomSearchValue()) {
            Collection<CustomSearch> userSearches = userSearchSetting.get().getCustomSearches();
            Collection<CustomSearch> globalSearches = globalSearchSetting.get().getCustomSearches();
            // Global searches are checked before user searches. The final loop below still picks
            // the first matching item in searchList, where user entries precede global ones.
            for (CustomSearch customSearch : Stream.concat(globalSearches.stream(), userSearches.stream()).collect(Collectors.toList())) {
                if (customSearch.getId().equals(changeListener.getDefaultCustomSearchSetting().get())) {
                    searchToSelect = customSearch.getId();
                    break;
                }
            }
        } else {
            // For a built-in default, the stored enum's key is the id to select, which matches the
            // id of the built-in Search entry.
            searchToSelect = changeListener.getDefaultSearchSetting().get().getKey();
        }
        // The first item whose id matches is selected. If none matches, no value is set here.
        for (S search : searchList) {
            if (search.getId().equals(searchToSelect)) {
                choiceBox.setValue(search);
                break;
            }
        }
        // Reattached only after the selection is restored, so the listener sees only later changes
        // made by the user.
        choiceBox.valueProperty().addListener(changeListener);
    }

    private void playSound(BooleanProperty playing) {
        // Disposes any earlier player before replacing it, so at most one preview player is held.
        if (mediaPlayer != null) {
            mediaPlayer.dispose();
        }
        mediaPlayer = new MediaPlayer(new Media(GeneralSearchSettings.INBOX_NOTIFICATION.getAsFile().toURI().toString()));
        // Stops playback after 5 seconds, so long files only preview their start.
        mediaPlayer.setStopTime(Duration.seconds(5));
        // Each way playback can end (end of media, error or stop) resets playing, which re-enables
        // the play button.
        mediaPlayer.setOnEndOfMedia(() -> playing.set(false));
        mediaPlayer.setOnError(() -> playing.set(false));
        mediaPlayer.setOnStopped(() -> playing.set(false));
        mediaPlayer.play();
        // Set after play() is called, which disables the button until one of the handlers above
        // clears it.
        playing.set(true);
    }

    /**
     * The two constructors match the Function and BiFunction that createSearchList takes as
     * RecordingSearch::new. Custom entries always use the CustomSearch enum constant.
     */
    private static class RecordingSearch extends Search<ERecordingActivitySearchs> {

        public RecordingSearch(ERecordingActivitySearchs type) {
            super(type);
        }

        public RecordingSearch(CustomSearch search, boolean global) {
            super(ERecordingActivitySearchs.CustomSearch, search, global);
        }
    }

    /**
     * Rescue counterpart of RecordingSearch. Its custom entries always use
     * ERescueActivitySearchs.CustomSearch.
     */
    private static class RescueSearch extends Search<ERescueActivitySearchs> {

        public RescueSearch(ERescueActivitySearchs type) {
            super(type);
        }

        public RescueSearch(CustomSearch search, boolean global) {
            super(ERescueActivitySearchs.CustomSearch, search, global);
        }
    }
}
