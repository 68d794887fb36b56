/*
 * Editor for a ScriptExample that plugs into the generic script editor base. The static open
 * methods load or take a ScriptExample and open it under the script-example editor id. The inner
 * accessor class lets the base editor read and write the label, description and script of the
 * current script object. generateXml wraps that same object in a PluginConfig for serialization,
 * and post2broker notifies listeners through the event broker once the config file exists on disk.
 */
package com.velvilia.gui.editors.scriptexampleeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.editors.isonscripteditor.IsonScriptEditor;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonSOAPServiceClientConvertUtils;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptExampleEditor extends IsonScriptEditor<ScriptExample> {

	/**
	 * Being an inner class, each accessor reaches the enclosing editor's current script object, so
	 * edits made through it land in the object that generateXml later serializes.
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
			return getScriptObject().getScript();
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
			getScriptObject().setScript(script);
		}

		
	}

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Returns true only when an editor instance came back; any exception thrown while loading the
	 * config propagates before an editor is opened.
	 */
	public static boolean open(IsonFileInfo isonFileInfo, boolean editable) throws CreateCometServer4ApiException,
			IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException,
			JAXBException, ProjectPropertyFileException, WrongTypeOfConfigException, SQLException,
			IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException {

		ScriptExample scriptExample = (ScriptExample) PluginConfigType.SCRIPT_EXAMPLE.getCustomConfig(isonFileInfo,
				editable);
		return open(scriptExample, isonFileInfo, editable) != null;
	}
	
	public static ScriptExampleEditor open(ScriptExample scriptExample, IsonFileInfo isonFileInfo, boolean editable) {
		// A null result from openScriptEditor passes through the cast unchanged, which the boolean
		// overload turns into false.
		return (ScriptExampleEditor) openScriptEditor(scriptExample, isonFileInfo, editable, 
				EditorId.SCRIPT_EXAMPLE);
	}
	
	@Override
	protected String generateXml(File file) throws JAXBException {
		/* fill the plugin config object with values of the script example */
		PluginConfig pc = new PluginConfig();
		// Only the file's own name is stored, not its directory.
		pc.setName(file.getName());
		pc.setDescription(getScriptObject().getDescription());
		pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_SCRIPT_EXAMPLE.label);
		pc.setCustomConfig(getScriptObject());
		// ScriptExample.class is passed to toXML alongside the config, matching the concrete type
		// set as its custom config.
		return pc.toXML(new Class[] { ScriptExample.class });
	}

	@Override
	protected void saveScript(String xmlData) throws JAXBException, NullPointerException {
	}

	@Override
	protected void post2broker() {

		String xml = null;

		String fullpath = PubserverPathUtils.generateConfigPath(getIsonFileInfo().getEclipseProjectName(), 
				getIsonFileInfo().getLocalPath());

		// The file is located from the project name and local path, not from the repository path
		// sent in the event.
		byte[] bytes = IsonSOAPServiceClientConvertUtils.getBytesFromFile(fullpath);
		// When the file cannot be read the XML-changed event is skipped, but the two change events
		// below are still posted.
		if (bytes != null) {
			xml = new String(bytes, StandardCharsets.UTF_8);
			// The payload array holds the repository path first and the file content second.
			EventsUtil.getInstance().post2broker("TOPIC_CACHE/XMLCHANGED",
					new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(), 
							new String[] { getIsonFileInfo().getRepositoryPath(), xml }));
		}

		// The panel and project events carry the same payload: the script object, then the file
		// info.
		EventsUtil.getInstance().post2broker("TOPIC_PANEL/CHANGED",
				new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(), 
						new Object[] {getScriptObject(), getIsonFileInfo()}));
		EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/CHANGED",
				new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(), 
						new Object[] {getScriptObject(), getIsonFileInfo()}));
	}

	@Override
	protected IGettersAndSetters getGettersAndSetters() {
		// A new accessor is returned on every call; it holds no state of its own.
		return new GettersAndSetters();
	}
}
