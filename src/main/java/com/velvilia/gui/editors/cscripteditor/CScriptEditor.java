/*
 * Hosts a text editor for cScript source that keeps a parsed, semantically checked translation
 * unit in step with the document. Edits mark the editor dirty and record a timestamp. A polling
 * thread notices when typing has paused and hands a snapshot of the text to a background analysis
 * worker; saved preferences and script-library events do the same. When an analysis finishes, the
 * unit is published through an observable reference that the source viewer configuration and the
 * outline page share. Problem and documentation markers are then rebuilt on the resource, and
 * their annotations replace the old ones on the UI thread. Bracket matching runs separately on
 * each post-selection change, and static open methods decide whether to reuse an existing editor
 * or open a new input.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.cscriptanalyzer.CScriptAnalyzerCache;
import com.velvilia.cscriptanalyzer.TranslationUnitFactory;
import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.cscriptanalyzer.elements.interfaces.IComment;
import com.velvilia.cscriptanalyzer.elements.interfaces.IContainer;
import com.velvilia.cscriptanalyzer.elements.interfaces.IDocumentableElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IFunction;
import com.velvilia.cscriptanalyzer.elements.interfaces.IFunctionCall;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdPartElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.elements.interfaces.IVariable;
import com.velvilia.cscriptanalyzer.elements.types.IType;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.position.Position;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.include.IncludeNotFoundProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.DuplicatedFunctionProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.DuplicatedVariableProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.HomonymProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.IncorrectReturnTypeProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.IncorrectTypeInInitializationProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.IncorrectTypesInExpressionProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.NoMatchingFunctionProblem;
import com.velvilia.cscriptanalyzer.problems.semantic.UnexistingElementProblem;
import com.velvilia.cscriptanalyzer.settings.CScriptAnalyzerSettings;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditorInput;
import com.velvilia.gui.editors.entityeditor.EntityEditorInput;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditorInput;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditorInput;
import com.velvilia.gui.editors.usereditor.UserEditorInput;
import com.velvilia.preferences.ISaveListener;
import com.velvilia.preferences.IsonPreferences;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.NonDuplicatedActionInThread;
import com.velvilia.utils.others.ObservableAtomicReference;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editor for cScript code.
 */
public class CScriptEditor extends TextEditor implements IDecoratedEditor, EventHandler {

	/**
	 * Pairs a marker annotation with the document range it covers, so markers can be built on the
	 * analysis thread and attached to the annotation model later on the UI thread.
	 */
	private static final class AnnotationAndPosition {
		public SimpleMarkerAnnotation marker;
		public org.eclipse.jface.text.Position position;
	}
	
	/**
	 * Polls the document state every 500 ms until interrupted; an interrupt that arrives during
	 * the sleep ends the loop, which is how dispose stops it.
	 */
	private class ChangesObserver implements Runnable {

