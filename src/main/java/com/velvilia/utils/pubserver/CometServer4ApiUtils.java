package com.velvilia.utils.pubserver;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ConnectionPropertyDialog;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.utils.collections.Box;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonClientWrongVersionException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.UIThread;

import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches one CometServer4Api per Eclipse project name. Each instance makes one creation attempt
 * and keeps its outcome.
 */
public final class CometServer4ApiUtils {

	/**
	 * Logger for this class
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Contains API for each project.
	 */
	private static final ConcurrentHashMap<String, CometServer4Api> APIs = new ConcurrentHashMap<>();

	/**
	 * The Eclipse project.
	 */
	private final String eclipseProjectName;

	/**
	 * Project properties.
	 */
	private final ProjectProperties projectProperties;

	/**
	 * Configuration, whether to show error if connection failed.
	 */
	private final boolean showErrorMessage;

	/**
	 * Exception raised while initializing the API, if any.
	 */
	private Exception initApiException = null;

	private CometServer4ApiUtils(String eclipseProjectName, ProjectProperties projectProperties,
			boolean showErrorMessage) {
		this.eclipseProjectName = eclipseProjectName;
		this.projectProperties = projectProperties;
		this.showErrorMessage = showErrorMessage;
	}


	public static void checkConnection(String eclipseProjectName, ProjectProperties projectProperties)
			throws MalformedURLException, IsonClientNotConnectedException, InvalidSessionException, IsonClientWrongVersionException {


		// The endpoint URL is set on the new object, not on the caller's properties.
		ProjectProperties projectPropertiesCopy = new ProjectProperties(projectProperties);
		projectPropertiesCopy.url = IsonCachedSOAPClient.createEndpointFromUrl(projectPropertiesCopy.url);

		IsonCachedSOAPClient isonSOAPClient = new IsonCachedSOAPClient(eclipseProjectName, projectPropertiesCopy);
		// Logs out right away; this check only cares whether construction and logout throw.
		isonSOAPClient.logoutServer();
	}

	/**
	 * Check if Eclipse is ready to create a job with CometServer, then create API. Otherwise create API synchronously.<br/>
	 * Check, if projects files are not locked, unlock them.
	 *
	 * @param eclipseProjectName Eclipse project name
	 * @param showGuiElements    if show error dialogs on failure
	 *
	 * @return CometServer4Api object
	 *
	 * @throws CreateCometServer4ApiException if the API cannot be created
	 */
	public static CometServer4Api getAPI(String eclipseProjectName, boolean showGuiElements)
			throws CreateCometServer4ApiException, ProjectPropertyFileException {
		// With GUI disabled, the dialog is skipped and getExisting runs regardless.
		if (!ProjectPropertyFile.exists(eclipseProjectName) && showGuiElements) {
			openConnectionProperties(eclipseProjectName);
		}

		ProjectPropertyFile projectPropertiesFile = ProjectPropertyFile.getExisting(eclipseProjectName);
		ProjectProperties projectProperties = projectPropertiesFile.getProjectProperties();
		return getAPIOnUIThread(eclipseProjectName, projectProperties, showGuiElements);
	}

