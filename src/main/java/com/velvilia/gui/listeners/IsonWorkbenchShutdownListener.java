/*
 * Asks before the workbench closes whether to check in the changed configurations of the open
 * projects, and closes all server APIs after it has closed. preShutdown gathers changed files
 * through findModifiedFiles, which merges the per-project lists from findModifiedFilesInProject.
 * If none are found, shutdown goes ahead without a dialog. Otherwise a Yes/No question is shown,
 * with Cancel added for a normal close, and the answer becomes the boolean that lets shutdown
 * proceed or stops it.
 */
package com.velvilia.gui.listeners;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsonWorkbenchShutdownListener implements IWorkbenchListener {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/******* Public methods: **********************************************/	
	
	@Override
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		
		boolean result = true;
		
		try {
		
			List<IIsonFileInfo> modifiedFiles = findModifiedFiles();
			if(modifiedFiles.isEmpty()) {
				result = true;
			} else {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				String[] dialogLabels;
				// Cancel is offered only when the shutdown is not forced, and the dialog type is
				// chosen to match, so answer index 2 can only come from a normal close.
				if(forced) {
					dialogLabels = new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
				} else {
					dialogLabels = new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};
				}
				int dialogType = forced ? MessageDialog.QUESTION : MessageDialog.QUESTION_WITH_CANCEL;
				MessageDialog dialog = new MessageDialog(shell,
						Messages.IsonWorkbenchShutdownListener_DialogTitle,
						null, // accept the default window icon
						Messages.IsonWorkbenchShutdownListener_DialogMessage,
						dialogType,
						dialogLabels,
						0);
				int answer = dialog.open();
				switch(answer) {
			    	case 0: {
			    		// Yes checks in the gathered files. A non-empty result lets shutdown
			    		// proceed. An empty one stops a normal close but still lets a forced one
			    		// go on.
			    		if (!CheckInItem.checkInFiles(modifiedFiles, false, false).isEmpty()) {
			    			result = true;
						} else {
							result = forced ? true : false;
						}
			    		break;
			    	}
			    	case 1: {
			    		result = true;
			    		break;
			    	}
			    	case 2: {
			    		result = false;
			    		break;
			    	}
			    	// Any other return code, for example one from closing the dialog without
			    	// pressing a button, lets shutdown go ahead.
			    	default: {
			    		result = true;
			    		break;
			    	}
				}
			}
		} catch(Exception ex) {
			// The exception is only logged, and result keeps its current value. If the exception
			// is thrown before the switch, that value is the initial true, so shutdown continues.
			logger.error("Error during pre-shutdown", ex);
		}
		return result;
	}

	@Override
	public void postShutdown(IWorkbench workbench) {
		try {
			// Closing the APIs is the last step after the workbench is gone; a failure is logged
			// and not rethrown.
			CometServer4ApiUtils.closeAllApis();
		} catch(Exception ex) {
			logger.error("Error during post shutdown", ex);			
		}
		
	}
	
	/********** Private methods: **************************************************/
	
	private static List<IIsonFileInfo> findModifiedFiles() {
		List<IIsonFileInfo> modifiedFiles = new ArrayList<>();
		// Only projects returned by getOpenedIsonProjects are asked for changes.
		for(IProject project : EclipseGetters.getOpenedIsonProjects()) {
			List<? extends IIsonFileInfo> modifiedFilesFromProject = findModifiedFilesInProject(project);
			modifiedFiles.addAll(modifiedFilesFromProject);
		}
		return modifiedFiles;
	}
	
	private static List<IsonFileInfo> findModifiedFilesInProject(IProject project) {
		List<IsonFileInfo> result = new ArrayList<IsonFileInfo>();
		try {
			final String eclipseProjectName = project.getName();
			final IsonClientApi isonClientApi = IsonClientApi.getApi(eclipseProjectName);
			result = isonClientApi.getChangedConfigs("%", eclipseProjectName);
		} catch (Exception e) {
            // On failure the empty list created above is returned, so that project adds no files
            // and the others are still checked.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return result;
	}



	
}
