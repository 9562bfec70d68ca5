/*
 * Registers the rhythm ECG settings category and supplies its pages according to license options.
 * The scale and events pages need AnalyzeAllRecordingTypes or RestingRecorder, while the general
 * page needs RestingRecorder alone.
 */
package ch.schiller.semaft.settings.rhythmecg;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.CategorySettingsProvider;
import ch.schiller.semaft.settings.ESettingsCategory;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The settings provider for the rhythm ECG recorder.
 */
public final class RhythmEcgSettingsProvider extends CategorySettingsProvider
    implements ISettingsPageProvider {

    public RhythmEcgSettingsProvider() {
        super(ESettingsCategory.RhythmECG);
    }

    @Override
    public Collection<ISettingsPage> getSettingsPages() {
        Collection<ISettingsPage> pages = new ArrayList<>();
        // With only AnalyzeAllRecordingTypes licensed, this branch adds two pages. With
        // RestingRecorder, the check below adds a third.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes) ||
            ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
            pages.add(new RhythmEcgScaleSettingsPage());
            pages.add(new RhythmEcgEventsSettingsPage());
        }

        // Pages are added in the order scale, events, general; their displayed order comes from
        // getPosition (200, 400, 100).
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
            pages.add(new RhythmEcgGeneralSettingsPage());
        }
        return pages;
    }
}
