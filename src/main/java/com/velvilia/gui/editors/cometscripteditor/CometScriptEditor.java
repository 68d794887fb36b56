/*
 * Connects CometScript objects to the shared IsonScriptEditor. The boolean open loads the file's
 * custom config through PluginConfigType, casts it to CometScript and hands it to the other open,
 * which opens an editor under EditorId.COMET_SCRIPT. The base editor reads and writes label,
 * description and script through the GettersAndSetters adapter, where the script text is the
 * CometScript's statement. generateXml wraps the script object in a PluginConfig and serialises
 * it, while saveScript and post2broker have empty bodies here.
 */
package com.velvilia.gui.editors.cometscripteditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.gui.editors.isonscripteditor.IsonScriptEditor;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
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

public class CometScriptEditor extends IsonScriptEditor<CometScript> {

	/**
	 * Each method calls getScriptObject() when it runs rather than caching it, so reads and writes
	 * act on whatever script object the editor holds at that moment.
	 */
	class GettersAndSetters implements IsonScriptEditor.IGettersAndSetters {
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
			// The editor's script text is stored as the CometScript's statement; setScript writes
			// to the same field.
			return getScriptObject().getStatement();
		}
		
		@Override
		public void setLabel(String label) {
			getScriptObject().setLabel(label);
		}
		
		@Override
		public void setDescription(String description) {
			getScriptObject().setDescription(description);
		}
		
		@Override
		public void setScript(String script) {
			getScriptObject().setStatement(script);
		}
	}

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Returns true when an editor was opened. The custom config is cast to CometScript without a
	 * check, so a config of another type fails here with ClassCastException before any editor is
	 * created.
	 */
	public static boolean open(IsonFileInfo isonFileInfo, PluginConfigType pluginConfigType, boolean edittable) throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, JAXBException, ProjectPropertyFileException, WrongTypeOfConfigException, SQLException, IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException {
		CometScript cometScript = (CometScript) pluginConfigType.getCustomConfig(isonFileInfo, edittable);
		return open(cometScript, isonFileInfo, edittable) != null;
	}
	
	/**
	 * The boolean overload treats a null result from this method as failure to open.
	 */
	public static CometScriptEditor open(CometScript cometScript, IsonFileInfo isonFileInfo, boolean edittable) {
		// openScriptEditor is given EditorId.COMET_SCRIPT, so the result is cast to this class.
		return (CometScriptEditor) openScriptEditor(cometScript, isonFileInfo, edittable, EditorId.COMET_SCRIPT);
	}

	@Override
	protected String generateXml(File file) throws JAXBException {
		PluginConfig pc = new PluginConfig();
		// Only the file's name is stored, not its directory path.
		pc.setName(file.getName());
		pc.setDescription(getScriptObject().getDescription());
		// The type is the runtime simple class name of the script object, for example
		// "CometScript".
		pc.setType(getScriptObject().getClass().getSimpleName());
		pc.setCustomConfig(getScriptObject());
		// CometScriptLibrary is passed to toXML as an extra class, alongside the config object
		// that holds the script.
		String xml = pc.toXML(new Class[] { CometScriptLibrary.class });
		return xml;
	}
	
	@Override
	protected void saveScript(String xmlData) throws JAXBException, NullPointerException {
		// nothing to do
	}
	
	@Override
	protected void post2broker() {
		//nothing to do
	}
	
	@Override
	protected IGettersAndSetters getGettersAndSetters() {
		// Returns a new stateless adapter on each call, since every accessor goes back through the
		// editor.
		return new GettersAndSetters();
	}

}