		@Override
		public void run() {
			while (true) {
				checkChangesInDocument();
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Snapshot of the document text handed to the analysis worker; isChanged asks for a forced
	 * rehighlight after the annotations are refreshed, and the script-library event is the one
	 * caller that passes false.
	 */
	private final class ThreadInput {
		private String cScriptCode;
		private boolean isChanged;

		public ThreadInput(String cScriptCode, boolean isChanged) {
			this.cScriptCode = cScriptCode;
			this.isChanged = isChanged;
		}

		public String getCScriptCode() {
			return cScriptCode;
		}

		public boolean isChanged() {
			return isChanged;
		}
	}

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Factory looked up lazily in the analyzer cache for this editor's file info and then kept;
	 * only the synchronized getter assigns it, because the analysis worker calls that getter.
	 */
	private TranslationUnitFactory tuf = null;
	/**
	 * Latest translation unit, or null after a failed analysis; the source viewer configuration
	 * and the outline page receive this same reference and read the unit from it.
	 */
	private final ObservableAtomicReference<ITranslationUnit> translationUnitReference = new ObservableAtomicReference<>();
	
	/**
	 * Map from line number to the problem message used for hovers; findErrors swaps in a whole new
	 * map per analysis, so readers never see one half-built.
	 */
	private final AtomicReference<HashMap<Integer, String>> errorAnnotations = new AtomicReference<>();

	private final NonDuplicatedAnalizeInThread analizeThread;
	private final ISaveListener preferenceListener;

	/**
	 * Worker that parses, links includes and checks semantics away from the UI thread, then
	 * publishes the result and refreshes the annotations.
	 */
	private final class NonDuplicatedAnalizeInThread extends NonDuplicatedActionInThread<ThreadInput, ITranslationUnit> {
		@Override
		protected ITranslationUnit performAction(ThreadInput input)	throws CoreException, InterruptedException {
			// Each run builds a fresh unit from the given text under an editor-contents script,
			// using the analyzer settings read at that moment, so a preference change takes effect
			// on the next run.
			TranslationUnitFactory tuf = getTranslationUnitFactory();
			ITranslationUnit translationUnit = null;
			CScriptAnalyzerSettings cScriptAnalizerSettings = IsonPreferences.getInstance().getCScriptAnalyzerSettings();
			CScript cScript = new CScript("", CScriptType.EDITOR_CONTENTS);
			try {
				translationUnit = tuf.getTranslationUnit(cScriptAnalizerSettings, cScript, input.getCScriptCode());

				// Includes are linked before the semantic check, so the check runs on a unit whose
				// includes are already attached.
				tuf.linkIncludes(translationUnit);
				
				translationUnit.checkSemantic();

				return translationUnit;
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return null;
			}
		}
		
		@Override
		protected void actionCompleted(ThreadInput input, ITranslationUnit output) {
			List<AnnotationAndPosition> annotations = new ArrayList<>();
			
			// Published first, even when null, so the outline page and configuration stop showing
			// a unit that no longer matches the text.
			translationUnitReference.set(output);

			// With a null output the list stays empty, so the refresh below clears every error,
			// documentation, debug and warning annotation without adding new ones.
			if (output != null) {
				annotations.addAll(findErrors(output));
				annotations.addAll(findDocumentation(output));
			}
			
			// The annotation model and document are touched on the UI thread; syncExec blocks the
			// analysis thread until the refresh is finished. A refresh that comes after dispose does nothing.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (disposed) {
						return;
					}
					IDocumentProvider idp = getDocumentProvider();
					IDocument document = idp.getDocument(getEditorInput());
					refreshAnnotations(annotations, idp, document);

					// Rehighlighting is forced only for inputs marked as changed; a script-library
					// reanalysis updates annotations without it.
					if (input.isChanged()) {
						triggerRefreshSourceViewerConfiguration(document);
					}
				}
				
				// Replaces the four analysis-owned annotation types wholesale; matching-bracket
				// annotations are left alone because matchBrackets owns them. The model is
				// connected to the document around the removals and additions.
				private void refreshAnnotations(Collection<AnnotationAndPosition> annotations, IDocumentProvider idp, IDocument document) {
					IAnnotationModel annotationModel = idp.getAnnotationModel(getEditorInput());
					if (annotationModel == null)
						return;
					
					annotationModel.connect(document);
					
					removeAnnotations(annotationModel, AnnotationType.ERROR);
					removeAnnotations(annotationModel, AnnotationType.DOCUMENTATION);
					removeAnnotations(annotationModel, AnnotationType.DEBUG);
					removeAnnotations(annotationModel, AnnotationType.WARRNING);
					
					addAnnotations(annotationModel, annotations);
					
					annotationModel.disconnect(document);
				}
				
				// An empty replace at offset 0 changes no text but still fires document events,
				// which makes the viewer recompute highlighting against the new translation unit.
				// The editor's own document listener ignores such empty events, so this neither
				// marks the editor dirty nor schedules another analysis.
				private void triggerRefreshSourceViewerConfiguration(IDocument document) {
					try {
						document.replace(0, 0, "");	// does trigger rehighlighting
					} catch (BadLocationException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}
			});
			// The base bookkeeping runs only after the blocking UI refresh has returned.
			super.actionCompleted(input, output);
		}
	}
	
	/**
	 * Created on the first request for an outline adapter and reused afterwards; stays null until
	 * something asks for it.
	 */
	private CScriptContentOutlinePage outlinePage = null;
	
	/**
	 * The editor's own dirty flag, set by non-empty document edits and cleared by a save that was
	 * not cancelled; isDirty reports this flag.
	 */
	private boolean dirty = false;

	/**
	 * The document provider and source viewer configuration are installed here, before init runs,
	 * and the configuration shares this editor's translation unit and hover references. The
	 * preference listener registered here is removed again in dispose.
	 */
	public CScriptEditor() {
		analizeThread = new NonDuplicatedAnalizeInThread();
		preferenceListener = event -> onChangeOfPreferences();
		setDocumentProvider(new CScriptDocumentProvider());
		setSourceViewerConfiguration(new CScriptConfiguration(this, translationUnitReference, errorAnnotations));
		IsonPreferences.addSaveListener(preferenceListener);
	}

	/**
	 * Returns the single outline page of this editor, creating it on first request; every other
	 * adapter request goes to the base editor.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			if (outlinePage == null) {
				outlinePage = new CScriptContentOutlinePage(this, translationUnitReference);
			}
			return (T) outlinePage;
		} else {
			return super.getAdapter(adapter);
		}
	}
	
	/**
	 * A preference save can change the analyzer settings, so the current text is queued again with
	 * a forced rehighlight.
	 */
	private void onChangeOfPreferences() {
		IDocumentProvider idp = getDocumentProvider();
		IDocument document = idp.getDocument(getEditorInput());
		String cScriptCode = document.get();
		
		analizeThread.addNewAction(new ThreadInput(cScriptCode, true));
	}
	
