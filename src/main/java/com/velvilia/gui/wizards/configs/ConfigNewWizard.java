package com.velvilia.gui.wizards.configs;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard that creates a new config in the provided container. If a container resource (a folder
 * or a project) is selected in the workspace when the wizard is opened, it is used as the target
 * container. After creation the new file is opened in an editor.
 */

public class ConfigNewWizard extends Wizard implements INewWizard {
  private ConfigNewWizardPage page;
  private ISelection selection;
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  /**
   * Skeleton PluginConfig document with empty name, type and custom sections and one instance
   * entry keyed by a single space.
   */
  private static String TEMP_CONFIG_XML_FILE =
      "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
          + "<ns2:PluginConfig xmlns:ns2=\"com.velvilia.pubserver.config.manager/20130620\" xmlns:ent=\"com.velvilia.plugin.stdausgdb/20130416\">\n"
          + "<ns2:name></ns2:name>\n" + "<ns2:type></ns2:type>\n" + "<ns2:description/>\n"
          + "\t<ns2:custom>\n" + "\t</ns2:custom>\n"
          + "\t<ns2:dependencies/>\n" + "\t<ns2:instances>\n"
          + "\t\t<ns2:entry key=\" \">\n"
          + "\t\t<ns2:PluginConfig>\n"
          + "\t    \t<ns2:name></ns2:name>\n"
          + "\t    \t<ns2:type></ns2:type>\n"
          + "\t    \t<ns2:description></ns2:description>\n"
          + "\t    \t<ns2:custom>\n" + "\t    \t</ns2:custom>\n"
          + "\t\t</ns2:PluginConfig>\n" + "\t\t</ns2:entry>\n"
          + "\t</ns2:instances>\n" + "</ns2:PluginConfig>\n";

  /**
   * Creates the wizard, which needs a progress monitor.
   */
  public ConfigNewWizard() {
    super();
    // Needed because performFinish runs its operation through the wizard container, which reports
    // progress.
    setNeedsProgressMonitor(true);
  }

  /**
   * Adding the page to the wizard.
   */

  public void addPages() {
    // The workbench calls init before addPages, so the page receives the selection stored there.
    page = new ConfigNewWizardPage(selection);
    addPage(page);
  }

