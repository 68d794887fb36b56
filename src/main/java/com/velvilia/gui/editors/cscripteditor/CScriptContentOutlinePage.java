/*
 * Shows the top-level named elements of the current translation unit in the Outline tree and keeps
 * the tree and the editor caret in step in both directions. The tree input comes from a shared
 * observable reference. Each change re-sets the input on the UI thread and queues a new lookup in
 * SelectedElementFinder, which reads the caret, maps it to a top-level element and selects that
 * item. Choosing a node moves the editor selection to the element's name. dispose detaches the
 * observer that createControl installs.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.cscriptanalyzer.elements.interfaces.ICodeElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IComment;
import com.velvilia.cscriptanalyzer.elements.interfaces.IContainer;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IFunction;
import com.velvilia.cscriptanalyzer.elements.interfaces.IFunctionDeclaration;
import com.velvilia.cscriptanalyzer.elements.interfaces.IRootElement;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;
import com.velvilia.cscriptanalyzer.elements.interfaces.IVariable;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.position.Position;
import com.velvilia.utils.others.NonDuplicatedSimpleActionInThread;
import com.velvilia.utils.others.ObservableAtomicReference;
import com.velvilia.utils.swt.Images;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

class CScriptContentOutlinePage extends ContentOutlinePage {

  /**
   * Children are only sub-elements implementing ICodeElementWithIdentifier. For an input that is
   * not a translation unit, or a parent that is not a container, one bare Object is returned, and
   * the label provider shows it as <ERROR>.
   */
  private static final class OutlineContentProvider implements ITreeContentProvider {

    @Override
    public void dispose() {}

    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {}

    @Override
    public Object[] getElements(final Object inputElement) {
      if (inputElement instanceof ITranslationUnit) {
        final ITranslationUnit translationUnit = (ITranslationUnit) inputElement;
        return translationUnit.getSubElements(ICodeElementWithIdentifier.class).toArray();
      }
      return new Object[] {new Object()};
    }

    @Override
    public Object[] getChildren(final Object parentElement) {
      if (parentElement instanceof IContainer) {
        final IContainer container = (IContainer) parentElement;
        return container.getSubElements(ICodeElementWithIdentifier.class).toArray();
      }
      return new Object[] {new Object()};
    }

    @Override
    public Object getParent(final Object element) {
      if (element instanceof IElement) {
        return ((IElement) element).getParent();
      }
      return null;
    }

    @Override
    public boolean hasChildren(final Object element) {
      // Functions are containers but report no children, so the tree never opens into their
      // bodies. Asking for a single matching sub-element avoids building the whole array.
      if (element instanceof IContainer && !(element instanceof IFunction)) {
        final IContainer container = (IContainer) element;
        return container.getSubElement(ICodeElementWithIdentifier.class) != null;
      }
      return false;
    }
  }

  /**
   * Text is the element's full name. Variables and function declarations get fixed icons;
   * everything else gets the LabelProvider default, which is no image.
   */
  private static final class OutlineLabelProvider extends LabelProvider {

    @Override
    public String getText(final Object element) {
      if (element instanceof ICodeElementWithIdentifier) {
        return ((ICodeElementWithIdentifier) element).getFullNameString();
      }
      return "<ERROR>";
    }

    @Override
    public Image getImage(final Object element) {
      if (element instanceof IVariable) {
        return Images.loadImage("/icons/outline/field_public_obj.gif");
      }
      if (element instanceof IFunctionDeclaration) {
        return Images.loadImage("/icons/outline/methpub_obj.gif");
      }
      return super.getImage(element);
    }
  }

  /**
   * Maps the caret to the top-level element to highlight. It touches SWT only inside
   * Display.syncExec, so the lookup between the two blocks does not run on the UI thread.
   */
  private final class SelectedElementFinder extends NonDuplicatedSimpleActionInThread {
    @Override
    protected void performSimpleAction() {
      final Position[] positionWrapper = new Position[1];
      Display.getDefault().syncExec(new Runnable() {
        @Override
        public void run() {
          final IWorkbenchPartSite site = editor.getSite();
          final ISelectionProvider selectionProvider = site.getSelectionProvider();
          final ITextSelection textSelection = (ITextSelection) selectionProvider.getSelection();
          positionWrapper[0] = new Position(textSelection.getOffset(), textSelection.getLength());
        }
      });
      final ITranslationUnit translationUnit = translationUnitReference.get();
      if (translationUnit == null) {
        return;
      }
      Object selectedElement = translationUnit.getElementAtPosition(positionWrapper[0]);
      if (selectedElement instanceof IComment) {
        final IComment comment = (IComment) selectedElement;
        // For a plain comment, look at the character just before it, and repeat until a
        // non-comment element turns up. For example, a comment starting at 40 leads to offset 39;
        // if another comment starting at 30 is there, the search moves on to 29. A comment at
        // offset 0 gives -1, so nothing is selected.
        if (!comment.isDocumentary()) {
          do {
            final int beforeOffset = ((IElement) selectedElement).getPosition().getOffset().getCharacter() - 1;
            if (beforeOffset >= 0) {
              final Position position = new Position(beforeOffset);
              selectedElement = translationUnit.getElementAtPosition(position);
            } else {
              selectedElement = null;
            }
          } while (selectedElement != null && selectedElement instanceof IComment);
        } else {
          selectedElement = comment.getDocumentedElement();
        }
      }
      // Climb until the parent is the root, so a statement deep inside a function resolves to the
      // top-level declaration that the tree lists.
      while (selectedElement != null && ((IElement) selectedElement).getParent() != null
          && !(((IElement) selectedElement).getParent() instanceof IRootElement)) {
        selectedElement = ((IElement) selectedElement).getParent();
      }
      // Only variables and function declarations are selected in the tree; any other element just
      // leaves the selection cleared.
      final boolean elementIsSelected = selectedElement != null
          && (selectedElement instanceof IVariable || selectedElement instanceof IFunctionDeclaration);
      final Object elementToSelect = selectedElement;
      Display.getDefault().syncExec(new Runnable() {
        @Override
        public void run() {
          final Tree tree = CScriptContentOutlinePage.this.getTreeViewer().getTree();
          // A page disposed meanwhile (editor closed, Outline view hidden) has nothing to select.
          if (tree.isDisposed()) {
            return;
          }
          // The SWT tree is changed directly rather than through the viewer, so no
          // selection-changed event reaches selectionChanged and the caret is not moved back.
          tree.deselectAll();
          if (elementIsSelected) {
            // Only root items are searched, which matches the top-level element found above. The
            // match is by identity, so the item must hold the very object from the current
            // translation unit.
            for (final TreeItem treeItem : tree.getItems()) {
              if (((IElement) treeItem.getData()) == (IElement) elementToSelect) {
                tree.setSelection(treeItem);
                break;
              }
            }
          }
        }
      });
    }
  }

  private final CScriptEditor editor;
  /**
   * Shared with the editor. It gives the tree its input, and the finder reads it outside the
   * syncExec blocks.
   */
  private final ObservableAtomicReference<ITranslationUnit> translationUnitReference;
  private final SelectedElementFinder selectedElementFinder;
  private Observer translationUnitObserver;

  public CScriptContentOutlinePage(final CScriptEditor editor,
      final ObservableAtomicReference<ITranslationUnit> translationUnitReference) {
    this.editor = editor;
    this.translationUnitReference = translationUnitReference;
    selectedElementFinder = new SelectedElementFinder();
  }

  @Override
  public void createControl(final Composite parent) {
    // super builds the TreeViewer. The providers are set before the input so that the first fill
    // already uses them.
    super.createControl(parent);
    final TreeViewer treeViewer = getTreeViewer();
    treeViewer.setContentProvider(new OutlineContentProvider());
    treeViewer.setLabelProvider(new OutlineLabelProvider());
    treeViewer.setInput(translationUnitReference.get());
    // Updates are posted with asyncExec so the viewer is only touched on the UI thread, whatever
    // thread changes the reference.
    translationUnitReference.addObserver(translationUnitObserver = new Observer() {
      @Override
      public void update(final Observable observable, final Object argument) {
        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
            treeViewer.setInput(translationUnitReference.get());
            // setInput rebuilds the items and drops the selection, so the caret lookup is queued
            // again.
            selectedElementFinder.addNewAction();
          }
        });
      }
    });
    selectedElementFinder.addNewAction();
  }

  @Override
  public void selectionChanged(final SelectionChangedEvent event) {
    super.selectionChanged(event);
    final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
    if (selection.isEmpty()) {
      editor.resetHighlightRange();
    } else {
      final Object selectedNode = selection.getFirstElement();
      // The whole element's range is the fallback. Named elements narrow it to their name, so
      // selecting a function selects just its identifier.
      IPosition position = ((IElement) selectedNode).getPosition();
      if (selectedNode instanceof IElementWithIdentifier) {
        position = ((IElementWithIdentifier) selectedNode).getPositionOfName();
      }
      // A node whose position no longer fits the document can make selectAndReveal throw
      // IllegalArgumentException; in that case the highlight is cleared instead.
      try {
        editor.selectAndReveal(position.getOffset().getCharacter(), position.getLength().getCharacter());
      } catch (final IllegalArgumentException x) {
        editor.resetHighlightRange();
      }
    }
  }
  
  /**
   * The editor reuses this page when the Outline view shows it again; the observer of the disposed
   * control goes with it.
   */
  @Override
  public void dispose() {
    translationUnitReference.deleteObserver(translationUnitObserver);
    super.dispose();
  }

  public void cursorPositionChanged() {
    this.selectedElementFinder.addNewAction();
  }
}