	/**
	 * Editability follows the input, so a read-only input opens without edit access.
	 */
	@Override
	public boolean isEditable() {
		return getEditorInput().isEditable();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Time of the last non-empty edit, written by the document listener and read by the observer
	 * thread.
	 */
	private long lastChanged = 0;
	private Thread documentObserverThread;
	private ISelectionListener postSelectionListener;
	/**
	 * Bookmark marker behind the current matching-bracket annotation, or null; kept so the next
	 * selection change or dispose can delete it.
	 */
	private IMarker bracketMarker;
	/**
	 * True when no edit is waiting for analysis; it starts true because init analyzes the initial
	 * text itself.
	 */
	private boolean documentChangesDone = true;

	/**
	 * Checked inside the syncExec refresh to skip work after dispose; volatile because it is
	 * written on the UI thread and read on the analysis side.
	 */
	private volatile boolean disposed;
	
	/**
	 * Debounces analysis: it queues work only when an edit is pending and more than 500 ms have
	 * passed since the last one. With the 500 ms poll, typing that stops at time T is picked up at
	 * some poll between T+500 and about T+1000 ms. The flag is reset before queuing so each pause
	 * is analyzed once.
	 */
	private void checkChangesInDocument() {
		if (System.currentTimeMillis() - lastChanged > 500 && !documentChangesDone) {
			documentChangesDone = true;
			IDocumentProvider idp = getDocumentProvider();
			IDocument document = idp.getDocument(getEditorInput());
			String cScriptCode = document.get();
			
			analizeThread.addNewAction(new ThreadInput(cScriptCode, true));
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		
		documentObserverThread = new Thread(new ChangesObserver());
		documentObserverThread.start();
		
		// Later methods cast getEditorInput to CScriptEditorInput, so any other input kind is
		// refused here.
		if (!(input instanceof CScriptEditorInput)) {
			throw new PartInitException("Invalid class of editor input!");
		}

		IDocumentProvider idp = getDocumentProvider();
		IDocument document = idp.getDocument(getEditorInput());
		String cScriptCode = document.get();

		try {
			// The first analysis uses performNewAction rather than the queue used elsewhere; an
			// interrupt while it runs fails the editor's initialization.
			analizeThread.performNewAction(new ThreadInput(cScriptCode, true), false);		// add all translation unit elements to outline
		} catch (InterruptedException e) {
			throw new PartInitException("Inalizing cScript code was interrupted!", e);
		}
		
		document.addDocumentListener(new IDocumentListener() {
			@Override
			public void documentChanged(DocumentEvent event) {
				// Events that neither insert nor remove text, such as the empty replace used to
				// force rehighlighting, are ignored.
				if (event.getText().isEmpty() && event.getLength() <= 0) { return; }
				
				dirty = true;
				firePropertyChange(IEditorPart.PROP_DIRTY);

				// The timestamp and the pending flag feed the debounce in checkChangesInDocument.
				lastChanged = System.currentTimeMillis();
				documentChangesDone = false;
			}
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) { }
		});
		
		// After each post-selection change, bracket matching is redone at the caret offset of this
		// editor's own text selection, whichever part reported the change.
		postSelectionListener = new ISelectionListener() {
			@Override
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				IDocumentProvider idp = getDocumentProvider();
				if (idp != null) {
					IDocument document = idp.getDocument(getEditorInput());
					ISelectionProvider iSelectionProvider = getSelectionProvider();
					int offset = ((ITextSelection) iSelectionProvider.getSelection()).getOffset();
					matchBrackets(document, offset);
				}
			}
		};
		getEditorSite().getPage().addPostSelectionListener(postSelectionListener);
		
		// handleEvent further filters these events to this editor's project; dispose unsubscribes
		// from the event broker.
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
		EventsUtil.getInstance().subscribe("TOPIC_SCRIPTLIBRARY/CHANGED", this);
	}
	
	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		super.doSave(progressMonitor);
		
		if (progressMonitor == null || !progressMonitor.isCanceled()) {
			dirty = false;
		}
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	@Override
	public void close(boolean showWarrning) {
		IWorkbenchPage activePage = getSite().getPage();
		
		if (showWarrning) {
			int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
			if (dialogResult == IsonDialogs.YES) {
				releaseTranslationUnitFactory();
				activePage.closeEditor(this, false);
			} 
		} else {
			releaseTranslationUnitFactory();
			activePage.closeEditor(this, false);
		}
	}

	/**
	 * Hands the factory back to the analyzer cache under this editor's file info; the tuf field
	 * itself keeps its value.
	 */
	private void releaseTranslationUnitFactory() {
		CScriptAnalyzerCache.release(getIsonFileInfo());
	}
	
