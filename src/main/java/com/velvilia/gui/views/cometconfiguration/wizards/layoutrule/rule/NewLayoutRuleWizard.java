/*
 * Creates a layout rule on the server from values the user enters in a single wizard page, then
 * optionally opens it in an editor. addPages builds the page, and performFinish reads it, turns
 * the entries into key/value pairs, and asks the server to create the configuration. It then posts
 * an event so views show the rule, and, if requested, downloads and opens the new rule.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.layoutrule.rule;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.views.cometconfiguration.items.LayouRulesRuleNode;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewLayoutRuleWizard extends Wizard implements INewWizard  
{

	/**
	 * Set in addPages; performFinish reads it, so it relies on the page having been added first.
	 */
	private NewLayoutRuleWizardPage page ;
	
	/**
	 * Only passed on to the page; the type sent to the server comes from page.getRuleType.
	 */
	private LayouRulesRuleNode.RULE_TYPE ruleType ;
	
	private final IsonFileInfo isonInfo  ;
	
	/**
	 * lookupClass resolves to this class, so log entries carry its name.
	 */
	static final Logger logger = LoggerFactory.getLogger (MethodHandles.lookup ().lookupClass ());
	
	public NewLayoutRuleWizard (final IsonFileInfo isonFileInfo , final LayouRulesRuleNode.RULE_TYPE ruleType )
	{
		isonInfo = isonFileInfo ;
		this.ruleType = ruleType ;
		setWindowTitle ( Messages.NewLayoutRules_Rule_Wizard );
	}
	

	/**
	 * The workbench selection is not used.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{

	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard.
	 */
	public boolean performFinish() 
	{
		
		// Errors from creating the rule are caught below and shown to the user; connection, API
		// and project property errors before the rule exists also keep the wizard open.
		boolean created = false;
		try 
		{
			// With no project name and an empty sequence the list holds four pairs: label, client,
			// statement and type.
			final List<StringKeyValueData> initialValues = new ArrayList<> () ;
			
			final StringKeyValueData label = new StringKeyValueData () ;
			label.setKey ( "label");
			label.setValue (page.getLabel ());
			initialValues.add (label);

			final StringKeyValueData client = new StringKeyValueData () ;
			client.setKey ( "cometConfiguration::client");
			client.setValue (isonInfo.getClientName ());
			initialValues.add (client);

			final StringKeyValueData script = new StringKeyValueData () ;
			script.setKey ( "statement");
			script.setValue (page.getScript ());
			initialValues.add (script);

			
			// The project pair is sent only when a project name is known.
			if (isonInfo.getCometProjectName() != null) {
			    final StringKeyValueData projectName = new StringKeyValueData () ;
                projectName.setKey ( "cometConfiguration::project");
                projectName.setValue (isonInfo.getCometProjectName());
                initialValues.add (projectName);
			}
			
			
			// An empty sequence leaves the key out entirely rather than sending an empty value.
			if (!page.getSequence ().isEmpty() )
			{
				final StringKeyValueData sequence = new StringKeyValueData () ;
				sequence.setKey ( "sequence");
				sequence.setValue (page.getSequence ());
				initialValues.add (sequence);
			}
			
			
			final StringKeyValueData type = new StringKeyValueData () ;
			type.setKey ( "type");
			type.setValue (page.getRuleType ());
			initialValues.add (type);
			
			
			// The page's rule type is passed both as an argument and as the "type" pair; the
			// returned repository path locates the new rule for the editor steps below.
			final String newPath = CometServer4ApiUtils
			        .getAPI (isonInfo.getEclipseProjectName(), true).getClient().createConfiguration ("com.velvilia.pubserver.comet.config.CometConfiguration" , page.getRuleType (), initialValues);
			// Marks that the rule now exists on the server, which changes how the outer catch ends
			// the wizard.
			created = true;

			// show the new rule in the cometconfigurationview
			EventsUtil.getInstance().post2broker ("TOPIC_LAYOUT_RULES_RULE/NEW", new IsonEventInfo (isonInfo.getEclipseProjectName(), isonInfo));

			if ( page.getOpenInEditor() ) // should we open the new rule in editor
				try {
				    // Any failure in this block is only logged, so the wizard still closes with
				    // the rule created.
				    final IsonClientApi isonClientApi = IsonClientApi.getApi (isonInfo.getEclipseProjectName ());

				    final IsonFileInfo isonFileInfo = new IsonFileInfo ();
                    isonFileInfo.setRepositoryPath (newPath);
                    isonFileInfo.setEclipseProjectName (isonInfo.getEclipseProjectName ());

					isonFileInfo.setRepositoryPath (newPath );
					
					// get the layout rule data from the ison-server
	                final String xmlData = CometServer4ApiUtils.getAPI (isonInfo.getEclipseProjectName (), true).getClient ().getConfigFile (newPath);
	                // The XML is parsed into a PluginConfig and its custom part read as a layout
	                // rule, whose label names the editor input.
	                final CometLayoutRule cometLayoutRule = PluginConfig.fromXML (xmlData, CometLayoutRule.class).getCustomConfig (CometLayoutRule.class);
	                
	                isonFileInfo.setName (cometLayoutRule.getLabel ());


				    // transfer the newly created file from ison to workspace to edit it
				    isonClientApi.getConfigFromServer (newPath, true);

				   
				   // open the layout rule in the editor
                    LayoutRulesEditor.open (cometLayoutRule, isonFileInfo, true);
				    
				} catch (SQLException | IsonClientApi.NoServerException | DocumentManagerException | IsonFileNotExist | JAXBException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
		} catch ( IsonClientNotConnectedException | CreateCometServer4ApiException | ProjectPropertyFileException e ) 
		{
			IsonDialogs.showException (e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			// Before creation, returning false keeps the wizard open for another try; afterwards
			// it closes, since pressing Finish again would call createConfiguration a second time.
			if (!created) {
				return false;
			}
		}catch (WebServiceFaultException e) {
		    // Shown and logged, but the wizard still closes whether or not the rule was created.
		    IsonDialogs.showException (e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
			
		// The remaining paths return true, so the wizard closes even after a web service fault.
		return true;
	}
	
	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() 
	{
		// The page gets the same title string plus the file info and rule type given to the
		// constructor.
		page = new NewLayoutRuleWizardPage (Messages.NewLayoutRules_Rule_Wizard, isonInfo, ruleType);
		addPage(page);
	}
}