	/**
	 * The API is created on the UI thread only: another thread that held the lock of getAPI while it waits
	 * for the UI thread (syncExec) would deadlock with a UI thread that waits for that lock.
	 */
	private static CometServer4Api getAPIOnUIThread(String eclipseProjectName, ProjectProperties projectProperties,
			boolean showGuiElements) throws CreateCometServer4ApiException {
		if (Display.getCurrent() != null) {
			return getAPI(eclipseProjectName, projectProperties, showGuiElements);
		}
		// An API made already needs no UI thread: that thread may itself be waiting for this one (e.g. for
		// the threads that read the entities of a model), also while it holds the lock of getAPI to make the
		// API of another project; so the map is read without that lock.
		CometServer4Api made = APIs.get(eclipseProjectName);
		if (made != null) {
			return made;
		}
		Box<CometServer4Api> api = new Box<>(null);
		Box<CreateCometServer4ApiException> failure = new Box<>(null);
		UIThread.syncExec(() -> {
			try {
				api.set(getAPI(eclipseProjectName, projectProperties, showGuiElements));
			} catch (CreateCometServer4ApiException e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return api.get();
	}

	private static void openConnectionProperties(String eclipseProjectName) {
		new ConnectionPropertyDialog(EclipseGetters.getShell(), eclipseProjectName).open();
	}

	/**
	 * Synchronized on the class, so concurrent callers for a project create at most one API, and
	 * later callers get the cached one.
	 */
	private static synchronized CometServer4Api getAPI(String eclipseProjectName,
													   ProjectProperties projectProperties, boolean showGuiElements)
			throws CreateCometServer4ApiException {

		// Only error-free APIs are cached, so a failed attempt is retried on the next call.
		if (APIs.containsKey(eclipseProjectName)) {
			return APIs.get(eclipseProjectName);
		}

		// Asks the UI thread whether the Eclipse GUI is ready
		class ReturningRunnable implements Runnable {
			public volatile boolean eclipseGUIInitialized;

			@Override
			public void run() {
				eclipseGUIInitialized = UIThread.isEclipseGUIInitialized();
			}
		}

		ReturningRunnable returningRunnable = new ReturningRunnable();
		// The flag is set on the UI thread; syncExec returns only after run() has finished.
		UIThread.syncExec(returningRunnable);

		// With a running workbench, creation goes through a job shown in a progress dialog;
		// otherwise it runs on this thread.
		if (returningRunnable.eclipseGUIInitialized) {
			return new CometServer4ApiUtils(eclipseProjectName, projectProperties, showGuiElements).runCreateApiJob();
		}
		return new CometServer4ApiUtils(eclipseProjectName, projectProperties, showGuiElements).justCreateApi();
	}

	/**
	 * Returns only after the runnable, including its wait on the job, has finished on the UI
	 * thread.
	 */
	private CometServer4Api runCreateApiJob() throws CreateCometServer4ApiException {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Job job = createCreateApiJob();

				IProgressService progressService = EclipseGetters.getProgressService();
				progressService.showInDialog(EclipseGetters.getShell(), job);

				// The job is handed to the progress dialog before scheduling, so the dialog can
				// follow it from the start.
				job.schedule();
				UIThread.waitForJob(job);
			}
		};

		Display display = Display.getDefault();
		display.syncExec(runnable);

		return checkForNewApi();
	}

	private Job createCreateApiJob() {
		return new Job(Messages.IsonUtils_createCometApi) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Total work is unknown, so progress is shown as indeterminate.
				monitor.beginTask(null, IProgressMonitor.UNKNOWN);
				// Errors are not reported through the status; createApi records them in
				// initApiException for checkForNewApi.
				createApi();
				monitor.done();
				return Status.OK_STATUS;
			}
		};
	}

	private CometServer4Api justCreateApi() throws CreateCometServer4ApiException {
		createApi();
		return checkForNewApi();
	}

	private void createApi() {
		CometServer4Api cometServer4Api = new CometServer4Api(eclipseProjectName, projectProperties, showErrorMessage);
		putApiToMap(cometServer4Api);
	}

	private void putApiToMap(CometServer4Api cometServer4Api) {
		// A failed API is not cached; its exception is kept for checkForInitApiException to
		// report.
		initApiException = cometServer4Api.getInitException();

		if (initApiException == null) {
			APIs.put(eclipseProjectName, cometServer4Api);
		}
	}

	private CometServer4Api checkForNewApi() throws CreateCometServer4ApiException {
		// Must run first: after a failed init the map has no entry for the project, and the lock
		// check would get null.
		checkForInitApiException();

		CometServer4Api cometServer4Api = APIs.get(eclipseProjectName);
		// Every newly created API has its local locks compared with the server's before it is
		// returned.
		LocksChecker.checkLocks(cometServer4Api, eclipseProjectName);
		return cometServer4Api;
	}

	private void checkForInitApiException() throws CreateCometServer4ApiException {
		if (initApiException == null) {
			return;
		}

		// The dialog is optional; the exception is thrown either way.
		if (showErrorMessage) {
			IsonDialogs.showError("Ison error", "Error during connecting with server for project: "
					+ eclipseProjectName + ".\nException:\n\n" + initApiException.getLocalizedMessage());
		}
		throw new CreateCometServer4ApiException(eclipseProjectName, initApiException);
	}

	public static synchronized void closeAllApis() {
		// Keys are copied first because closeApi removes entries, which would break iteration over
		// the live key set.
		List<String> projects = new ArrayList<>();
		for (String eclipseProjectName : APIs.keySet()) {
			projects.add(eclipseProjectName);
		}

		for (String eclipseProjectName : projects) {
			closeApi(eclipseProjectName);
		}
	}

	public static synchronized void closeApi(String eclipseProjectName) {
		try {
			if (!APIs.containsKey(eclipseProjectName)) {
				return;
			}
			logger.info("Logout project: " + eclipseProjectName);
			CometServer4Api cometServer4Api = APIs.get(eclipseProjectName);
			// Removed before logout, so a failed logout still drops the cached API and the next
			// getAPI creates a new one.
			APIs.remove(eclipseProjectName);

			if (cometServer4Api.getClient() != null) {
				cometServer4Api.getClient().logoutServer();
			}
		} catch (Exception e) {
			logger.warn("Problem with logout session cometServer4Api from project: " + eclipseProjectName);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

}
