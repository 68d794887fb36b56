package com.velvilia.gui.popup.actions;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the workspace popup actions that work on the config files selected in a resource view.
 * It remembers the shell of the active part and the selected config files, which subclasses use
 * in run.
 * <p>
 * A config file lies in the ISON project's local copy of the repository: the project file
 * {@code .<plugin>/<client>/.../<name>.xml} stands for the repository path
 * {@code /pubserver/pluginconfig/<plugin>/<client>/.../<name>.xml}.
 */
public abstract class MultipleConfigsAction implements IObjectActionDelegate {

	/**
	 * The config files of the last selection; empty when it held none.
	 */
	protected List<IsonFileInfo> lastSelectedConfigFiles = new ArrayList<>();

	protected Shell shell;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		List<IsonFileInfo> configFiles = new ArrayList<>();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				IFile file = Adapters.adapt(element, IFile.class);
				if (file != null && isConfigFile(file)) {
					configFiles.add(toIsonFileInfo(file));
				}
			}
		}
		lastSelectedConfigFiles = configFiles;
	}

	/**
	 * Only files in the hidden plugin folders (first segment starting with '.') of the local
	 * repository copy are config files.
	 */
	private static boolean isConfigFile(IFile file) {
		return file.getProjectRelativePath().segmentCount() > 1
				&& file.getProjectRelativePath().segment(0).startsWith(".");
	}

	private static IsonFileInfo toIsonFileInfo(IFile file) {
		// ".EntityManager/client/a.xml" -> "/pubserver/pluginconfig/EntityManager/client/a.xml"
		String repositoryPath = PubserverPathUtils.ISON_PLUGIN_CONFIG_PATH
				+ file.getProjectRelativePath().toPortableString().substring(1);
		return IsonFileInfo.getSharedInstance(file.getName(), repositoryPath, file.getProject().getName());
	}
}
