/*
 * Shows a resizable dialog listing the config files affected by deleting either one entity or a
 * whole entity model, and runs the deletion as a background Eclipse job. The rows in tableProvider
 * drive the whole flow: the table composite displays them, any blocked row disables Delete, and
 * the delete jobs walk them to rewrite the local XML files that reference the deleted item. Those
 * rewritten files are checked in as one batch through the project's API client before any remote
 * file is removed. The UI thread's Display is captured before each job starts, and button state
 * and closing are handed back to it through syncExec or asyncExec.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.deleteentity.DeleteTableComposite;
import com.velvilia.gui.dialogs.deleteentity.model.ConfigFilePropertiesDelete;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonBaseSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds either an entity or an entity model, chosen by the constructor, and replaces the JFace
 * button bar with its own Delete and Cancel buttons built inside the dialog area.
 */
public class DeleteEntityDialog extends Dialog {

	/**
	 * lookupClass() resolves to DeleteEntityDialog, so log lines carry this class's name.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * One row per config file the deletion touches; it is read on the UI thread to build the table
	 * and later from the job thread to rewrite files.
	 */
	private List<ConfigFilePropertiesDelete<?>> tableProvider;
	private Button btnDelete;
	private Button btnCancel;
	private Label counterLabel;

	/**
	 * Each constructor sets only one of entity and entityModel and leaves the other null; the
	 * Delete handler picks the single-entity or whole-model path by testing entity for null.
	 */
	private Entity entity = null;
	private EntityModel entityModel = null;

	private DeleteTableComposite deleteComposite;
	/**
	 * Project whose API client performs check-in and deletion; each job step fetches that client
	 * through CometServer4ApiUtils.getAPI with this name.
	 */
	private String eclipseProjectName;

	/**
	 * Create the dialog.
	 */
	public DeleteEntityDialog(Shell parentShell, List<ConfigFilePropertiesDelete<?>> tableProvider, Entity entity,
			String eclipseProjectName) {
		// Used when deleting a single entity; entityModel stays null.
		super(parentShell);
		this.tableProvider = tableProvider;
		this.entity = entity;
		this.eclipseProjectName = eclipseProjectName;

		// Adds SWT.RESIZE to the default shell style so the user can resize the dialog, and the
		// sash-split area with it.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	public DeleteEntityDialog(Shell parentShell, List<ConfigFilePropertiesDelete<?>> tableProvider, EntityModel entityModel,
			String eclipseProjectName) {
		// Used when deleting a whole entity model; entity stays null.
		super(parentShell);
		this.tableProvider = tableProvider;
		this.entityModel = entityModel;
		this.eclipseProjectName = eclipseProjectName;

		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// BusyIndicator.showWhile runs the widget building synchronously on this thread under a
		// busy cursor, so every field set inside it is assigned before createDialogArea returns.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
				composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
				composite.setLayout(new GridLayout(1, false));
				composite.setBounds(10, 10, 1061, 738);

				SashForm mainComposite = new SashForm(composite, SWT.FILL | SWT.VERTICAL);
				GridData gdMainComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
				gdMainComposite.widthHint = 1383;
				gdMainComposite.heightHint = 983;
				mainComposite.setLayoutData(gdMainComposite);
				mainComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
				mainComposite.setToolTipText(Messages.Resize);
				mainComposite.setSashWidth(3);

				Composite topComposite = new Composite(mainComposite, SWT.NONE);
				topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
				topComposite.setLayout(new GridLayout(1, false));

				Composite top1Composite = new Composite(topComposite, SWT.NONE);
				GridData gdTop1Composite = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 5);
				gdTop1Composite.heightHint = 41;
				top1Composite.setLayoutData(gdTop1Composite);
				top1Composite.setLayout(new GridLayout(1, false));

				Label lblExportList = new Label(top1Composite, SWT.NONE);
				// The title follows whichever of entity or entityModel was supplied; with both
				// null the label stays empty.
				if (entity != null) {
					lblExportList.setText("Delete entity: " + entity.getIdentifier());
				}
				if(entityModel != null) {
					lblExportList.setText("Delete entity model: " + entityModel.getIdentifier());
				}

				// Created before the table composite, which is handed this dialog;
				// setCounterLabelText dereferences counterLabel, so the label must exist before
				// anything calls it.
				counterLabel = new Label(top1Composite, SWT.NONE);
				counterLabel.setText(Messages.ExportDialog_lblNewLabel_text);

