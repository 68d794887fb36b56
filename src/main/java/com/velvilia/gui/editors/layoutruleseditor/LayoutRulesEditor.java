/*
 * Provides a multi-page Eclipse editor for one layout rule, which is held together with its file
 * info and an editable flag in a LayoutRulesEditorInput. The PAGES enum describes each tab and
 * builds its composite or script editor on demand from the editor, its current rule and its file
 * info. The static open methods either reuse an editor already open on the file, fall back to the
 * XML editor when another editor holds it, or fetch the config from the server, reparse the local
 * file and open a new editor, then set the title icon and config status. Saving writes the page
 * widgets back into the rule and serializes it as PluginConfig XML to the local file. After a
 * successful write it marks the config changed in the client API, status cache, tree decorator and
 * title icon, and posts an event.
 */
package com.velvilia.gui.editors.layoutruleseditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.CScriptLayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.CdtScriptLayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.OverviewComposite;
import com.velvilia.gui.editors.layoutruleseditor.pages.ParameterComposite;
import com.velvilia.gui.editors.layoutruleseditor.pages.RulesComposite;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an MultiPageEditor for LayoutRules. This class is extended from
 * {@link IsonMultiPageEditor}.
 *
 */
public class LayoutRulesEditor extends IsonMultiPageEditor {

  @Override
  public void updatePagesVisibility() {
    // Table rules hide the parameter page and all four parameter script pages. Any other rule
    // hides the rules page and shows parameter script page n only when parameter n-1 has type
    // SCRIPT. For example, parameter types SCRIPT, other, SCRIPT, other show pages 1 and 3. A
    // non-table rule must have at least four parameters, or get(3) throws
    // IndexOutOfBoundsException.
    if (getCometLayoutRule() instanceof CometTableLayoutRule) {
      setPageVisiblity(PAGES.PARAMETER, false);
      setPageVisiblity(PAGES.CSCRIPT_PARAM1, false);
      setPageVisiblity(PAGES.CSCRIPT_PARAM2, false);
      setPageVisiblity(PAGES.CSCRIPT_PARAM3, false);
      setPageVisiblity(PAGES.CSCRIPT_PARAM4, false);
    } else {
      setPageVisiblity(PAGES.RULES, false);
      setPageVisiblity(PAGES.CSCRIPT_PARAM1, getCometLayoutRule().getParameters().get(0).getType().equals(CometParameterizedScript.ParameterType.SCRIPT));
      setPageVisiblity(PAGES.CSCRIPT_PARAM2, getCometLayoutRule().getParameters().get(1).getType().equals(CometParameterizedScript.ParameterType.SCRIPT));
      setPageVisiblity(PAGES.CSCRIPT_PARAM3, getCometLayoutRule().getParameters().get(2).getType().equals(CometParameterizedScript.ParameterType.SCRIPT));
      setPageVisiblity(PAGES.CSCRIPT_PARAM4, getCometLayoutRule().getParameters().get(3).getType().equals(CometParameterizedScript.ParameterType.SCRIPT));
    }
    // Runs after every flag above is set, so the superclass works on this editor's full choice of
    // pages.
    super.updatePagesVisibility();
  }

  /**
   * Factory carried by each PAGES constant. It returns Object because a page is either a composite
   * or an editor part, as its PAGE_TYPE tells the superclass.
   */
  private interface ICreatePage {

    Object create(LayoutRulesEditor editor, CometLayoutRule rule, IsonFileInfo isonFileInfo);
  }

