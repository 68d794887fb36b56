/*
 * Serves script text held in memory to a storage-based editor, together with the workspace file
 * and marker type that problems are reported against. An inner Storage returns the text as UTF-8
 * bytes, and a CScript supplies the name and identity. The editable flag can change after
 * creation, and Storage.isReadOnly reads it live. The public constructors chain into the last one,
 * filling in the resource from the file info or a CScript built from an empty string.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.cscript.CScriptType;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CScriptEditorInput implements IStorageEditorInput, IIsonEditorInput {

  /**
   * Inner rather than static, so isReadOnly follows the outer editable flag at the moment it is
   * asked.
   */
  private class Storage implements IStorage {

    private final String text;

    public Storage(final String text) {
      // Null text is kept as empty, so getContents never meets null.
      this.text = (text != null) ? text : "";
    }

    @Override
    public <T> T getAdapter(final Class<T> adapterType) {
      return null;
    }

    @Override
    public boolean isReadOnly() {
      return !isEditable();
    }

    @Override
    public String getName() {
      return null;
    }

    @Override
    public IPath getFullPath() {
      return null;
    }

    @Override
    public InputStream getContents() throws CoreException {
      // Each call wraps a new stream over the bytes, so the contents can be read more than once.
      final byte bytes[] = text.getBytes(StandardCharsets.UTF_8);
      final InputStream stream = new ByteArrayInputStream(bytes);
      return stream;
    }
  }

  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  private final IsonFileInfo isonFileInfo;
  private final CScript cScript;
  private final Storage storage;
  private final IResource resource;
  private final MarkerTypeId problemMarkerTypeId;

  private boolean editable;

  public CScriptEditorInput(final IsonFileInfo isonFileInfo, final String text, final MarkerTypeId problemMarkerTypeId, final boolean editable) {
    this(isonFileInfo, text, getResource(isonFileInfo), problemMarkerTypeId, editable);
  }

  /**
   * Finds the file by project name and local path, then refreshes just that file so the workspace
   * sees its current disk state. A failed refresh is logged and the file handle is returned
   * anyway.
   */
  private static IFile getResource(final IsonFileInfo isonFileInfo) {
    final IWorkspaceRoot workspaceRoot = EclipseGetters.getWorkspaceRoot();
    final IProject project = workspaceRoot.getProject(isonFileInfo.getEclipseProjectName());
    final IFile file = project.getFile(isonFileInfo.getLocalPath());
    try {
      file.refreshLocal(IResource.DEPTH_ZERO, null);
    } catch (final CoreException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    return file;
  }

  public CScriptEditorInput(final IsonFileInfo isonFileInfo, final String text, final IResource resource, final MarkerTypeId problemMarkerTypeId,
      final boolean editable) {
    // Inputs created without a script get a CScript built from an empty string with type
    // EDITOR_CONTENTS, and getName then comes from it.
    this(isonFileInfo, new CScript("", CScriptType.EDITOR_CONTENTS), text, resource, problemMarkerTypeId, editable);
  }

  public CScriptEditorInput(final IsonFileInfo isonFileInfo, final CScript cScript, final String text, final IResource resource, final MarkerTypeId problemMarkerTypeId,
      final boolean editable) {
    this.isonFileInfo = isonFileInfo;
    this.cScript = cScript;
    storage = new Storage(text);
    this.resource = resource;
    this.problemMarkerTypeId = problemMarkerTypeId;
    this.editable = editable;
  }

  public IResource getResource() {
    return resource;
  }

  public MarkerTypeId getProblemMarkerTypeId() {
    return problemMarkerTypeId;
  }

  @Override
  public boolean isEditable() {
    return editable;
  }
  
  public void setEditable(final boolean editable) {
    this.editable = editable;
  }

  @Override
  public IsonFileInfo getIsonFileInfo() {
    return isonFileInfo;
  }

  /**
   * The input is in-memory text, so it counts as existing whatever the state of the file.
   */
  @Override
  public boolean exists() {
    return true;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  @Override
  public String getName() {
    return cScript.getFullName();
  }

  /**
   * With no persistable element, the workbench does not restore this editor in a later session.
   */
  @Override
  public IPersistableElement getPersistable() {
    return null;
  }

  @Override
  public String getToolTipText() {
    return "";
  }

  @Override
  public <T> T getAdapter(final Class<T> adapterType) {
    return null;
  }

  @Override
  public IStorage getStorage() throws CoreException {
    return storage;
  }

  /**
   * Only a CScript with the same full name matches; any other object, including another editor
   * input, does not.
   */
  @Override
  public boolean isTheSameInputBase(final Object thing) {
    if (thing instanceof CScript) {
      final CScript otherCScript = (CScript) thing;
      return otherCScript.getFullName().equals(cScript.getFullName());
    }
    return false;
  }
}
