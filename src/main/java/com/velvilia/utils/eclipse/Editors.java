package com.velvilia.utils.eclipse;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.preferences.IsonPreferences;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Editors
{
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Finds ISON editor references from file info object (and project name).
	 * The editors can be filtered with editable flag.
	 * @param isonFileInfo file info identifies the editors.
	 * @param onlyEditable flag indicating that only editable editors should be returned.
	 * @return List of editor references.
	 */
	public static List<IEditorReference> findIsonEditorReferencesOpeningFile(
			IIsonFileInfo isonFileInfo,
			boolean onlyEditable) {
		return findIsonEditorReferencesOpeningFile(isonFileInfo.getEclipseProjectName(),
				isonFileInfo.getRepositoryPath(),
				onlyEditable);
	}

	public static List<IEditorReference> findIsonEditorReferencesOpeningFile(
			String eclipseProjectName,
			String repositoryPath,
			boolean onlyEditable) {

		// The project name and repository path are wrapped in an IsonFileInfo so that editor
		// inputs can compare against a single object.
		IsonFileInfo inputObject = new IsonFileInfo();
		inputObject.setEclipseProjectName(eclipseProjectName);
		inputObject.setRepositoryPath(repositoryPath);

		EditorFilter editorFilter = new EditorFilter(inputObject, IIsonEditorInput.class, onlyEditable);
		return findEditorsByFilter(editorFilter);
	}

	public static List<IEditorReference> findIsonEditorReferencesOpeningFile(
			Object inputObject,
			boolean onlyEditable) {

		EditorFilter editorFilter = new EditorFilter(inputObject, IIsonEditorInput.class, onlyEditable);
		return findEditorsByFilter(editorFilter);
	}

	public static List<IEditorReference> findIsonEditorReferencesOpeningFile(
			String eclipseProjectName,
			String repositoryPath,
			Class<? extends IIsonEditorInput> editorInputClass,
			boolean onlyEditable) {

		IsonFileInfo inputObject = new IsonFileInfo();
		inputObject.setEclipseProjectName(eclipseProjectName);
		inputObject.setRepositoryPath(repositoryPath);

		EditorFilter editorFilter = new EditorFilter(inputObject, editorInputClass, onlyEditable);
		return findEditorsByFilter(editorFilter);
	}

	public static List<IEditorReference> findIsonEditorReferencesOpeningFile(
			Object inputObject,
			Class<? extends IIsonEditorInput> editorInputClass,
			boolean onlyEditable) {

		EditorFilter editorFilter = new EditorFilter(inputObject, editorInputClass, onlyEditable);
		return findEditorsByFilter(editorFilter);
	}

	private static List<IEditorReference> findEditorsByFilter(EditorFilter editorFilter) {
		// Only editors of the active workbench page are searched. The result keeps page order and
		// is empty when nothing matches.
		IEditorReference[] editorReferences = EclipseGetters.getEditorReferences();
		List<IEditorReference> result = new LinkedList<>();
		for (IEditorReference editorReference : editorReferences) {
			if (editorFilter.isEditorFulfilsConditions(editorReference)) {
				result.add(editorReference);
			}
		}
		return result;
	}

	/**
	 * Closes editor references.
	 * @param editorReferenceList references of editors to be closed.
	 * @return information if all editors has been closed (if any of the cases fails to close,
	 * then he result for entire batch will be reported as <code>false</code>.
	 */
	public static boolean closeEditors(Collection<IEditorReference> editorReferenceList) {
		// The zero-length array is only a type hint; toArray allocates the correctly sized array.
		IEditorReference[] editorReferences = editorReferenceList.toArray(new IEditorReference[0]);
		return closeEditors(editorReferences);
	}

	/**
	 * Closes editor references.
	 * @param editorReferences references of editors to be closed.
	 * @return information if all editors has been closed (if any of the cases fails to close,
	 * then he result for entire batch will be reported as <code>false</code>.
	 */
	public static boolean closeEditors(IEditorReference[] editorReferences) {
		IWorkbenchPage workbenchPage = EclipseGetters.getAcitveWorkbenchPage();
		// Passing true asks the user to save dirty editors. Cancelling or a failed close makes the
		// whole result false.
		return workbenchPage.closeEditors(editorReferences, true);
	}

	public static void refreshOutlineView(){
		final String outlineViewId = "org.eclipse.ui.views.ContentOutline";
		
		IWorkbenchPage workbenchPage = EclipseGetters.getAcitveWorkbenchPage();
		IViewPart outlineView = workbenchPage.findView(outlineViewId);
		
		// Hiding and then showing the view recreates it, so its content is rebuilt for the current
		// editor.
		workbenchPage.hideView(outlineView);
		
		
        try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(outlineViewId);
		} catch (PartInitException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	/**
	 * @return whether the CScript editor is enabled in the ISON preferences
	 */
	public static boolean useCScriptEditor() {
		IsonPreferences preferences = IsonPreferences.getInstance();
		return preferences.getUseCScriptEditor();
	}

	private Editors() {}
}