  /**
   * Enum containing information about all sub-editors.
   */
  public enum PAGES implements IsonMultiPageEditor.IPage {
    /**
     * Composite pages are parented on the editor's container and ignore the rule and file info
     * arguments. They get the editor itself to reach the rule.
     */
    OVERVIEW(0, Messages.Overview, IsonMultiPageEditor.PAGE_TYPE.COMPOSITE, (editor, rule, isonFileInfo) -> new OverviewComposite(editor.getContainer(), SWT.NONE, editor)),
    PARAMETER(1, Messages.Parameter, IsonMultiPageEditor.PAGE_TYPE.COMPOSITE, (editor, rule, isonFileInfo) -> new ParameterComposite(editor.getContainer(), editor, SWT.NONE)),
    RULES(2, Messages.Rules, IsonMultiPageEditor.PAGE_TYPE.COMPOSITE, (editor, rule, isonFileInfo) -> new RulesComposite(editor.getContainer(), editor, SWT.NONE)),
    /**
     * Editors.useCScriptEditor() chooses between the two script editor implementations on each
     * creation. The int argument is 0 for the main script and 1 to 4 on the parameter pages, whose
     * visibility is tied to parameters 0 to 3.
     */
    CSCRIPT(3, Messages.CScript, IsonMultiPageEditor.PAGE_TYPE.EDITOR, (LayoutRulesEditor editor, CometLayoutRule rule, IsonFileInfo isonFileInfo) -> {
      if (Editors.useCScriptEditor()) {
        return new CScriptLayoutRulesEditor(editor, 0, isonFileInfo);
      } else {
        return new CdtScriptLayoutRulesEditor(editor, 0);
      }
    }),
    /**
     * The title is concatenated once, when the enum is initialised, from Messages.Parameter,
     * Messages.CScript and the page number.
     */
    CSCRIPT_PARAM1(4, Messages.Parameter + " " + Messages.CScript + " 1", IsonMultiPageEditor.PAGE_TYPE.EDITOR, (LayoutRulesEditor editor, CometLayoutRule rule, IsonFileInfo isonFileInfo) -> {
      if (Editors.useCScriptEditor()) {
        return new CScriptLayoutRulesEditor(editor, 1, isonFileInfo);
      } else {
        return new CdtScriptLayoutRulesEditor(editor, 1);
      }
    }),
    CSCRIPT_PARAM2(5, Messages.Parameter + " " + Messages.CScript + " 2", IsonMultiPageEditor.PAGE_TYPE.EDITOR, (LayoutRulesEditor editor, CometLayoutRule rule, IsonFileInfo isonFileInfo) -> {
      if (Editors.useCScriptEditor()) {
        return new CScriptLayoutRulesEditor(editor, 2, isonFileInfo);
      } else {
        return new CdtScriptLayoutRulesEditor(editor, 2);
      }
    }),
    CSCRIPT_PARAM3(6, Messages.Parameter + " " + Messages.CScript + " 3", IsonMultiPageEditor.PAGE_TYPE.EDITOR, (LayoutRulesEditor editor, CometLayoutRule rule, IsonFileInfo isonFileInfo) -> {
      if (Editors.useCScriptEditor()) {
        return new CScriptLayoutRulesEditor(editor, 3, isonFileInfo);
      } else {
        return new CdtScriptLayoutRulesEditor(editor, 3);
      }
    }),
    CSCRIPT_PARAM4(7, Messages.Parameter + " " + Messages.CScript + " 4", IsonMultiPageEditor.PAGE_TYPE.EDITOR, (LayoutRulesEditor editor, CometLayoutRule rule, IsonFileInfo isonFileInfo) -> {
      if (Editors.useCScriptEditor()) {
        return new CScriptLayoutRulesEditor(editor, 4, isonFileInfo);
      } else {
        return new CdtScriptLayoutRulesEditor(editor, 4);
      }
    });

    /**
     * Tab index; matches the constant's ordinal for every page declared here.
     */
    private final int id;
    private final String title;
    private final IsonMultiPageEditor.PAGE_TYPE pageType;
    private final ICreatePage pageCreator;

    /**
     * Constructor containing all information about one tab in this MultiPageEditor.
     *
     * @param id identifies the tab
     * @param title title of this tab
     * @param pageType one of {@link IsonMultiPageEditor.PAGE_TYPE PAGE_TYPE}
     * @param pageCreator creates the editor part or composite shown in this tab
     */
    private PAGES(int id, String title, IsonMultiPageEditor.PAGE_TYPE pageType, ICreatePage pageCreator) {
      this.id = id;
      this.title = title;
      this.pageType = pageType;
      this.pageCreator = pageCreator;
    }

    @Override
    public int getId() {
      return this.id;
    }

    @Override
    public String getTitle() {
      return this.title;
    }

    @Override
    public IsonMultiPageEditor.PAGE_TYPE getPageType() {
      return this.pageType;
    }

