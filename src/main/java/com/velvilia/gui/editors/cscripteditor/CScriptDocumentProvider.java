/*
 * Supplies documents exactly as the storage-based base provider does, and gives each input its own
 * plain AnnotationModel.
 */
package com.velvilia.gui.editors.cscripteditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.editors.text.StorageDocumentProvider;

class CScriptDocumentProvider extends StorageDocumentProvider {

  @Override
  protected IDocument createDocument(final Object element) throws CoreException {
    return super.createDocument(element);
  }

  /**
   * Each call returns a new, empty model that is tied to no workspace resource, so annotations
   * live only in memory.
   */
  protected IAnnotationModel createAnnotationModel(final Object element) throws CoreException {
    return new AnnotationModel();
  }
}
