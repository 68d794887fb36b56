/*
 * Panel that lets the user pick one data provider for a client and project, and shows its getter
 * and setter query and data-mapping methods in two tabs. fill compares the requested client and
 * project with the stored ones and, when they differ, fillCombo reloads the list. It asks the
 * server for the config list under the client's DataProviderManager folder, loads each
 * data-provider file from a local copy or from the server, parses it, and adds it to the combo
 * keyed by label. Choosing an item fills both tabs and passes the provider's identifier to the
 * parent panel, and clear resets everything.
 */
package com.velvilia.gui.views.dataprovidertester.composites;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.views.dataprovidertester.composites.dataprovider.DataProviderDetailComposite;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProviderComposite extends Composite  {

	private TabFolder tabFolder;

	private DataProviderDetailComposite getterDetail;

	private DataProviderDetailComposite setterDetail;
	
	private Combo dpCombo;
	
	/**
	 * This is null until the first fill. clear sets it to an empty string rather than null, so the
	 * next fill goes through the equality check instead of the first-time branch.
	 */
	private String clientName;
	 
	private String eclipseProjectName;
	
	/**
	 * Receives the selected provider's identifier, or an empty string when nothing is selected.
	 */
	private DataProviderTesterRightComposite parentComposite;

	// logger
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public DataProviderComposite(Composite parent, int style, DataProviderTesterRightComposite parentComposite) {
	
		super(parent, style);
		
		this.setLayout(new GridLayout (1, true));
		this.setLayoutData(new GridData (SWT.FILL,SWT.FILL,true,true,1,1));

		this.parentComposite = parentComposite;
		
		createControls();
	}
	
	private void createControls() {
		
		Composite mainComposite = new Composite(this, SWT.NONE);
		mainComposite.setLayoutData(new GridData (SWT.FILL,SWT.FILL,true,true,1,1));
		mainComposite.setLayout(new GridLayout (1, true));
		
		Composite composite = new Composite(mainComposite, SWT.NONE);
		composite.setLayoutData(new GridData (SWT.FILL,SWT.TOP,true,false,1,1));
		composite.setLayout(new GridLayout (2, false));
		
		Label lblDataPrivider = new Label(composite, SWT.NONE);
		lblDataPrivider.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataPrivider.setText("Data Provider");
		
		dpCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		dpCombo.setLayoutData(new GridData (SWT.FILL,SWT.CENTER,true,false,1,1));
		dpCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// An index of -1 means nothing is selected; in that case the identifier is reset
				// to empty and both tabs are cleared.
				if (dpCombo.getSelectionIndex() !=-1) {
				
					// The item text is also the data key set in fillCombo, so the label leads back
					// to the DataProvider object.
					DataProvider dp = (DataProvider) dpCombo.getData(dpCombo.getItem(dpCombo.getSelectionIndex()));
					
					getterDetail.fillData(dp.getDataProviderGetter().getQueryMethod(), dp.getDataProviderGetter().getDataMappingMethod());
					setterDetail.fillData(dp.getDataProviderSetter().getQueryMethod(), dp.getDataProviderSetter().getDataMappingMethod());

					parentComposite.setDataProviderID(dp.getIdentifier());
				}
				else {
					parentComposite.setDataProviderID("");
					getterDetail.clearData();
					setterDetail.clearData();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
		});
		
		
		tabFolder = new TabFolder(mainComposite, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				

			}
		});
		
		GridData gdTabFolder = new GridData (SWT.FILL, SWT.FILL, true, true, 1, 1);
		// A 5-pixel indent separates the tabs from the combo row above.
		gdTabFolder.verticalIndent = 5;
		tabFolder.setLayoutData(gdTabFolder);
		
		// TabItem Getter--------------------------------------------------------
		TabItem tabGetter = new TabItem(tabFolder, SWT.NONE);
		tabGetter.setText("Getter");
		
		// Each detail panel is parented to the tab folder and then attached to its tab with
		// setControl.
		getterDetail = new DataProviderDetailComposite(tabFolder, SWT.FILL, "getter");
		GridLayout glGetterDetail = new GridLayout(1, true);
		getterDetail.setLayout(glGetterDetail);
		getterDetail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabGetter.setControl(getterDetail);

		// TabItem Setter--------------------------------------------------------
		TabItem tabSetter = new TabItem(tabFolder, SWT.NONE);
		tabSetter.setText("Setter");
		
		setterDetail = new  DataProviderDetailComposite(tabFolder, SWT.FILL, "setter");
		GridLayout glSetterDetail = new GridLayout(1, true);
		setterDetail.setLayout(glSetterDetail);
		setterDetail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabSetter.setControl(setterDetail);
	

	}
	
	private void fillCombo() {
		
		// The selection and items are cleared first, so a failed load leaves an empty combo rather
		// than providers from a previous client.
		dpCombo.select(-1);
		dpCombo.removeAll();
		
		try {
			// If creating the API or reading project properties fails, the error is only logged by
			// the outer catch, and the combo stays empty.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
		
			// A natural-order comparator sorts a label such as Item2 before Item10.
			SortedMap<String, DataProvider> items = new TreeMap<String, DataProvider>(NaturalOrderComparator.getInstance()); 

			
			List <ConfigFileProperties> confifiles = null;
			try { 
				// Listing errors are shown in a dialog; confifiles then stays null, and nothing is
				// added.
				confifiles = cometServer4Api.getClient().getConfigList("/pubserver/pluginconfig/DataProviderManager/" + clientName + "/default/");
			} catch (IsonClientNotConnectedException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
			}
	
			if (confifiles != null) {
				
				if (!confifiles.isEmpty()) {
	
					List<DataProvider> dataProviders = new ArrayList<DataProvider>();
					
					for (ConfigFileProperties configFile:confifiles) {
						// Null entries and entries flagged as deleted are skipped.
						if (configFile != null ) {
							if (!configFile.isDeleted()) {
								IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(configFile.getName(), 
										"/pubserver/pluginconfig/DataProviderManager/" + clientName + "/default/" + configFile.getName(),
										eclipseProjectName);
								
								// Plugin name, type and client are copied only when they are
								// non-empty, so blank values are not written onto isonFileInfo.
								if (configFile.getPluginName() != null) {
									if (configFile.getPluginName().length() >0 ) {
										isonFileInfo.setPluginName(configFile.getPluginName());
									}
								} 
		
								if (configFile.getType() != null) {
									if (configFile.getType().length() >0 ) {
										isonFileInfo.setConfigType(configFile.getType());
									}
								}
		
								if (configFile.getClient() != null) {
									if (configFile.getClient().length() >0 ) {
										isonFileInfo.setClientName(configFile.getClient());
									}
								} 
		
								
								isonFileInfo.setCreatedBy(configFile.getCreatedBy());
								isonFileInfo.setCreatedOn(configFile.getCreatedOn());
								isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
								isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
								isonFileInfo.setRevision(configFile.getRevision());
								isonFileInfo.refreshLockInfo(configFile.getLock());
		
								if (configFile.getType() != null) {
									// Only files whose type equals the DATA_PROVIDER label are
									// parsed; other config types are passed over.
									if (configFile.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.DATA_PROVIDER.label)) {
										File xmlFile = isonFileInfo.getFile();
				
										// content of xml
										String xml = "";
										// A local copy is read when one exists; only otherwise is
										// the server asked for the file at the repository path.
										if (xmlFile.exists()) {
											
											try {
												xml = FileUtils.loadTextFromFile(xmlFile);
											} catch (IOException e) {
												logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
											}
		
										} else {
				
											try {
												xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
											} catch (Exception e) {
												logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
												IsonDialogs.showException(e);
											}
										}
		
										// make sure the toEdit folder next to the local config file exists
										File fileDataProvider = new File(PubserverPathUtils.generateConfigPath(isonFileInfo.getEclipseProjectName(), isonFileInfo.getLocalPath()));
		
										
										// mkdirs also creates any missing parent folders.
										File folderEdit = new File(fileDataProvider.getParentFile().getAbsolutePath() + "/toEdit/");
										if (!folderEdit.exists()) {
											folderEdit.mkdirs();
										}
		
										DataProvider dp = null;
										try {
											// A parse failure is shown and logged and leaves dp
											// null, so only that provider is dropped while the
											// rest of the list still loads.
											dp = PluginConfig.fromXML(xml, new Class[] {DataProvider.class}).getCustomConfig(DataProvider.class);
										} catch (JAXBException e) {
											IsonDialogs.showException(e);
											logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
										}
										
										if (dp != null) {
											dataProviders.add(dp);
										}
									}
		
								}
							}
						}
					}
		
					// This sorts by label, ignoring case. The map below re-sorts in natural order,
					// so this sort only decides which provider is kept when two share a label: put
					// lets the later one overwrite the earlier.
					Collections.sort(dataProviders, new Comparator<DataProvider>() {
	
						@Override
						public int compare(DataProvider item1, DataProvider item2) {
							
							return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
					   }});
					
					for (DataProvider dp: dataProviders) {
						items.put(dp.getLabel(),dp);
					}
					
					// Each label serves as both the combo text and the setData key that the
					// selection listener uses to get the DataProvider back.
					for (String key: items.keySet()) {
						dpCombo.add(key);
						dpCombo.setData(key, items.get(key));
					}
					
					
				}
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	public void clear() {
	
		dpCombo.select(-1);
		dpCombo.removeAll();

		// Empty strings rather than null mean the next fill reloads only if its arguments differ
		// from empty.
		clientName = "";
		eclipseProjectName = "";

		getterDetail.clearData();
		setterDetail.clearData();
	}
	
	public void fill(String clientName, String eclipseprojectName) {
		
		logger.debug("clientName=" + clientName + " eclipseprojectName=" + eclipseprojectName );
		logger.debug("this.eclipseProjectName=" + this.eclipseProjectName + " this.clientName=" + this.clientName );
		// On the first call both fields are still null, so the arguments are stored and the combo
		// is loaded.
		if (this.clientName == null || this.eclipseProjectName == null) {
			this.clientName = clientName; 
			this.eclipseProjectName = eclipseprojectName;
			
			fillCombo();
			getterDetail.clearData();
			setterDetail.clearData();
		}
		
			
		// This check is also reached right after the first-time branch. Because the fields now
		// equal the arguments, there is no second load. Example: fill("a","p") then fill("a","p")
		// loads once, and a later fill("b","p") reloads and clears both tabs.
		if (!this.clientName.equals(clientName) || !this.eclipseProjectName.equals(eclipseprojectName)) {
			this.eclipseProjectName = eclipseprojectName;
			this.clientName = clientName; 
			fillCombo();
			getterDetail.clearData();
			setterDetail.clearData();
		}
		
		

	}
	
}