    @Override
    public Object getNewInstance(IsonMultiPageEditor isonMultiPageEditor) {
      // The cast throws ClassCastException if this page is asked for by another editor type. Rule
      // and file info are read from the editor input at call time, so a page always sees the
      // editor's current input.
      LayoutRulesEditor layoutRulesEditor = (LayoutRulesEditor) isonMultiPageEditor;
      return pageCreator.create(layoutRulesEditor, layoutRulesEditor.getCometLayoutRule(), layoutRulesEditor.getIsonFileInfo());
    }
  }
  /**
   * The lookup class is this editor class, so log lines carry its name.
   */
  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  @Override
  public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
    // Rejecting other input types here is what makes the unchecked casts to LayoutRulesEditorInput
    // in the getters and isEditable hold.
    if (!(editorInput instanceof LayoutRulesEditorInput)) {
      throw new PartInitException("Invalid Input: Must be " + LayoutRulesEditorInput.class.getSimpleName());
    }
    super.init(site, editorInput);

  }

  @Override
  protected IsonMultiPageEditor.IPage[] getPages() {
    // All eight constants, in declaration order, which is also id order.
    return PAGES.values();
  }

  @Override
  public boolean isEditable() {
    return ((LayoutRulesEditorInput) getEditorInput()).isEditable();
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    // tell widgets to set data back to cometObject
    savePages(monitor);

    // save XML of cometObject to file
    File f = getIsonFileInfo().getFile();
    // Returns null on a JAXB failure. requireNonNull then turns that into a NullPointerException,
    // which the catch below handles like an I/O error.
    String xml = generateXml(f);
    try {
      FileUtils.saveTextToFile(f, Objects.requireNonNull(xml));
    } catch (IOException | NullPointerException ex) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
      IsonDialogs.showException(ex);
      // On any write failure nothing below runs: the editor stays dirty and no changed status or
      // event is published.
      return;
    }

    // Reached only after a successful write. It only prompts the workbench to query the dirty state
    // again.
    firePropertyChange(PROP_DIRTY);

    // A missing server or SQL error is only logged. The local changed flag, status cache,
    // decorator, icon and event below are still updated.
    try {
      IsonClientApi api = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
      api.updateConfigChanged(getIsonFileInfo().getRepositoryPath(), true);
    } catch (SQLException | IsonClientApi.NoServerException ex) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
    }

    getIsonFileInfo().setChanged(true);
    ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);
    IsonTreeDecorator.refresh();
    setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());

    // Subscribers get the project name plus the saved rule and its file info as payload.
    EventsUtil.getInstance().post2broker("TOPIC_LAYOUT_RULES_RULE/CHANGED", new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(), new Object[]{getCometLayoutRule(), getIsonFileInfo()}));
  }

  /**
   * Builds a PluginConfig named after the file, typed by the rule's runtime simple class name,
   * with the rule as custom config. Passing the concrete class lets JAXB bind subclasses such as
   * CometTableLayoutRule. Returns null when marshalling fails.
   */
  private String generateXml(File f) {
    try {
      PluginConfig pc = new PluginConfig();
      pc.setName(f.getName());
      pc.setDescription(getCometLayoutRule().getDescription());
      pc.setType(getCometLayoutRule().getClass().getSimpleName());
      Class[] types = {getCometLayoutRule().getClass()};
      pc.setCustomConfig(getCometLayoutRule());
      String xml = pc.toXML(types);
      return xml;
    } catch (JAXBException ex) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
      return null;
    }
  }

  @Override
  public void doSaveAs() {
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  private LayoutRulesEditorInput getLayoutRulesEditorInput() {
    return (LayoutRulesEditorInput) getEditorInput();
  }

  /**
   * Returns the layout rule edited by this editor.
   *
   * @return the {@link CometLayoutRule} of the editor input
   */
  public CometLayoutRule getCometLayoutRule() {
    return getLayoutRulesEditorInput().getCometLayoutRule();
  }

  @Override
  public IsonFileInfo getIsonFileInfo() {
    return getLayoutRulesEditorInput().getIsonFileInfo();
  }

  @Override
  public void createPages() {
    this.setPartName(generatePartName());
    super.createPages();
  }

  /**
   * Reads the editable flag from the input, so it must run after that flag changes. For example,
   * label "R1" opened read-only gives the editor title followed by " [R1] - READ ONLY".
   */
  private String generatePartName() {
    String partName = Messages.LayoutRuleEditor_editorTitle + " [" + getCometLayoutRule().getLabel() + "]";
    if (!isEditable()) {
      partName += " - READ ONLY";
    }
    return partName;

  }

  public static boolean open(IsonFileInfo isonFileInfo, PluginConfigType pct, boolean forEdit) throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, JAXBException, ProjectPropertyFileException, WrongTypeOfConfigException, SQLException, IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException {
    // The cast throws ClassCastException if the custom config is not a layout rule. The config
    // type loads it for edit or view according to forEdit.
    CometLayoutRule rule = (CometLayoutRule) pct.getCustomConfig(isonFileInfo, forEdit);
    return open(rule, isonFileInfo, forEdit);
  }

  public static boolean open(CometLayoutRule rule, IsonFileInfo isonFileInfo, boolean forEdit) {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IsonClientApi api = null;
    try {
      // The api may stay null here. The server fetch below checks for that before any other use.
      api = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
    } catch (SQLException | IsonClientApi.NoServerException ex) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
    }

    // search for any Editor opening ison file which use our LayoutRulesEditorInput
    List<IEditorReference> ieList = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, LayoutRulesEditorInput.class, true);
    // Only the first matching layout rules editor is considered. An editable one is simply
    // re-opened to bring it forward. If that reopen fails, an error is shown and the search
    // continues.
    if (!ieList.isEmpty()) {
      IEditorReference er = ieList.get(0);
      LayoutRulesEditorInput leditorInput = null;
      try {
        leditorInput = (LayoutRulesEditorInput) er.getEditorInput();
      } catch (PartInitException ex) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
        return false;
      }
      if (leditorInput.isEditable()) {
        // open the editable editor again, brings it to the foreground
        try {
          page.openEditor(leditorInput, EditorId.LAYOUT_RULES.id);
          return true;
        } catch (PartInitException ex) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
          IsonDialogs.showException(ex);
        }
      }
      // A read-only editor is closed without a save prompt so that an editable one can replace it.
      // When only viewing is requested, the read-only editor is left as is.
      if (forEdit && !leditorInput.isEditable()) {
        // close the view editor, because we want to open edit editor
        page.closeEditor(er.getEditor(false), false);
      }
    }

    // search for any other Editor opening this ison file
    ieList = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);

    // Any other editor already holding this file wins. The user is told, and the XML editor is
    // opened on that editor's input; this still counts as success.
    if (!ieList.isEmpty()) {
      IEditorReference er = ieList.get(0);
      IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
      // open XMLEditor for this ison file
      try {
        page.openEditor(er.getEditorInput(), EditorId.XML.id);
        return true;
      } catch (PartInitException ex) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
        IsonDialogs.showException(ex);
        return false;
      }

    }

    // no other editor using this ison file, we must open new editor
    // but first - get ison file from ison server
    boolean result;
    // Short-circuits to false when no api was obtained. A true result therefore also guarantees
    // api is non-null for the status lookups below.
    result = api != null && api.getConfigFromServer(isonFileInfo.getRepositoryPath(), forEdit);
    if (!result) {
      IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error);
      return false;
    }
    // ison file from ison server created, now we have to "reparse" recieved ison file
    // to have always the same config in editor
    try {
      // The rule passed in is replaced by the one parsed from the file just fetched, so the editor
      // always starts from what the server delivered.
      String xml = FileUtils.loadTextFromFile(isonFileInfo.getFile());
      PluginConfig pluginConfig = PluginConfig.fromXML(xml, new Class[]{CometLayoutRule.class});
      rule = pluginConfig.getCustomConfig(CometLayoutRule.class);
    } catch (IOException | JAXBException ex) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
      IsonDialogs.showException(ex);
      return false;
    }
    // now open ison file - view or edit
    // first setup our LayoutRulesEditorInput
    LayoutRulesEditorInput editorInput = new LayoutRulesEditorInput(rule, isonFileInfo, forEdit);
    LayoutRulesEditor rulesEditor = null;
    try {
      // try to open editor (edit or view)
      rulesEditor = (LayoutRulesEditor) page.openEditor(editorInput, EditorId.LAYOUT_RULES.id);
      // An editor that is already editable stays so. A read-only one takes forEdit, and
      // setEditable also refreshes its part name and widgets.
      if (!rulesEditor.isEditable()) {
        rulesEditor.setEditable(forEdit); // a read-only editor becomes editable if editing was requested
      }
    } catch (PartInitException ex) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
      IsonDialogs.showException(ex);
      return false;
    }
    // setup icon on editor
    if (forEdit) {
      // In edit mode, a locally changed config gets the CHANGED icon, and an unchanged one is
      // marked EDITED with the EDIT icon. If no local info is found, including after an SQL error,
      // the config is marked LOCKED and the icon is left untouched.
      IsonFileInfo localIfi = null;
      try {
        localIfi = api.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
      } catch (SQLException ex) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
      }
      if (localIfi != null) {
        if (localIfi.isChanged()) {
          rulesEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
        } else {
          ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
          IsonTreeDecorator.refresh();
          rulesEditor.setTitleImage(IDecoratedEditor.StateIcons.EDIT.getImage());
        }
      } else {
        // no local config info found, mark the config as locked
        ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
        IsonTreeDecorator.refresh();
      }
    } else {
      // In view mode the icon is CHANGED only for a locally changed config, otherwise OK. An SQL
      // error leaves the default icon.
      try {
        IsonFileInfo localIfi = api.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
        if (localIfi != null && localIfi.isChanged()) {
          rulesEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
        } else {
          rulesEditor.setTitleImage(IDecoratedEditor.StateIcons.OK.getImage());
        }
      } catch (SQLException ex) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
      }

    }
    return true;
  }

  /**
   * The order matters: the input flag must change before the part name is regenerated from it, and
   * before updateEditable applies it to the pages.
   */
  public void setEditable(boolean editable) {
    this.getLayoutRulesEditorInput().setEditable(editable);
    String partName = generatePartName();
    this.setPartName(partName);
    updateEditable();
  }
}
