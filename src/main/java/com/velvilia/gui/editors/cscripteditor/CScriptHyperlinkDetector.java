/*
 * Finds one navigable link at the region a CScript editor asks about, using the latest analyzed
 * translation unit held in translationUnitReference and no text parsing of its own. An identifier
 * part with exactly one best match is tried first, then an include directive, and either result
 * becomes a Hyperlink from the clicked element to its target. Opening a link either selects the
 * target in this editor, when both elements share a root, or fetches the target's script library
 * configuration from the server and opens a ScriptLibraryEditor on its script page. When no
 * analysis has been published yet, no link is produced.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIdPartElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIncludeDirective;
import com.velvilia.cscriptanalyzer.elements.interfaces.INamedElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IRootElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.gui.editors.cscripteditor.wrappers.PositionToRegionWrapper;
import com.velvilia.gui.editors.cscripteditor.wrappers.RegionToPositionWrapper;
import com.velvilia.gui.editors.scriptlibraryeditor.ScriptLibraryEditor;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.others.ObservableAtomicReference;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CScriptHyperlinkDetector implements IHyperlinkDetector {

	/**
	 * Logger category is the class looked up through MethodHandles, so it follows this class
	 * without naming it.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());
	/**
	 * Link between two analyzed elements: its underline covers elementFrom, and open() navigates
	 * to elementTo.
	 */
	private class Hyperlink implements IHyperlink {
		private final IElement elementFrom;
		private final IElement elementTo;

		public Hyperlink(IElement elementFrom, IElement elementTo) {
			super();
			this.elementFrom = elementFrom;
			this.elementTo = elementTo;
		}

		public IRegion getHyperlinkRegion() {
			// The clickable region is the whole source element (the identifier part or the include
			// directive), not just the word under the mouse.
			return new PositionToRegionWrapper(elementFrom.getPosition());
		}

		public String getTypeLabel() {
			return "";
		}

		public String getHyperlinkText() {
			return "";
		}

		public void open() {
			IRootElement rootOfElementFrom = elementFrom
					.getRootElement();
			IRootElement rootOfElementTo = elementTo
					.getRootElement();

			CScriptEditor newEditor;
			// Roots are compared by identity; the same root means the target is already in the
			// text of this editor, so no other editor is opened.
			if (rootOfElementTo == rootOfElementFrom)
				newEditor = editor;
			else
				newEditor = openEditor();

			// Null comes from an unsupported script type or a failed load, and in both cases
			// nothing is revealed.
			if (newEditor == null)
				return;

			// Only a named target that is not itself the root gets its name selected and revealed;
			// otherwise the editor is only opened or kept as it is.
			if (elementTo != rootOfElementTo
					&& elementTo instanceof INamedElement) {
				IPosition position = ((INamedElement) elementTo)
						.getPositionOfName();
				newEditor.selectAndReveal(position.getOffset().getCharacter(),
						position.getLength().getCharacter());
			}
		}
		
		/** Open proper CScript editor by checking the type of CScript and proceed depending on it*/
		private CScriptEditor openEditor() {
			IRootElement rootElementTo = elementTo.getRootElement();
			CScript cScript = rootElementTo.getSourceFile();
			CScriptType type = cScript.getType();

			// Only SCRIPT_LIBRARY sources can be opened; the listed types and any type missing
			// from this switch end in null.
			switch (type) {
			case ALL_DOC_JAVA_INCLUDES:
			case ALL_JAVA_INCLUDES:
			case DOC_JAVA_INCLUDE:
			case JAVA_INCLUDE:
			case DOC_STANDARD_LIBRARY:
			case STANDARD_LIBRARY:
			case BUILD_IN:
			case STATIC_LINKED:
				return null;

			case SCRIPT_LIBRARY:
				return openScriptLibraryEditor(cScript);

			}

			return null;
		}

		/**
		 * Builds a new IsonFileInfo from the current editor's and sets the repository path on that
		 * one, so the current editor's own info is not given the library path.
		 */
		private CScriptEditor openScriptLibraryEditor(CScript cScript) {
			IsonFileInfo isonFileInfo = new IsonFileInfo(editor
					.getIsonFileInfo());
			IRootElement rootElementTo = elementTo.getRootElement();
			String name = rootElementTo.getName();
			// The root name is cut at its first dot, so a root named "mylib.h" leads to a path
			// ending in "mylib.xml".
			name = name.split("\\.")[0];

			// The library's XML lives under the client name, then the Comet project name, then the
			// include folder.
			String repositoryPath = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/"
					+ isonFileInfo.getClientName()
					+ "/custom/"
					+ isonFileInfo.getCometProjectName()
					+ "/include/"
					+ name + ".xml";
			isonFileInfo.setRepositoryPath(repositoryPath);

			// Each of the three stages (getting the API, fetching the configuration, reading and
			// opening it) logs, shows the exception and returns null, so open() then does nothing.
			IsonClientApi isonClientApi;
			try {
				isonClientApi = IsonClientApi.getApi(isonFileInfo
						.getEclipseProjectName());
			} catch (SQLException | IsonClientApi.NoServerException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return null;
			}
			try {
				// The fetch runs before the file of isonFileInfo is read below, and it passes on
				// whether the current editor is editable.
				isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(),
						editor.isEditable());
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return null;
			}

			try {
				String xmlData = FileUtils.loadTextFromFile(isonFileInfo
						.getFile());

				// ScriptExample is passed as an extra class for reading the XML, and the custom
				// part is then taken out as a CometScriptLibrary.
				PluginConfig pluginConfig = PluginConfig.fromXML(xmlData,
						new Class[] { ScriptExample.class });
				CometScriptLibrary cometScriptLibrary = pluginConfig
						.getCustomConfig(CometScriptLibrary.class);

				ScriptLibraryEditor newEditor = ScriptLibraryEditor.open(
						cometScriptLibrary, isonFileInfo, editor.isEditable());
				// Switching to the script page makes the returned CScript editor the visible one
				// before the target is revealed in it.
				newEditor.changePage(newEditor.getScriptPage());
				return newEditor.getCScriptEditor();
			} catch (IOException | JAXBException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return null;
			}			
		}
	}

	/**
	 * Editor that receives same-root links and supplies the file info and editability for opening
	 * libraries.
	 */
	private final CScriptEditor editor;
	/**
	 * Holds the latest analysis; it is read on each detection and may be null before the first
	 * analysis.
	 */
	private final ObservableAtomicReference<ITranslationUnit> translationUnitReference;

	public CScriptHyperlinkDetector(CScriptEditor editor,
			ObservableAtomicReference<ITranslationUnit> translationUnitReference) {
		super();
		this.editor = editor;
		this.translationUnitReference = translationUnitReference;
	}

	/**
	 * Returns at most one link, and null when there is none; canShowMultipleHyperlinks is not
	 * used.
	 */
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer,
			IRegion region, boolean canShowMultipleHyperlinks) {
		ITranslationUnit translationUnit = translationUnitReference.get();
		if (translationUnit == null)
			return null;

		IPosition position = new RegionToPositionWrapper(region);

		IElement element = translationUnit.getElementAtPosition(position);
		// An identifier link takes precedence; the include link is tried only if no identifier
		// link was found.
		IHyperlink hyperlink = getIdHyperlink(translationUnit, element);
		if (hyperlink != null)
			return new IHyperlink[] { hyperlink };

		hyperlink = getIncludeHyperlink(translationUnit, element);
		if (hyperlink != null)
			return new IHyperlink[] { hyperlink };

		return null;
	}

	/**
	 * Climbs from the element at the region to the smallest enclosing identifier part; zero best
	 * matches (unresolved) or several (ambiguous) give no link.
	 */
	private IHyperlink getIdHyperlink(ITranslationUnit translationUnit,
			IElement element) {
		IIdPartElement idPartElement = element
				.getSmallestContainingElementOfType(IIdPartElement.class);
		if (idPartElement == null)
			return null;

		List<? extends IElementWithIdentifier> bestMatchingElements = idPartElement
				.getBestMatchingElements();
		if (bestMatchingElements.size() != 1)
			return null;
                
		IElementWithIdentifier pointedElement = bestMatchingElements.get(0);
		// A target in this translation unit is always linked, but a target elsewhere only when its
		// source is a script library, which is the only foreign type open() can show.
		if (pointedElement.getRootElement() != translationUnit
				&& pointedElement.getRootElement().getSourceFile()
						.getType() != CScriptType.SCRIPT_LIBRARY)
			return null;

		return new Hyperlink(idPartElement, pointedElement);
	}

	/**
	 * Links an include directive to the unit it pulls in, only when that unit resolved and comes
	 * from a script library.
	 */
	private IHyperlink getIncludeHyperlink(ITranslationUnit translationUnit,
			IElement element) {
		IIncludeDirective includeElement = element
				.getSmallestContainingElementOfType(IIncludeDirective.class);
		if (includeElement == null)
			return null;

		ITranslationUnit pointedTranslationUnit = includeElement
				.getPointedTranslationUnit();
		if (pointedTranslationUnit == null)
			return null;

		if (pointedTranslationUnit.getSourceFile()
				.getType() != CScriptType.SCRIPT_LIBRARY)
			return null;

		return new Hyperlink(includeElement, pointedTranslationUnit);
	}
}