				// DeleteEntityDialog.this is passed because a plain this inside the anonymous
				// Runnable would be the Runnable.
				deleteComposite = new DeleteTableComposite(topComposite, SWT.FILL,
						Messages.ExportDialog_exportComposite, tableProvider, DeleteEntityDialog.this);

				Composite top3Composite = new Composite(topComposite, SWT.NONE);
				top3Composite.setLayout(new GridLayout(2, false));
				GridData gdTop3Composite = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 5);
				gdTop3Composite.heightHint = 50;
				top3Composite.setLayoutData(gdTop3Composite);

				Composite rightButtonComposite = new Composite(top3Composite, SWT.FILL);
				GridData gdRightButtonComposite = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
				gdRightButtonComposite.widthHint = 202;
				rightButtonComposite.setLayoutData(gdRightButtonComposite);

				btnDelete = new Button(rightButtonComposite, SWT.NONE);
				btnDelete.setBounds(35, 10, 75, 25);
				btnDelete.setText("Delete");
				btnDelete.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Both buttons are disabled before the job is scheduled so a second click
						// cannot start another deletion; the jobs turn them back on only when a
						// step fails, and close the dialog on success.
						enableButtons(false);

						if (entity != null) {
							deleteEntity();
						} else {
							deleteEntityModel();
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				// deletion is not possible while any affected file is blocked
				for (ConfigFilePropertiesDelete<?> iInfo : tableProvider) {
					// One blocked row is enough, so the loop stops at the first one; with an empty
					// tableProvider Delete stays enabled.
					if (iInfo.isBlocked()) {
						btnDelete.setEnabled(false);
						break;
					}
				}

				btnCancel = new Button(rightButtonComposite, SWT.NONE);
				btnCancel.setBounds(116, 10, 75, 25);
				btnCancel.setText("Cancel");
				btnCancel.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						close();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

				Display.getDefault().wake();

			}
		});

		return composite;
	}

	/**
	 * Must run on the UI thread; the jobs reach it through Display.syncExec.
	 */
	private void enableButtons(boolean enable) {
		btnDelete.setEnabled(enable);
		btnCancel.setEnabled(enable);
	}

	private void deleteEntity() {

		// Captured on the UI thread before scheduling, because Display.getCurrent() returns null
		// on the job's worker thread, where the Runnables below need a Display to post to.
		Display display = Display.getCurrent();
		Job job = new Job("Delete entity") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Deleting", 2);

				// Gathers the ConfigFileProperties of each rewritten local file so they are
				// checked in as one batch after the loop.
				List<ConfigFileProperties> configsToCheckIn = new ArrayList<>();
				try {
					try {

						for (ConfigFilePropertiesDelete<?> cfpd : tableProvider) {

							// Entity
							if (cfpd.getCfp().getType().equals(Entity.class.getSimpleName())) {
								// The dependent entity is looked up by the row's identifier in the
								// deleted entity's own model; an unknown identifier gives null and
								// the row is skipped.
								Entity entityDep = entity.getEntityModel().getEntity(cfpd.getIdentifier());
								if (entityDep != null) {
		
									List<EntityDependency> depContentMetaDataEntities = entityDep.getContentMetaDataEntities();
									boolean contentMetaDataRemoved = false;
									// Only the first dependency pointing at the deleted entity is
									// removed; the break also ends the for-each right after
									// remove, since continuing to iterate a fail-fast list such as
									// ArrayList after this kind of removal throws
									// ConcurrentModificationException.
									for (EntityDependency dependency : depContentMetaDataEntities) {
										if (dependency.getDestinationEntity().equals(entity.getIdentifier())) {
											depContentMetaDataEntities.remove(dependency);
											contentMetaDataRemoved = true;
											break;
										}
									}
		
									// Buckets marked ENTITY_PARENT are rewritten and checked in.
									// Any other dependent entity is rewritten and checked in when
									// the content-metadata removal above changed it.
									if (entityDep instanceof EntityBucket && cfpd.getMandatory().equals(ConfigFilePropertiesDelete.MANDATORY.ENTITY_PARENT)) {
										EntityBucket entityBucket = (EntityBucket) entityDep;
										
										// The same remove-first-match-and-break pattern is applied
										// in turn to the bucket's sub, content and cord dependency
										// lists.
										List<EntityDependency> depSubEntities = entityBucket.getSubEntities();
										for (EntityDependency dependency : depSubEntities) {
											if (dependency.getDestinationEntity().equals(entity.getIdentifier())) {
												depSubEntities.remove(dependency);
												break;
											}
										}
		
										List<EntityDependency> depContentEntities = entityBucket.getContentEntities();
										for (EntityDependency dependency : depContentEntities) {
											if (dependency.getDestinationEntity().equals(entity.getIdentifier())) {
												depContentEntities.remove(dependency);
												break;
											}
										}
		
										List<EntityDependency> depCordEntities = entityBucket.getCordEntities();
										for (EntityDependency dependency : depCordEntities) {
											if (dependency.getDestinationEntity().equals(entity.getIdentifier())) {
												depCordEntities.remove(dependency);
												break;
											}
										}
	
										// The local path is built from the row's own Eclipse
										// project name and the config's repository path, and it is
										// stored on the config properties before the config joins
										// the check-in list.
										File file = new File(PubserverPathUtils
												.getAbsoluteLocalPath(cfpd.getEclipseProjectName(), cfpd.getCfp().getPath()));
	
										// save change to local file
										cfpd.getCfp().setLocalFilePath(file.getAbsolutePath());
	
										// update reference for EntityBucket
										String xmlConfig = entityBucket.toPluginConfig()
												.toXML(IsonBaseSOAPClient.getCustomConfigClasses());
	
										FileUtils.saveTextToFile(file, xmlConfig);
										configsToCheckIn.add(cfpd.getCfp());
									} else if (contentMetaDataRemoved) {
										// Same save-and-queue steps as the bucket branch, but this
										// one serializes the plain dependent entity.
										File file = new File(PubserverPathUtils
												.getAbsoluteLocalPath(cfpd.getEclipseProjectName(), cfpd.getCfp().getPath()));
										cfpd.getCfp().setLocalFilePath(file.getAbsolutePath());
										FileUtils.saveTextToFile(file, entityDep.toPluginConfig()
												.toXML(IsonBaseSOAPClient.getCustomConfigClasses()));
										configsToCheckIn.add(cfpd.getCfp());
									}
								}
							}

							// Comet element CometPlaceholder
							if (cfpd.getCfp().getType().equals(CometPlaceholder.class.getSimpleName())) {
								// The cast relies on the row's type string matching the class of
								// its Comet item.
								CometPlaceholder cometPlaceholder = (CometPlaceholder) cfpd.getCometItem();
								// Clearing the entity id unlinks the placeholder from the deleted
								// entity before its XML is regenerated from the modified object.
								cometPlaceholder.setEntityId("");
								String xmlConfig = generateCometPlaceholderXML(cometPlaceholder);
								File file = new File(PubserverPathUtils
										.getAbsoluteLocalPath(cfpd.getEclipseProjectName(), cfpd.getCfp().getPath()));
								cfpd.getCfp().setLocalFilePath(file.getAbsolutePath());
								FileUtils.saveTextToFile(file, xmlConfig);
								configsToCheckIn.add(cfpd.getCfp());
							}

							// Comet element CometTableInsertMethod
							if (cfpd.getCfp().getType().equals(CometTableInsertMethod.class.getSimpleName())) {
								// Handled like the placeholder branch: cast, clear the entity id,
								// regenerate, save locally, queue for check-in.
								CometTableInsertMethod cometTableInsertMethod = (CometTableInsertMethod) cfpd
										.getCometItem();
								cometTableInsertMethod.setEntityId("");
								String xmlConfig = generateCometTableInsertMethodXML(cometTableInsertMethod);
								File file = new File(PubserverPathUtils
										.getAbsoluteLocalPath(cfpd.getEclipseProjectName(), cfpd.getCfp().getPath()));
								cfpd.getCfp().setLocalFilePath(file.getAbsolutePath());
								FileUtils.saveTextToFile(file, xmlConfig);
								configsToCheckIn.add(cfpd.getCfp());
							}

						}

						// check in reference config files
						try {
							// A failed check-in stops here, before the entity is removed from its
							// model or its remote file is deleted.
							CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient()
									.checkinListOfFiles(configsToCheckIn, false);
						} catch (Exception e) {
							// This inner catch takes any exception from the check-in, re-enables
							// the buttons and ends the job, leaving the dialog open.
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
							display.syncExec(new Runnable() {

								public void run() {
									enableButtons(true);
								}
							});
							// The job still reports OK; the error reaches the user through
							// IsonDialogs, not through the job framework.
							return Status.OK_STATUS;
						}

						// Delete Entity from EntityModel
						EntityModel em = entity.getEntityModel();
						Map<String, Entity> entities = em.getEntities();
						// Removing through values() drops the map entry whose value equals this
						// entity, without needing to know its key.
						entities.values().remove(entity);

						// Delete Entity file in remote repository
						String absolutePath = PubserverPathUtils.generateEntityRepositoryPath(entity);
						// The remote entity file is deleted only after the referencing configs
						// were checked in and the in-memory model was updated.
						CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().delete(absolutePath);
						
						// Listeners receive the model, from which the entity has just been
						// removed.
						EventsUtil.getInstance().post2broker("TOPIC_ENTITY/DELETED",
								new IsonEventInfo(eclipseProjectName, em));
						
						// Close Dialog
						display.syncExec(new Runnable() {

							public void run() {
								close();
							}
						});

					} catch (Exception e) {
						// Re-enables the buttons for any failure in the steps above, then
						// rethrows; with Java's precise rethrow only the checked exceptions the
						// block can raise come out, and the outer multi-catch lists them, while
						// runtime exceptions leave run() after the buttons are restored.
						display.syncExec(new Runnable() {

							public void run() {
								enableButtons(true);
							}
						});
						throw e;
					}

				} catch (IsonFileNotExist | IsonFileAlreadyLocked | IsonClientNotConnectedException
						| WebServiceFaultException | JAXBException | IsonDeletionFailed | IOException
						| CreateCometServer4ApiException | ProjectPropertyFileException e) {
					// Checked failures are logged and shown in a dialog; the job still returns
					// OK_STATUS.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Runs as a background job. It first unlinks every listed placeholder, table insert method and
	 * project and checks them in. It then deletes all entity files of the model, the model file
	 * and finally its folder. As in the single-entity path, a failed check-in aborts before
	 * anything is deleted.
	 */
	private void deleteEntityModel() {

		Display display = Display.getCurrent();
		Job job = new Job("Delete entity model") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Deleting", 2);

				List<ConfigFileProperties> configsToCheckIn = new ArrayList<>();
				try {
					try {

						// Unlike the single-entity path there is no Entity branch: rows typed
						// CometPlaceholder, CometTableInsertMethod or CometProject are rewritten,
						// and any other row is left untouched.
						for (ConfigFilePropertiesDelete<?> cfpd : tableProvider) {

							// Comet element CometPlaceholder
							if (cfpd.getCfp().getType().equals(CometPlaceholder.class.getSimpleName())) {
								CometPlaceholder cometPlaceholder = (CometPlaceholder) cfpd.getCometItem();
								cometPlaceholder.setEntityId("");
								String xmlConfig = generateCometPlaceholderXML(cometPlaceholder);
								File file = new File(PubserverPathUtils
										.getAbsoluteLocalPath(cfpd.getEclipseProjectName(), cfpd.getCfp().getPath()));
								cfpd.getCfp().setLocalFilePath(file.getAbsolutePath());
								FileUtils.saveTextToFile(file, xmlConfig);
								configsToCheckIn.add(cfpd.getCfp());
							}

							// Comet element CometTableInsertMethod
							if (cfpd.getCfp().getType().equals(CometTableInsertMethod.class.getSimpleName())) {
								CometTableInsertMethod cometTableInsertMethod = (CometTableInsertMethod) cfpd
										.getCometItem();
								cometTableInsertMethod.setEntityId("");
								String xmlConfig = generateCometTableInsertMethodXML(cometTableInsertMethod);
								File file = new File(PubserverPathUtils
										.getAbsoluteLocalPath(cfpd.getEclipseProjectName(), cfpd.getCfp().getPath()));
								cfpd.getCfp().setLocalFilePath(file.getAbsolutePath());
								FileUtils.saveTextToFile(file, xmlConfig);
								configsToCheckIn.add(cfpd.getCfp());
							}
							
							// CometProject
							if (cfpd.getCfp().getType().equals(CometProject.class.getSimpleName())) {
								CometProject cometProject = (CometProject) cfpd.getCometItem();
								// Setting the entity model to an empty string detaches the project
								// from the model being deleted before its XML is regenerated.
								cometProject.setEntityModel("");
								String xmlConfig = generateCometProjectXML(cometProject);
								File file = new File(PubserverPathUtils
										.getAbsoluteLocalPath(cfpd.getEclipseProjectName(), cfpd.getCfp().getPath()));
								cfpd.getCfp().setLocalFilePath(file.getAbsolutePath());
								FileUtils.saveTextToFile(file, xmlConfig);
								configsToCheckIn.add(cfpd.getCfp());
							}
						}
						
						// check in reference config files
						CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient()
								.checkinListOfFiles(configsToCheckIn, true);
						
						// Delete entity files
						List<String> filePaths = entityModel.getEntities().values().stream()
								.map(PubserverPathUtils::generateEntityRepositoryPath).collect(Collectors.toList());
						CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().deleteListOfFiles(filePaths);
						
						// Delete EntityModel file
						Client client = entityModel.getClient();
						CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().delete(PubserverPathUtils.generateEntityModelRepositoryPath(entityModel));
						
						// Delete the EntityModel folder
						CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().deleteFolder(PubserverPathUtils.generateEntityModelRepositoryFolderPath(entityModel));
						
						EventsUtil.getInstance().post2broker("TOPIC_ENTITYMODEL/DELETED",
								new IsonEventInfo(eclipseProjectName, client));

						// Close Dialog
						display.asyncExec(new Runnable() {

							public void run() {
								close();
							}
						});

					} catch (Exception e) {
						// Same re-enable-and-rethrow handling as in deleteEntity, so the catch
						// below only sees checked exceptions.
						display.syncExec(new Runnable() {

							public void run() {
								enableButtons(true);
							}
						});
						throw e;
					}

				} catch (DocumentManagerException | IsonFileNotExist | IsonFileAlreadyLocked
						| IsonClientNotConnectedException | WebServiceFaultException | IsonInvalidConfigFileProperties | IsonCheckinFailed | IsonDeletionFailed | IOException
						| CreateCometServer4ApiException | ProjectPropertyFileException e) {
					// Logged and shown as in the single-entity path; OK_STATUS is returned either
					// way.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * generate xml content for cometPlaceholder
	 */
	private String generateCometPlaceholderXML(CometPlaceholder cometPlaceholder) {
		// Wraps the placeholder in a PluginConfig named after its id (id ph7 gives ph7.xml) and
		// typed with the placeholder label, then serializes it via JAXB with CometPlaceholder as
		// the extra bound class; a JAXBException is logged and null is returned.
		try {
			PluginConfig pc = new PluginConfig();
			pc.setName(cometPlaceholder.getId() + ".xml");
			pc.setDescription(cometPlaceholder.getDescription());
			pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER.label);
			pc.setCustomConfig(cometPlaceholder);
			String xml = pc.toXML(new Class[] { CometPlaceholder.class });
			return xml;
		} catch (JAXBException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		}
	}

	/**
	 * generate xml content for cometTableInsertMethod
	 */
	private String generateCometTableInsertMethodXML(CometTableInsertMethod cometTableInsertMethod) {
		// Same shape as generateCometPlaceholderXML, using the table-insert-method type label and
		// class.
		try {
			PluginConfig pc = new PluginConfig();
			pc.setName(cometTableInsertMethod.getId() + ".xml");
			pc.setDescription(cometTableInsertMethod.getDescription());
			pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_TABLE_INSERT_METHOD.label);
			pc.setCustomConfig(cometTableInsertMethod);
			String xml = pc.toXML(new Class[] { CometTableInsertMethod.class });
			return xml;
		} catch (JAXBException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		}
	}
	
	/**
	 * generate xml content for cometProject
	 */
	private String generateCometProjectXML(CometProject cometProject) {
		try {
			PluginConfig pc = new PluginConfig();
			// Unlike the other two generators, the name here is fixed rather than derived from an
			// id.
			pc.setName("cometproject.xml");
			pc.setDescription(cometProject.getDescription());
			pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_PROJECT.label);
			pc.setCustomConfig(cometProject);
			String xml = pc.toXML(new Class[] { CometProject.class });
			return xml;
		} catch (JAXBException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		}
	}

	/**
	 * Configure the shell.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// The title reads Delete Entity for both single-entity and entity-model deletion.
		super.configureShell(newShell);
		newShell.setText("Delete Entity");
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, slightly above the 1383 by 983 size hint of the sash
		// area.
		return new Point(1400, 1100);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null means the inherited button bar creates no OK or Cancel buttons; the
		// Delete and Cancel buttons built in createDialogArea take their place.
		return null;
	}

	public void setCounterLabelText(int total, int locked) {
		// For example, total 12 and locked 3 give "Total: 12; Locked: 3;". Must run on the UI
		// thread, after createDialogArea has created counterLabel.
		counterLabel.setText("Total: " + total + "; " + "Locked: " + locked + ";");
	}

	/**
	 * @return the entityModel
	 */
	public EntityModel getEntityModel() {
		// Null when the dialog was built for a single entity.
		return entityModel;
	}

	/**
	 * @return the entity
	 */
	public Entity getEntity() {
		// Null when the dialog was built for an entity model.
		return entity;
	}

}
