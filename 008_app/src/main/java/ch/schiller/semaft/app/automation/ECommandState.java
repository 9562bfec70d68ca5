package ch.schiller.semaft.app.automation;

/**
 * Lifecycle: NEW, then QUEUED, then RUNNING, ending in FINISHED, CANCELED or ERROR.
 */
public enum ECommandState {
	/**
	 * Newly created command, has not been added to the command processor yet.
	 */
	NEW,

	/**
	 * Command has been added to the processor queue.
	 */
	QUEUED,

	/**
	 * Command has been started by the processor and is currently running.
	 */
	RUNNING,

	/**
	 * Command has successfully finished.
	 */
	FINISHED,

	/**
	 * Command has been canceled.
	 */
	CANCELED,

	/**
	 * Command has failed.
	 */
	ERROR
}
