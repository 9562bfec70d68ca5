/*
 * Builds the read-only about page as a grid of title and content rows divided by full-width
 * separators. The rows show the device model with version and build, the application, domain, host
 * and device ids, the Java version with heap use, and the two native library versions. License
 * options follow as disabled check boxes: one per row after an expiry label for a trial license,
 * otherwise split over two columns. The grid is stacked with a box holding the certificate glyph.
 */
package ch.schiller.semaft.activity.help;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.TranslatedEnumComparator;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.dataprocessor.etm.binding.ETMNative;
import ch.schiller.ecg.dataprocessor.spdi.impl.SPDINative;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class AboutView extends ActivityView {

	public AboutView(Navigator navigator) {
		super(navigator, EHelpViews.About, ESchillerIcon.INFO_CIRCLE.createIconLabel());
	}

	@Override
	protected Region onCreate() {

		// Looked up once for the first rows; getVersionIdText looks the service up again on its
		// own.
		IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);

		GridPane gridPane = new GridPane();

		gridPane.getStyleClass().add("about-view");
		// Single row cursor: each data row and each separator takes its own row, so the
		// post-increment in every call keeps them from overlapping.
		int rowIdx = 0;
		gridPane.addRow(rowIdx++,
				createTitleLabel(I18N.translate(AboutView.class, "AboutView.Application.Text")),
				createContentLabel(deviceInfo.getDeviceModel() + " " + deviceInfo.getVersion().getVersionName() + " (Build: " + getVersionIdText() + ")"));
		// A column span of Integer.MAX_VALUE makes the separator cover every column, including the
		// third one used by the two-column license layout.
		gridPane.add(createSeparator(), 0, rowIdx++, Integer.MAX_VALUE, 1);

		gridPane.addRow(rowIdx++,
				createTitleLabel(I18N.translate(AboutView.class, "AboutView.ApplicationId.Text")),
				createContentLabel(String.valueOf(deviceInfo.getApplicationId())));

		gridPane.add(createSeparator(), 0, rowIdx++, Integer.MAX_VALUE, 1);
		gridPane.addRow(rowIdx++,
				createTitleLabel(I18N.translate(AboutView.class, "AboutView.DomainId.Text")),
				createContentLabel(ServiceLookup.lookup(AbstractProgramData.class).getDomainId()));

		gridPane.add(createSeparator(), 0, rowIdx++, Integer.MAX_VALUE, 1);
		gridPane.addRow(rowIdx++,
				createTitleLabel(I18N.translate(AboutView.class, "AboutView.HostId.Text")),
				createContentLabel(deviceInfo.getSerialNumber().getAsString()));
		gridPane.add(createSeparator(), 0, rowIdx++, Integer.MAX_VALUE, 1);
		gridPane.addRow(rowIdx++,
				createTitleLabel(I18N.translate(AboutView.class, "AboutView.DeviceId.Text")),
				createContentLabel(deviceInfo.getDeviceId()));
		gridPane.add(createSeparator(), 0, rowIdx++, Integer.MAX_VALUE, 1);
		gridPane.addRow(rowIdx++,
				createTitleLabel(I18N.translate(AboutView.class, "AboutView.Java.Text")),
				createContentLabel(System.getProperty("java.version") + " (" + getJavaMemory() + ")"));
		gridPane.add(createSeparator(), 0, rowIdx++, Integer.MAX_VALUE, 1);
		gridPane.addRow(rowIdx++,
				createTitleLabel(I18N.translate(AboutView.class, "AboutView.ETMVersion.Text")),
				createContentLabel(ETMNative.getVersionStringStatic()));
		gridPane.add(createSeparator(), 0, rowIdx++, Integer.MAX_VALUE, 1);
		gridPane.addRow(rowIdx++,
				createTitleLabel(I18N.translate(AboutView.class, "AboutView.SPDIVersion.Text")),
				createContentLabel(SPDINative.getVersionStringStatic()));
		gridPane.add(createSeparator(), 0, rowIdx++, Integer.MAX_VALUE, 1);

		ILicenseService licenseService = ServiceLookup.lookup(ILicenseService.class);
		// A trial license shows the translated expiry date next to the heading, then lists each
		// option in column 1 on its own row; otherwise the options are packed into two columns.
		if (licenseService.isTrialLicense()) {
			DateTimeFormatter formatter = SemaRegionalSettings.DATE_FORMAT.get().getFormatter();
			Label label = new Label(I18N.translate(AboutView.class, "AboutView.TrialLicense.Text", formatter
					.format(licenseService.getExpirationDate())));
			label.getStyleClass().add("trial-label");
			gridPane.addRow(rowIdx++,
					createTitleLabel(I18N.translate(AboutView.class, "AboutView.LicenseInformation.Text")),
					label);
			for (CheckBox checkbox : createLicenseInformation()) {
				gridPane.add(checkbox, 1, rowIdx++);
			}
		} else {
			boolean firstLicenseRow = true;
			List<CheckBox> checkBoxes = createLicenseInformation();
			// Ceiling of half the option count: the first rowCount boxes go to column 1 and the
			// rest to column 2, e.g. 5 boxes give 3 rows pairing indexes 0/3, 1/4 and 2 alone.
			// With no options no row is added and the heading never appears.
			int rowCount = (checkBoxes.size() + 1) / 2;
			for (int idx = 0; idx < rowCount; idx++) {
				if (firstLicenseRow) {
					gridPane.addRow(rowIdx,
							createTitleLabel(I18N.translate(AboutView.class, "AboutView.LicenseInformation.Text")),
							checkBoxes.get(idx));
					// Guards the right column when the count is odd, so the last left box has no
					// partner.
					if (idx + rowCount < checkBoxes.size()) {
						gridPane.add(checkBoxes.get(idx + rowCount), 2, rowIdx);
					}
					firstLicenseRow = false;
				} else {
					gridPane.add(checkBoxes.get(idx), 1, rowIdx);
					if (idx + rowCount < checkBoxes.size()) {
						gridPane.add(checkBoxes.get(idx + rowCount), 2, rowIdx);
					}
				}
				rowIdx++;
			}
		}
		// Closing separator; rowIdx is not advanced since nothing follows.
		gridPane.add(createSeparator(), 0, rowIdx, Integer.MAX_VALUE, 1);

		// The title column keeps its size while both content columns grow.
		gridPane.getColumnConstraints().addAll(Arrays.asList(
				UIUtils.newColConstraint(Priority.NEVER),
				UIUtils.newColConstraint(Priority.ALWAYS),
				UIUtils.newColConstraint(Priority.ALWAYS)));

		Label ceLabel = SchillerIconViewFactory.createGlyph(ESchillerIcon.CE123);
		ceLabel.getStyleClass().add("ce-label");

		HBox imageBox = new HBox();
		imageBox.getStyleClass().add("about-certificate-box");
		imageBox.getChildren().addAll(ceLabel);

		// The StackPane layers the certificate box on top of the grid instead of adding it as a
		// grid row.
		return new StackPane(gridPane, imageBox);
	}

	private Label createTitleLabel(String text) {
		Label label = new Label(text);
		label.getStyleClass().add("title-label");
		return label;
	}

	private Label createContentLabel(String text) {
		Label label = new Label(text);
		label.getStyleClass().add("content-label");
		GridPane.setColumnSpan(label, Integer.MAX_VALUE);
		return label;
	}

	private List<CheckBox> createLicenseInformation() {

		List<CheckBox> licenceInfos = new ArrayList<>();
		// Copied into a new list so sorting by translated name leaves the service's list
		// untouched.
		List<EOption> options = new ArrayList<>(ServiceLookup.lookup(ILicenseService.class).getOptions());
		Collections.sort(options, new TranslatedEnumComparator());
		for (EOption option : options) {
			CheckBox cb = new CheckBox(EnumTranslator.translate(option));
			cb.setSelected(ServiceLookup.lookup(ILicenseService.class).hasOption(option));
			// Disabled boxes only show whether each option is licensed; the user cannot toggle
			// them.
			cb.setDisable(true);
			licenceInfos.add(cb);
		}

		return licenceInfos;
	}

	private Separator createSeparator() {
		Separator separator = new Separator(Orientation.HORIZONTAL);
		separator.getStyleClass().add("separator");
		return separator;
	}

	/**
	 * Final versions show the raw version id; other versions append a release date derived from
	 * the id and formatted with the regional date format.
	 */
	private String getVersionIdText() {
		IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);
		if (deviceInfo.getVersion().isFinal()) {
			return String.valueOf(deviceInfo.getVersion().getVersionId());
		} else {
			String versionIdString = String.valueOf(deviceInfo.getVersion().getVersionId());
			// The last five digits are read as the build day since the epoch
			String buildNr = versionIdString.substring(versionIdString.length() - 5);
			LocalDate releaseDate = LocalDate.ofEpochDay(Integer.parseInt(buildNr));

			return String.format("%s -> ReleaseDate: (%s)", deviceInfo.getVersion().getVersionId(), releaseDate.format
					(SemaRegionalSettings.DATE_FORMAT.get().getFormatter()));
		}
	}

	private String getJavaMemory() {
		Runtime runtime = Runtime.getRuntime();
		// Runtime reports bytes; dividing twice by 1024 gives megabytes as doubles.
		double freeMemory = runtime.freeMemory() / 1024. / 1024.;
		double maxMemory = runtime.maxMemory() / 1024. / 1024.;
		double totalMemory = runtime.totalMemory() / 1024. / 1024.;
		// Used memory is the allocated heap minus its free part, and is compared against the
		// maximum heap rather than the current total.
		double usedMemory = totalMemory - freeMemory;
		double percentFree = (maxMemory - usedMemory) / maxMemory * 100.;
		// Equals used divided by max times 100, e.g. 256 MB used of a 1024 MB maximum gives 25.0
		// %.
		double percentUsed = 100. - percentFree;
		return String.format("%.2f MB of %.2f MB | %.1f %%", usedMemory, maxMemory, percentUsed);
	}
}
