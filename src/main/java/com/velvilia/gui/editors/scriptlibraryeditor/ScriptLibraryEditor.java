/*
 * Opens, saves and announces script libraries in an editor built on IsonScriptEditor. The static
 * open(IsonFileInfo, boolean) loads the library stored for a file and passes it to
 * open(CometScriptLibrary, ...), which hands it to openScriptEditor under the SCRIPT_LIBRARY
 * editor id. GettersAndSetters maps the editor's label, description and script fields onto the
 * library object. generateXml wraps that object in a PluginConfig for writing. onSaved lets the
 * base class finish, then drops the library's header entry from the analyzer's dynamic cache.
 */
package com.velvilia.gui.editors.scriptlibraryeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.cscriptanalyzer.CScriptAnalyzerCache;
import com.velvilia.cscriptanalyzer.TranslationUnitFactory;
import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.cscriptanalyzer.settings.CScriptAnalyzerSettings;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.editors.isonscripteditor.IsonScriptEditor;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.preferences.IsonPreferences;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptLibraryEditor extends IsonScriptEditor<CometScriptLibrary> {
	/**
	 * Builds the XML for the given file. It creates a PluginConfig named after the file, copies
	 * the library's description, sets the COMET_SCRIPT_LIBRARY type label and embeds the library
	 * as the custom config. CometScriptLibrary.class is passed to toXML so the embedded object's
	 * type is included when marshalling.
	 */
	@Override
	protected String generateXml(File file) throws JAXBException {
		PluginConfig pc = new PluginConfig();

		pc.setName(file.getName());
		pc.setDescription(getScriptObject().getDescription());

		pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_SCRIPT_LIBRARY.label);
		pc.setCustomConfig(getScriptObject());

		return pc.toXML(new Class[] { CometScriptLibrary.class });
	}

	/**
	 * The same forEdit flag is used both for loading the config and for opening the editor. The
	 * method returns true only when an editor instance comes back.
	 */
	public static boolean open(IsonFileInfo isonFileInfo, boolean forEdit) throws CreateCometServer4ApiException,
			IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException,
			JAXBException, ProjectPropertyFileException, WrongTypeOfConfigException, SQLException,
			IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException {
		// The loaded custom config is cast, so a config of another class fails here with
		// ClassCastException.
		CometScriptLibrary cometScriptLibrary = (CometScriptLibrary) PluginConfigType.COMET_SCRIPT_LIBRARY.getCustomConfig(isonFileInfo,forEdit);
	
		final ScriptLibraryEditor scriptLibraryEditor = open(cometScriptLibrary,isonFileInfo, forEdit);		
		return scriptLibraryEditor != null;
	}
	
	/**
	 * Used by onSaved to log an interrupted cache removal.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	protected void saveScript(String xml) throws JAXBException, NullPointerException {
		// intentionally does nothing for script libraries
	}

	/**
	 * Each call creates a new adapter; it reads the current script object on every access rather
	 * than holding a copy.
	 */
	@Override
	protected IGettersAndSetters getGettersAndSetters() {
		return new GettersAndSetters();
	}

	/**
	 * An inner, non-static class, so each accessor goes through the enclosing editor's
	 * getScriptObject(). The editor's "script" text is stored as the library's statement.
	 */
	class GettersAndSetters implements IGettersAndSetters {		
		@Override
		public String getLabel() {
			return getScriptObject().getLabel();
		}

		@Override
		public String getDescription() {
			return getScriptObject().getDescription();
		}

		@Override
		public String getScript() {
			return getScriptObject().getStatement();
		}

		@Override
		public void setLabel(String label) {
			getScriptObject().setLabel(label);
		}

		@Override
		public void setDescription(String text) {
			getScriptObject().setDescription(text);
		}

		@Override
		public void setScript(String txt) {
			getScriptObject().setStatement(txt);
		}
	}

	/**
	 * The result of openScriptEditor is cast to this editor type; callers treat a null result as
	 * not opened.
	 */
	public static ScriptLibraryEditor open(CometScriptLibrary cometScriptLibrary, IsonFileInfo isonFileInfo, boolean forEdit) {
		return (ScriptLibraryEditor)openScriptEditor(cometScriptLibrary, isonFileInfo, forEdit, EditorId.SCRIPT_LIBRARY);
	}

	/**
	 * The event carries the Eclipse project name plus an array holding the library and its file
	 * info, in that order.
	 */
	@Override
	protected void post2broker() {
		EventsUtil.getInstance().post2broker("TOPIC_SCRIPTLIBRARY/CHANGED", 
				new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(), new Object[] { getScriptObject(), getIsonFileInfo() }));
	}

	/**
	 * The super call runs first, so the base save handling is complete before the cache entry is
	 * removed.
	 */
	@Override
	protected void onSaved() {
		super.onSaved();
		
		IsonFileInfo isonFileInfo = getIsonFileInfo();
		TranslationUnitFactory translationUnitFactory = CScriptAnalyzerCache.getTranslationUnitFactory(isonFileInfo);
		CScriptAnalyzerSettings cfg = IsonPreferences.getInstance().getCScriptAnalyzerSettings();

		// the header file has the same name with the last three characters replaced by "h"
		String filename = isonFileInfo.getFileName();
		// For example, "mathlib.xyz" (11 characters) keeps the first 8 characters "mathlib." and
		// becomes "mathlib.h". A name shorter than three characters throws
		// StringIndexOutOfBoundsException.
		filename = filename.substring(0, filename.length() - 3) + "h";
		CScript cScriptHeaderFile = new CScript(filename, CScriptType.SCRIPT_LIBRARY);
		// An interruption here is only logged; the save has already gone through.
		try {
			translationUnitFactory.removeFromDynamicCache(cfg, cScriptHeaderFile, true);
		} catch (InterruptedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
		}
	}
}
