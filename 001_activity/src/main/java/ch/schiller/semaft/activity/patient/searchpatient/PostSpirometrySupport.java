/*
 * Loads a pre-test spirometry recording in the background and then leads the user to the matching
 * post-test recorder. A successful load stores the data in preData, and three bindings derived
 * from its step map tell whether pre FVC, SVC and MVV steps exist. switchToPostRecorder navigates
 * directly when exactly one of them exists, and otherwise offers a choice dialog with Cancel. A
 * failed load, or a pre recording with none of the three steps, leads to a confirmation dialog. A
 * YES answer there deletes the recording and publishes a deletion message. preData is cleared
 * after navigating through a maneuver button or deleting the recording.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.RecordingLoaderService;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.MessageFactory;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.Navigator;

import java.util.Collections;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PostSpirometrySupport {

	private static final Logger LOG = LoggerFactory.getLogger(PostSpirometrySupport.class);
	private final ObjectProperty<SpirometryData> preData;
	private final RecordingLoaderService loaderService;
	private final Navigator navigator;
	private final BooleanBinding hasFvc;
	private final BooleanBinding hasSvc;
	private final BooleanBinding hasMvv;

	public PostSpirometrySupport(Navigator navigator) {
		this.preData = new SimpleObjectProperty<>();
		this.loaderService = new RecordingLoaderService(false);
		this.navigator = navigator;

		// Each binding is recomputed only when preData is replaced, and it yields false while
		// nothing is loaded. Changes inside the step map of the same SpirometryData object do not
		// invalidate it.
		this.hasFvc = Bindings.createBooleanBinding(() -> preData.get() == null ? false : preData.get().getStepMap().containsKey(ESpirometryStepType.Pre_FVC),
				preData);
		this.hasSvc = Bindings.createBooleanBinding(() -> preData.get() == null ? false : preData.get().getStepMap().containsKey(ESpirometryStepType.Pre_SVC),
				preData);
		this.hasMvv = Bindings.createBooleanBinding(() -> preData.get() == null ? false : preData.get().getStepMap().containsKey(ESpirometryStepType.Pre_MVV),
				preData);
	}

	public ObjectProperty<SpirometryData> preDataProperty() {
		return preData;
	}
	
	public boolean hasFvc(){
		return hasFvc.get();
	}
	
	public boolean hasSvc(){
		return hasSvc.get();
	}
	
	public boolean hasMvv(){
		return hasMvv.get();
	}

	/**
	 * True while the loader service is running, so a view can bind a busy indicator to it.
	 */
	public ReadOnlyBooleanProperty loadingProperty() {
		return loaderService.runningProperty();
	}
	
	public void loadPreRecording(Recording recording) {
		// The default continuation goes straight to choosing the post maneuver.
		loadPreRecording(recording, this::switchToPostRecorder);
	}

	public void loadPreRecording(Recording recording, Runnable afterLoadingRunnable) {
		// Handlers are replaced on every call, so only the latest continuation runs. They are set
		// before loadRecording so they are in place when the service finishes.
		loaderService.setOnSucceeded(event -> {
			SpirometryData loadedData = (SpirometryData) loaderService.getValue().getValue();
			// Empties the file set of the loaded recording before it is stored in preData.
			loadedData.getRecording().setRecordingFiles(Collections.emptySet());
			preData.set(loadedData);
			// Runs after preData is set, so a continuation such as switchToPostRecorder finds
			// loaded data; validateData would throw otherwise.
			afterLoadingRunnable.run();
		});
	
		loaderService.setOnFailed(event -> {
			// The user is offered deletion of the recording that could not be loaded.
			LOG.error("Loading of pre recording failed.", loaderService.getException());
			showDeleteDialog(recording,
					I18N.translate(PostSpirometrySupport.class, "PostSpirometrySupport.FileLoadFailedDialog.Title"),
					I18N.translate(PostSpirometrySupport.class, "PostSpirometrySupport.FileLoadFailedDialog.Text"),
					"FileLoadFailedDialog"
				);
		});
		loaderService.loadRecording(recording);
	}

	public void switchToPostRecorder() {
		// Precondition: preData must be set, or validateData throws IllegalStateException. With no
		// maneuver present, validateData has already shown the delete dialog, and the method then
		// returns.
		validateData();
		if (!hasFvc() && !hasSvc() && !hasMvv()) {
			return;
		}
		String title = I18N.translate(PostSpirometrySupport.class, "PostSpirometrySupport.SelectPostManeuverDialog.Title");
		FTDialog dialog = new FTDialog(title, null, AlertType.CONFIRMATION, "SelectPostManeuverDialog");
		// Example: with only SVC present, this block is skipped, and the SVC button is added and
		// then fired, so no dialog appears. With FVC and MVV present, both buttons and Cancel are
		// added and the dialog waits for a choice.
		if(hasFvc()) {
			ButtonType type = new ButtonType(I18N.translate(PostSpirometrySupport.class, "PostSpirometrySupport.FVC.Text"), ButtonData.YES);
			dialog.addButton(type, "FvcButton");
			Button button = (Button) dialog.getDialogPane().lookupButton(type);
			button.setOnAction(event -> {
				navigator.navigateToActivity(ERecorderActivities.SpirometryFvcRecorder);
				// Clearing preData after navigating sets all three bindings back to false.
				preData.set(null);				
			});
			if(!hasSvc() && !hasMvv()){
				// Firing runs the action handler directly. The method returns before the dialog is
				// shown.
				button.fire();				
				return;
			}
		}
		if(hasSvc()) {
			ButtonType type = new ButtonType(I18N.translate(PostSpirometrySupport.class, "PostSpirometrySupport.SVC.Text"), ButtonData.NO);
			dialog.addButton(type, "SvcButton");
			Button button = (Button) dialog.getDialogPane().lookupButton(type);
			button.setOnAction(event -> {
				navigator.navigateToActivity(ERecorderActivities.SpirometrySvcRecorder);
				preData.set(null);				
			});
			if(!hasFvc() && !hasMvv()){
				button.fire();				
				return;
			}
		}
		if(hasMvv()) {
			ButtonType type = new ButtonType(I18N.translate(PostSpirometrySupport.class, "PostSpirometrySupport.MVV.Text"), ButtonData.CANCEL_CLOSE);
			dialog.addButton(type, "MvvButton");
			Button button = (Button) dialog.getDialogPane().lookupButton(type);
			button.setOnAction(event -> {
				navigator.navigateToActivity(ERecorderActivities.SpirometryMvvRecorder);
				preData.set(null);				
			});
			if(!hasFvc() && !hasSvc()){
				button.fire();				
				return;
			}
		}
		// Cancel navigates nowhere and leaves preData set.
		dialog.addButton(ButtonType.CANCEL, "CancelButton");
		dialog.showDialogAndWait();		
	}

	private void validateData() {
		if (preData.get() == null) {
			// Thrown before any dialog is shown when switchToPostRecorder is called without loaded
			// data.
			throw new IllegalStateException("No data loaded");
		}
		if (!hasFvc() && !hasSvc() && !hasMvv()) {
			showDeleteDialog(preData.get().getRecording(),
					I18N.translate(PostSpirometrySupport.class, "PostSpirometrySupport.InvalidPreRecordingDialog.Title"),
					I18N.translate(PostSpirometrySupport.class, "PostSpirometrySupport.InvalidPreRecordingDialog.Text"),
					"InvalidPreRecordingDialog"
			);
		}
	}

	private void showDeleteDialog(Recording recording, String title, String text, String dialogId) {
		// Only a YES answer deletes. Any other answer, or closing the dialog, leaves the recording
		// and preData untouched.
		Dialogs.showConfirmation(title,text, dialogId).
				filter(buttonType -> buttonType.getButtonData() == ButtonData.YES).
				ifPresent(buttonType -> { 
					// preData is cleared before the recording is deleted, so the bindings report
					// no maneuvers for a deleted recording.
					preData.set(null);
					SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).
					deleteRecording(recording);
					// Other listeners on the message service learn of the deletion through this
					// message.
					ServiceLookup.lookup(IMessageService.class).publish(MessageFactory.createRecordingDeletedMessage(recording));
				});
	}


}