	@Override
	public void dispose() {
		documentChangesDone = true;
		
		if (documentObserverThread != null) {
			documentObserverThread.interrupt();
			try {
				documentObserverThread.join();
			} catch (InterruptedException e) { /* do nothing - expected */ }
		}
		
		IsonPreferences.removeSaveListener(preferenceListener);
		// Likewise the events subscribed to in init no longer reach the disposed editor.
		IEventBroker eventBroker = EventsUtil.getEventBroker();
		if (eventBroker != null) {
			eventBroker.unsubscribe(this);
		}
		if (postSelectionListener != null) {
			getEditorSite().getPage().removePostSelectionListener(postSelectionListener);
		}
		if (bracketMarker != null) {
			try {
				bracketMarker.delete();
			} catch (CoreException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			bracketMarker = null;
		}

		// Closed on another thread: the analysis thread may be waiting for this UI thread in syncExec, and
		// close joins it.
		disposed = true;
		new Thread(analizeThread::close, "Closing the cScript analysis").start();
		
		super.dispose();
	}

	/**
	 * Resolves the workspace file from the file info's project name and local path and opens the
	 * script with that file as its resource.
	 */
	public static CScriptEditor open(IsonFileInfo isonFileInfo, CScript cScript, String text, MarkerTypeId problemMarkerTypeId, boolean editMode) {
		IFile file = EclipseGetters.getWorkspaceRoot().getProject(isonFileInfo.getEclipseProjectName()).getFile(isonFileInfo.getLocalPath());
		return open(isonFileInfo, cScript, text, file, problemMarkerTypeId, editMode);
	}

	/**
	 * Returns the newly opened editor, or null when an existing cScript editor for the script was
	 * reused or opening failed. An existing editor is brought to the front, unless edit mode is
	 * wanted and it is read-only; then it is closed without saving and a new one is opened. If the
	 * script is already open through an entity model, entity, data provider, placeholder or user
	 * editor input, the user is told and that input is opened in the cScript editor. These checks
	 * run in that order and the first match wins.
	 */
	public static CScriptEditor open(IsonFileInfo isonFileInfo, CScript cScript, String text, IResource resource, MarkerTypeId problemMarkerTypeId, boolean editMode) {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		// When several editors show the same script, only the first reference is considered.
		List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(cScript, CScriptEditorInput.class, true);
		
		if (!editorReferences.isEmpty()) {
			IEditorReference editorReference = editorReferences.get(0);
			CScriptEditorInput cScriptEditorInput = null;
			try {
				cScriptEditorInput = (CScriptEditorInput) editorReference.getEditorInput();
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return null;
			}
			
			boolean editorWasClosed = false;
			
			if (editMode && !cScriptEditorInput.isEditable()) {
				// editor not editable

				activePage.closeEditor(editorReference.getEditor(false), false);
				editorWasClosed = true;
			}
			
			// Opening an input that is already shown activates its editor, so this branch returns
			// null even on success.
			if (!editorWasClosed) {
				try {
					activePage.openEditor(cScriptEditorInput, EditorId.C_SCRIPT.id);
				} catch (PartInitException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				return null;
			}
		}
		
		// Entity-model inputs report with an error dialog, while the other editor kinds below use
		// an information dialog.
		List<IEditorReference> emInputs = Editors.findIsonEditorReferencesOpeningFile(cScript, EntityModelEditorInput.class, true);
		if (!emInputs.isEmpty()) {
			IEditorReference emInput = emInputs.get(0);
			IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			try {
				return (CScriptEditor) activePage.openEditor(emInput.getEditorInput(), EditorId.C_SCRIPT.id);
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return null;
			}
		}
		
		List<IEditorReference> entityInputs = Editors.findIsonEditorReferencesOpeningFile(cScript, EntityEditorInput.class, true);
		if (!entityInputs.isEmpty()) {
			IEditorReference entityInput = entityInputs.get(0);
			IsonDialogs.showInformation(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			try {
				return (CScriptEditor) activePage.openEditor(entityInput.getEditorInput(), EditorId.C_SCRIPT.id);
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return null;
			}
		}
		
		List<IEditorReference> dpInputs = Editors.findIsonEditorReferencesOpeningFile(cScript, DataProviderEditorInput.class, true);
		if (!dpInputs.isEmpty()) {
			IEditorReference dpInput = dpInputs.get(0);
			IsonDialogs.showInformation(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			try {
				return (CScriptEditor) activePage.openEditor(dpInput.getEditorInput(), EditorId.C_SCRIPT.id);
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return null;
			}
		}
		
		List<IEditorReference> placInputs = Editors.findIsonEditorReferencesOpeningFile(cScript, PlaceholderEditorInput.class, true);
		if (!placInputs.isEmpty()) {
			IEditorReference placInput = placInputs.get(0);
			IsonDialogs.showInformation(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			try {
				return (CScriptEditor) activePage.openEditor(placInput.getEditorInput(), EditorId.C_SCRIPT.id);
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return null;
			}
		}
		
		List<IEditorReference> userInputs = Editors.findIsonEditorReferencesOpeningFile(cScript, UserEditorInput.class, true);
		if (!userInputs.isEmpty()) {
			IEditorReference userInput = userInputs.get(0);
			IsonDialogs.showInformation(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
			try {
				return (CScriptEditor) activePage.openEditor(userInput.getEditorInput(), EditorId.C_SCRIPT.id);
			} catch (PartInitException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return null;
			}
		}
		
		// Nothing else shows the script, so a fresh input is built from the given text, resource,
		// marker type and edit mode.
		CScriptEditorInput editorInput = new CScriptEditorInput(isonFileInfo, cScript, text, resource, problemMarkerTypeId, editMode);

		try {
			return (CScriptEditor) activePage.openEditor(editorInput, EditorId.C_SCRIPT.id);
		} catch (PartInitException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		}
	}

	@Override
	public void handleEvent(Event e) {
		// "org.eclipse.e4.data" is the property key under which the Eclipse event broker stores a
		// posted payload.
		Object data = e.getProperty("org.eclipse.e4.data");
		if (!(data instanceof IsonEventInfo)) { return; }
		
		String isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;

		IsonFileInfo isonFileInfo = getEditorInput().getIsonFileInfo();
		if ((isonFileInfo == null) || (!isonFileInfo.getEclipseProjectName().equals(isonEclipseProject))) { return; }
		
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());
		
		switch (e.getTopic()) {
			case "TOPIC_ISONPROJECT/DELETED": {
				close(false);
				break;
			}
			case "TOPIC_SCRIPTLIBRARY/CHANGED": {
				IDocumentProvider idp = getDocumentProvider();
				IDocument document = idp.getDocument(getEditorInput());
				String cScriptCode = document.get();
				
				analizeThread.addNewAction(new ThreadInput(cScriptCode, false));
				break;
			}
		}
	}

	/**
	 * Replaces the input's problem markers on the resource with one per problem of the unit and
	 * returns their annotations. Old markers of this type, subtypes included, are deleted first so
	 * problems do not pile up across runs. Each problem's line also gets its message in the hover
	 * map; when two problems share a line, the later one's message wins.
	 */
	private List<AnnotationAndPosition> findErrors(ITranslationUnit translationUnit) {
		CScriptEditorInput editorInput = getEditorInput();
		MarkerTypeId markerTypeId = editorInput.getProblemMarkerTypeId();
		IResource resource = editorInput.getResource();

		try {
			resource.deleteMarkers(markerTypeId.id, true, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		HashMap<Integer, String> errorsToHover = new HashMap<>();
		List<AnnotationAndPosition> annotations = new LinkedList<>();
		List<Problem> problems = translationUnit.getProblems();
		for (Problem problem : problems) {
			String message = generateProblemMessage(problem, translationUnit);

			int severity = 0;
			AnnotationType annotationType = null;
			
			// Only the ERROR and WARNING levels are mapped to a marker severity and an annotation
			// type.
			switch (problem.getType().level) {
				case ERROR: {
					severity = IMarker.SEVERITY_ERROR;
					annotationType = AnnotationType.ERROR;
					break;
				}
				case WARNING: {
					severity = IMarker.SEVERITY_WARNING;
					annotationType = AnnotationType.WARRNING;
					break;
				}
			}

			try {
				IPosition position = problem.getPosition();

				IMarker marker = createMarker(resource, position, message, markerTypeId, severity);

				// The annotation range uses the character fields of offset and length, while the
				// hover map is keyed by the offset's line number; a problem at offset character
				// 120 with length 5 is annotated over characters 120 to 124.
				int start = position.getOffset().getCharacter();
				int lenght = position.getLength().getCharacter();
				int numberLine = position.getOffset().getLineNumber();
				
				AnnotationAndPosition annotation = createAnnotation(marker, start, lenght, annotationType);

				annotations.add(annotation);
				errorsToHover.put(numberLine, message);
			} catch (CoreException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		// Set after the loop, so readers always get the complete map for this unit.
		errorAnnotations.set(errorsToHover);
		return annotations;
	}
	
	/**
	 * Builds the message text from the problem type; types that mention names or operand types
	 * cast the problem to its concrete class to read them. A type not listed here yields null.
	 */
	private static String generateProblemMessage(Problem problem, ITranslationUnit translationUnit) {
		switch (problem.getType()) {
		case INCLUDE_NOT_FOUND: {
			return "Include not found: \"" + ((IncludeNotFoundProblem) problem).getInclude().getFullName() + "\"";
		}
		case INCORRECT_INCLUDE_TYPE: {
			return "Incorrect include type";
		}
		case SYNTAX_PROBLEM: {
			return "Syntax problem";
		}
		case ERRORS_IN_INCLUDE: {
			return "Errors in include";
		}
		case INCLUDE_PARSE_PROBLEM: {
			return "Parsing include problem";
		}
		case PARSE_ERROR: {
			return "Parse error";
		}
		case UNSUPPORTED_ELEMENT: {
			return "Unsupported element";
		}
		case NO_MATCHING_FUNCTION: {
			return "No matching function to '" + ((IFunctionCall) ((NoMatchingFunctionProblem) problem).getElement()).getName() + "' with these arguments";
		}
		case UNEXISTING_ELEMENT: {
			return "'" + ((IIdElement) ((UnexistingElementProblem) problem).getElement()).getName() + "' does not exist";
		}
		case AMBIGUOUS_CALL: {
			return "Ambiguous Call";
		}
		case AMBIGUOUS_ID: {
			return "Ambiguous Id";
		}
		case INCORRECT_TYPES_IN_EXPRESSION: {
			IncorrectTypesInExpressionProblem incorrectTypesInExpressionProblem = (IncorrectTypesInExpressionProblem) problem;
			// Operand type names are quoted and comma-separated inside brackets, so operator +
			// with operand types int and string gives "Operator '+' shouldn't be used with types
			// ['int', 'string']".
			StringBuilder typeNamesBuilder = new StringBuilder("[");
			boolean first = true; 
			for (IType type : incorrectTypesInExpressionProblem.getOperandTypes()) {
				if (first) {
					first = false;
				} else {
					typeNamesBuilder.append(", ");					
				}
				typeNamesBuilder.append( "'" + type.getName() + "'");
			}
			typeNamesBuilder.append("]");
			String operatorRepresentation = incorrectTypesInExpressionProblem.getOperator().getRawRepresentation();
			return "Operator '" + operatorRepresentation + "' shouldn't be used with types " + typeNamesBuilder;
		}
		case INCORRECT_TYPE_IN_INITIALIZATION: {
			IncorrectTypeInInitializationProblem incorrectTypeInInitializationProblem = (IncorrectTypeInInitializationProblem) problem;
			// Operand index 0 holds the declared variable type and index 1 the initializer's type;
			// the return-type case below uses the same order for function type and returned type.
			String variableTypeName = incorrectTypeInInitializationProblem.getOperandTypes()[0].getName();
			String initializerTypeName = incorrectTypeInInitializationProblem.getOperandTypes()[1].getName();
			return "Variable of type '" + variableTypeName + "' shouldn't be initialized by type '" + initializerTypeName + "'";
		}
		case INCORRECT_RETURN_TYPE: {
			IncorrectReturnTypeProblem incorrectReturnTypeProblem = (IncorrectReturnTypeProblem) problem;
			String functionTypeName = incorrectReturnTypeProblem.getOperandTypes()[0].getName();
			String returnTypeName = incorrectReturnTypeProblem.getOperandTypes()[1].getName();
			return "Function of type '" + functionTypeName + "' shouldn't return type '" + returnTypeName + "'";
		}
		case MAYBE_UNEXISTING_ELEMENT: {
			return "Maybe unexisting element";
		}
		case NOT_AN_ARRAY: {
			return "Not an array";
		}
		case UNCLOSED_COMMENT: {
			return "Unclosed comment";
		}
		case MISMATCH_ON_INITIALIZER_LIST: {
			return "Literals in initializer list have different types";
		}
		case ARRAY_SIZE_NOT_INTEGER: {
			return "Size of array has to be an integer";
		}
		case ARRAY_SIZE_NOT_POSITIVE: {
			return "Size of array has to be greater than 0";
		}
		case DUPLICATED_VARIABLE: {
			DuplicatedVariableProblem duplicatedVariableProblem = (DuplicatedVariableProblem) problem;
			String duplicatedVariableName = ((IVariable) duplicatedVariableProblem.getElement()).getName();
			// The earlier declaration's location is appended so the user can find the first
			// definition.
			String previousVariableLocation = getElementLocation(duplicatedVariableProblem.getPreviousElement(), translationUnit);
			return "There is already a variable with name '" + duplicatedVariableName + "' in this scope (" + previousVariableLocation + ")";
		}
		case DUPLICATED_FUNCTION: {
			DuplicatedFunctionProblem duplicatedFunctionProblem = (DuplicatedFunctionProblem) problem;
			String duplicatedFunctionName = ((IFunction) duplicatedFunctionProblem.getElement()).getName();
			String previousFunctionLocation = getElementLocation(duplicatedFunctionProblem.getPreviousElement(), translationUnit);
			return "There is already a function with name '" + duplicatedFunctionName + "' in this scope (" + previousFunctionLocation + ")";
		}
		case HOMONYM: {
			HomonymProblem homonymProblem = (HomonymProblem) problem;
			String homonymousElementName = ((IElementWithIdentifier) homonymProblem.getElement()).getName();
			String previousHomonymousElementLocation = getElementLocation(homonymProblem.getPreviousElement(), translationUnit);
			return "A function and a variable shoudn't have the same name: '" + homonymousElementName + "' (" + previousHomonymousElementLocation + ")";
		}
		case INCORRECT_PRAGMA_VARIABLE_NAME: {
			return "Pragma defined variable does not match to a regular expression '[A-Za-z_][A-Za-z_0-9]*'";
		}
		case UNKNOWN_PRAGMA: {
			return "Pragma is unrecognized";
		}
		case MAY_NOT_RETURN: {
			return "Funtion may not return a value";
		}
		case NEVER_RETURNS: {
			return "Function doesn't return a value";
		}
		case INFINITE_LOOP: {
			return "Loop is infinite and has no rechable break or return instruction";
		}
		case NON_LOOPING_LOOP: {
			return "Loop is pointless because it always returns and never loops";
		}
		case UNREACHABLE_CODE: {
			return "Instruction will never be executed";
		}
		case BREAK_OUTSIDE_LOOP: {
			return "Break instruction is not inside a loop";
		}
		}
		return null;
	}
	
	/**
	 * Gives only the position of the element's first main part when the element belongs to this
	 * unit; otherwise the root's name and ": " come first, so an element whose root is named lib
	 * reads "lib: " followed by its position. At least one main-part position is expected.
	 */
	private static String getElementLocation(IElement element, ITranslationUnit translationUnit) {
		String result = (element.getRootElement() == translationUnit ? "" : (element.getRootElement().getName() + ": "));
		result += element.getPositionOfMainPart().get(0).toString();
		return result;
	}

	/**
	 * Deletes the resource's text markers (exact type, no subtypes), then makes a marker and
	 * documentation annotation for each documented declaration name and for each identifier part
	 * that points to a documentary comment.
	 */
	private List<AnnotationAndPosition> findDocumentation(ITranslationUnit translationUnit) {
		IResource resource = getEditorInput().getResource();

		try {
			resource.deleteMarkers("org.eclipse.core.resources.textmarker", false, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		List<AnnotationAndPosition> annotations = new LinkedList<>();

		List<IIdElement> idElements = translationUnit.findSubElements(IIdElement.class, false, false, true);
		List<IDocumentableElement> documentableElements = translationUnit.findSubElements(IDocumentableElement.class, false, false, true);

		for (IDocumentableElement docElement : documentableElements) {
			IPosition pos = docElement.getPositionOfName();
			IComment documentaryComment = docElement.getDocumentaryComment();
			// Declarations without a name position or without a documentary comment get no
			// annotation.
			if (pos == null || documentaryComment == null) { continue; }

			String documentation = documentaryComment.getContents();

			int start = pos.getOffset().getCharacter();
			int lenght = pos.getLength().getCharacter();
			try {
				IMarker marker = createMarker(resource, pos, documentation, "org.eclipse.core.resources.textmarker", null);

				AnnotationAndPosition annotation = createAnnotation(marker, start, lenght, AnnotationType.DOCUMENTATION);

				annotations.add(annotation);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		for (IIdElement element : idElements) {
			List<IComment> pointedDocumentaryComment = element.getPointedDocumentaryComments();
			List<IIdPartElement> parts = element.getParts();

			for (int i = 0; i < parts.size(); i++) {
				// The pointed-comment list is read by the same index as the parts, with null where
				// a part has no documentation, so it must be at least as long as the parts list.
				IComment documentaryComment = pointedDocumentaryComment.get(i);
				if (documentaryComment == null) { continue; }

				String documentation = documentaryComment.getContents();
				IPosition pos = parts.get(i).getPosition();

				int start = pos.getOffset().getCharacter();
				int lenght = pos.getLength().getCharacter();

				try {
					IMarker marker = createMarker(resource, pos, documentation, "org.eclipse.core.resources.textmarker", null);

					AnnotationAndPosition annotation = createAnnotation(marker, start, lenght, AnnotationType.DOCUMENTATION);

					annotations.add(annotation);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		return annotations;
	}
	
	/**
	 * Builds debug annotations for the leaves of this unit: elements that are not containers or
	 * are empty containers, and whose root is this unit rather than an include. Each message lists
	 * the element and then every ancestor, one per line, as class simple name followed by
	 * toString.
	 */
	private List<AnnotationAndPosition> addDebugInfo(ITranslationUnit translationUnit) {
		IResource resource = getEditorInput().getResource();

		List<AnnotationAndPosition> annotations = new LinkedList<>();

		for (IElement element : translationUnit) {
			if (!((element instanceof IContainer) && !((IContainer) element).getSubElements().isEmpty()) && (element.getRootElement() == translationUnit)) {
				IPosition position = element.getPosition();
				String message = "";
				int start = position.getOffset().getCharacter();
				int length = position.getLength().getCharacter();
				
				for (Object o = element; o != null; o = ((IElement) o).getParent()) {
					message += o.getClass().getSimpleName() + " " + o.toString() + "\n";
				}

				try {
					IMarker marker = createMarker(resource, position, message, "org.eclipse.core.resources.problemmarker", null);

					AnnotationAndPosition annotation = createAnnotation(marker, start, length, AnnotationType.DEBUG);

					annotations.add(annotation);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		return annotations;
	}

	/**
	 * Redraws the matching-bracket highlight for the offset: the previous annotation and bookmark
	 * marker are removed, then a one-character annotation backed by a new bookmark marker is
	 * placed on the partner bracket. findComplementaryBracket returning -1 means no partner, and
	 * nothing is added. The field is cleared before the old marker is deleted, so a failed delete
	 * leaves no stale reference, and the finally block disconnects the model on every path.
	 */
	private void matchBrackets(IDocument document, int offset) {
		IResource resource = getEditorInput().getResource();
		IDocumentProvider idp = getDocumentProvider();

		IAnnotationModel annotationModel = idp.getAnnotationModel(getEditorInput());
		if (annotationModel == null)
			return;

		annotationModel.connect(document);

		try {
			removeAnnotations(annotationModel, AnnotationType.MATCHING_BRACKET);
			IMarker previousMarker = bracketMarker;
			bracketMarker = null;
			if (previousMarker != null) {
				previousMarker.delete();
			}

			int start = BracketMatching.findComplementaryBracket(document, offset);
			if (start != -1) {
				IMarker marker = createMarker(resource, new Position(start), null, "org.eclipse.core.resources.bookmark", null);
				bracketMarker = marker;

				AnnotationAndPosition annotation = createAnnotation(marker, start, 1, AnnotationType.MATCHING_BRACKET);

				addAnnotations(annotationModel, Arrays.asList(annotation));
			}

		} catch (CoreException e) {
			e.printStackTrace();
			return;
		} finally {
			annotationModel.disconnect(document);
		}
	}
	
	/**
	 * Pairs a marker annotation of the given type with a text range that begins at start and spans
	 * lenght characters.
	 */
	public AnnotationAndPosition createAnnotation(IMarker marker, int start, int lenght, AnnotationType annotationType) {
		AnnotationAndPosition result = new AnnotationAndPosition();
		result.marker = new SimpleMarkerAnnotation(annotationType.type, marker);
		result.position = new org.eclipse.jface.text.Position(start, lenght);
		return result;
	}
	
	/**
	 * Adds each pair to the model at its range; the callers take care of connecting and
	 * disconnecting the model.
	 */
	public void addAnnotations(IAnnotationModel annotationModel, Collection<AnnotationAndPosition> annotations) {
		for (AnnotationAndPosition annotation : annotations) {
			annotationModel.addAnnotation(annotation.marker, annotation.position);
		}
	}
	
	public static IMarker createMarker(IResource resource, IPosition position, String message, MarkerTypeId markerTypeId, Integer severity) throws CoreException {
		return createMarker(resource, position, message, markerTypeId.id, severity);
	}
	
	/**
	 * Severity and message are set only when given, so documentation and bookmark markers carry no
	 * severity; the location attribute is always the position's string form.
	 */
	public static IMarker createMarker(IResource resource, IPosition position, String message, String markerType, Integer severity) throws CoreException {
		IMarker marker = resource.createMarker(markerType);
		if (severity != null) 	{ marker.setAttribute(IMarker.SEVERITY, severity);}
		if (message != null) 	{ marker.setAttribute(IMarker.MESSAGE, message); }
		marker.setAttribute(IMarker.LOCATION, position.toString());
		
		return marker;
	}
	
	/**
	 * A null type with subtypes and infinite depth removes every marker on the resource and on
	 * each resource beneath it.
	 */
	public static void deleteMarkers(IResource res) throws CoreException {
		res.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
	}
	
	/**
	 * Removes each annotation whose type string equals the given type's and leaves all others in
	 * place.
	 */
	private void removeAnnotations(IAnnotationModel annotationModel, AnnotationType annotationType) {
		Iterator<?> annotationIterator = annotationModel.getAnnotationIterator();
		while (annotationIterator.hasNext()) {
			Annotation annotation = (Annotation) annotationIterator.next();
			if (annotation.getType().equals(annotationType.type)) {
				annotationModel.removeAnnotation(annotation);
			}
		}
	}
	
	@Override
	public CScriptEditorInput getEditorInput() {
		return (CScriptEditorInput) super.getEditorInput();
	}
	
	public IsonFileInfo getIsonFileInfo() {
		CScriptEditorInput editorInput = getEditorInput();
		return editorInput.getIsonFileInfo();
	}
	
	/**
	 * Synchronized because the analysis worker calls it; the cache is asked once and the factory
	 * is reused afterwards.
	 */
	public synchronized TranslationUnitFactory getTranslationUnitFactory() {
		if (tuf == null) {
			tuf = CScriptAnalyzerCache.getTranslationUnitFactory(getIsonFileInfo());
		}
		return tuf;
	}
	
	@Override
	protected void handleCursorPositionChanged() {
		super.handleCursorPositionChanged();

		// dont waste time and selection, outline object is only created when
		// outline view is opened
		if (outlinePage != null) {
			outlinePage.cursorPositionChanged();
		}
	}
	
	@Override
	public boolean isDirty() {
		return dirty;
	}
}