  /**
   * This method is called when 'Finish' button is pressed in the wizard. We will create an
   * operation and run it using wizard as execution context.
   */
  public boolean performFinish() {
    final String containerName = page.getContainerName();
    final String configName = page.getFileName();
    final String desciption = page.getDescriptionText().getText();
    final boolean active = page.isActiv();
    final String type = page.getType();
    // Splits the container path, assuming its first segment is the project and its last two are
    // plugin and client. For example, "/proj/x/plug/cli" gives project "proj", plugin "plug" and
    // client "cli".
    final int firstSlash = containerName.indexOf('/');
    final int secondSlash = containerName.indexOf('/', firstSlash + 1);
    final String projectName = containerName.substring(firstSlash + 1,
        secondSlash == -1 ? containerName.length() : secondSlash);
    final int lastSlash = containerName.lastIndexOf('/');
    final String clientName = containerName.substring(lastSlash + 1);

    final int secondLastSlash = containerName.lastIndexOf('/', lastSlash - 1);
    // A plug-in's local folder is its name with a leading "." (PubserverPathUtils.calculateAbsoluteLocalPath).
    final String pluginName = containerName.substring(secondLastSlash + 1, lastSlash).replaceFirst("^\\.", "");

    // Check if a config with the given name already exist for this client and plugin

    try {
      // Only an existing config stops Finish, returning false and keeping the wizard open. If the
      // check itself fails, the error is logged (and shown for some exceptions) and creation still
      // goes ahead.
      CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(projectName, true);
      if (cometServer4Api.getClient().exist(clientName, pluginName, "", configName)) {
        MessageDialog.openInformation(getShell(), Messages.ConfigNewWizard_MessageTitle,
            Messages.ConfigNewWizard_ConfigExistsMessage);
        return false;
      }

    } catch (IsonClientNotConnectedException e1) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);

    } catch (WebServiceFaultException | ProjectPropertyFileException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

    } catch (DocumentManagerException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }


    IRunnableWithProgress op = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) throws InvocationTargetException {
        try {
          // The config name doubles as the file name.
          doFinish(projectName, containerName, configName, pluginName, clientName, configName,
              desciption, active, type, monitor);
        } catch (CoreException e) {
          throw new InvocationTargetException(e);
        } finally {
          // This runs even when creation failed, so the container is refreshed either way.
          monitor.done();
          // refresh resources
          IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
          IResource resource = root.findMember(new Path(containerName));
          try {
            // DEPTH_ZERO refreshes only the container itself, not its children.
            resource.refreshLocal(IResource.DEPTH_ZERO, null);
          } catch (CoreException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          }
        }
      }
    };
    try {
      // This forks a non-UI thread with no cancel button. Any UI work inside the operation must
      // therefore be posted to the display thread.
      getContainer().run(true, false, op);
    } catch (InterruptedException e) {
      return false;
    } catch (InvocationTargetException e) {
      // Shows the wrapped CoreException rather than the InvocationTargetException wrapper.
      Throwable realException = e.getTargetException();
      IsonDialogs.showException(realException);
      return false;
    }
    // refresh resources
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IResource resource = root.findMember(new Path(containerName));
    try {
      resource.refreshLocal(IResource.DEPTH_ZERO, null);
    } catch (CoreException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    // refresh Configs
    final String COMMAND_ID = "org.eclipse.ui.file.refresh";  //$NON-NLS-1$
    IHandlerService handlerService = PlatformUI
        .getWorkbench().getService(
            IHandlerService.class);
    try {
      handlerService.executeCommand(COMMAND_ID, null);
    } catch (Exception ex) {

      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);

    }

    return true;
  }

  /**
   * The worker method. It creates the config on the server and locally, refreshes the workspace
   * and opens the editor on the newly created file.
   */

  private void doFinish(String projectName, String containerName, String configName,
      String pluginName, String clientName, String fileName, String description, boolean active,
      String type, IProgressMonitor monitor) throws CoreException {
    // Two work units: one after the project refresh, one after the editor opening is queued.
    monitor.beginTask(Messages.Creating + fileName, 2);
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    // Looked up before the config exists. Its parent is refreshed at the end.
    IResource resource = root.findMember(new Path(containerName));

    // Create the config on server
    ConfigFileProperties configFile =
        createConfigOnServer(projectName, containerName, configName, pluginName, clientName,
            fileName, description, active, type);
    // Create the config local and import the file into the plugin
    final IFile file;
    try {
      file = createConfigLocally(root, containerName, fileName, configFile, clientName,
          monitor);
    } finally {
      // The temp file from createConfigOnServer is not needed once its content is copied.
      new File(configFile.getLocalFilePath()).delete();
    }

    final IProject project = root.getFile(file.getFullPath()).getProject();
    project.refreshLocal(IProject.DEPTH_INFINITE, monitor);
    monitor.worked(1);
    monitor.setTaskName(Messages.ConfigNewWizard_OpeningFileTaskName);
    // Queued on the display thread because this method runs in the forked operation thread. The
    // editor may open after Finish has returned.
    getShell().getDisplay().asyncExec(new Runnable() {
      public void run() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
          IDE.openEditor(page, file, true);
        } catch (PartInitException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      }
    });

    monitor.worked(1);

    // Refreshes the container's parent to full depth so sibling views pick up the change.
    resource.getParent().refreshLocal(IProject.DEPTH_INFINITE, monitor);


  }

  private ConfigFileProperties createConfigOnServer(String projectName, String containerName,
      String configName, String pluginName, String clientName, String fileName, String description,
      boolean active, String type) throws CoreException {

    String xml = TEMP_CONFIG_XML_FILE;
    // The outer config of the skeleton gets the name, type and description of the new file.
    xml = xml.replaceFirst("<ns2:name></ns2:name>", Matcher.quoteReplacement("<ns2:name>" + escapeXml(configName) + "</ns2:name>"))
        .replaceFirst("<ns2:type></ns2:type>", Matcher.quoteReplacement("<ns2:type>" + escapeXml(type) + "</ns2:type>"))
        .replaceFirst("<ns2:description/>", Matcher.quoteReplacement("<ns2:description>" + escapeXml(description) + "</ns2:description>"));
    File tmpFile = null;
    try {
      // Check-in takes a local file, so the XML goes through a temp file, as in NewConfigFileWizard.
      tmpFile = File.createTempFile("config", ".xml");
      FileUtils.saveTextToFile(tmpFile, xml);
      ConfigFileProperties cfp = new ConfigFileProperties();
      cfp.setClient(clientName);
      cfp.setLocalFilePath(tmpFile.getAbsolutePath());
      cfp.setType(type);
      cfp.setActive(active);
      cfp.setFilename(fileName);
      cfp.setDescription(description);
      cfp.setPath(PubserverPathUtils.calculateRepositoryPath(clientName, pluginName, "", fileName));
      CometServer4ApiUtils.getAPI(projectName, true).getClient().checkinListOfFiles(Arrays.asList(cfp), false);
      return cfp;
    } catch (Exception e) {
      if (tmpFile != null) {
        tmpFile.delete();
      }
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      throw new CoreException(new Status(IStatus.ERROR, IsonIdentifiers.ISON_BUNDLE_NAME, e.getMessage(), e));
    }
  }

  private static String escapeXml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private IFile createConfigLocally(IWorkspaceRoot root, String containerName, String fileName,
      ConfigFileProperties configFile, String clinetName, IProgressMonitor monitor)
      throws CoreException {
    // The checked-in content is written into the selected workspace folder.
    IFile file = ((IContainer) root.findMember(new Path(containerName))).getFile(new Path(fileName));
    try (InputStream content = new FileInputStream(configFile.getLocalFilePath())) {
      if (file.exists()) {
        file.setContents(content, true, false, monitor);
      } else {
        file.create(content, true, monitor);
      }
    } catch (IOException e) {
      throw new CoreException(new Status(IStatus.ERROR, IsonIdentifiers.ISON_BUNDLE_NAME, e.getMessage(), e));
    }
    return file;
  }


  /**
   * We will accept the selection in the workbench to see if we can initialize from it.
   * 
   * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    // Kept for addPages, which builds the page from it.
    this.selection = selection;
  }
}
