package com.velvilia.gui.editors.isonmultipageeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.PartAdapter2;
import com.velvilia.gui.editors.helpers.composites.IChangeableComposite;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bazowa klasa dla edytorów wielostronicowych, której strony są kompozytami lub edytorami CScript.
 */
public abstract class IsonMultiPageEditor extends MultiPageEditorPart {
    /**
     * The lookup class is IsonMultiPageEditor, so every subclass logs under this one logger name.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Strony edytora muszą posiadać unikalne identyfikatory, aby skrypty w edytorze mogły się do nich odwoływać.
     * Klasa {@link IPage} dostarcza identyfikator, tytuł i typ strony oraz tworzy jej instancję.
     */
    protected interface IPage {

        int getId();
        String getTitle();
        PAGE_TYPE getPageType();

        /**
         * Tworzy nową instancję dla klasy strony edytora ({@link IEditorPage} lub {@link ICompositePage}).
         *
         * @param editor edytor, do którego należy strona
         * @return nowa instancja strony
         */
        Object getNewInstance(IsonMultiPageEditor editor);

    }

    /** Dostępne typy stron */
     protected  enum PAGE_TYPE {

        /** Strona edytora jest kompozytem z klasy dziedziczącej po {@link ICompositePage}. */
        COMPOSITE,

        /** Strona edytora jest edytorem CScript ({@link IEditorPage}). */
        EDITOR
    }

    /**
     * Unchecked and not caught by the page creation methods, so it propagates out of createPages.
     * The page has already been added as a tab when this is thrown.
     */
    private static class DuplicatedPageId extends RuntimeException {

        private static final long serialVersionUID = 1630816539473902664L;
        private IPage page;

        DuplicatedPageId(IPage page) {
            this.page = page;
        }

        @Override
        public String getMessage() {
            return "Page: '" + page.getTitle() + "' has id: '" + page.getId() + "'. This id is already used by another page.";
        }
    }

    /**
     * Per-page record kept for the editor's whole life, whether the page is shown or hidden.
     */
    protected static class PageInfo {

        /**
         * Odwołanie do obiektu strony.
         */
        public final IPage page;

        /**
         * Domyślny indeks strony w edytorze ({@link IsonMultiPageEditor#pageMap}).
         */
        public final int originalIndex;

        /**
         * Indeks strony w bieżącym ułożeniu stron. Ukryte strony nie zwiększają wartości indeksu
         * (są usunięte z edytora, ale pozostaje odwołanie do nich w {@link IsonMultiPageEditor#pageMap}).
         */
        public int index;

        /**
         * Obiekt strony. Dla widocznej strony jest to kompozyt lub edytor CScript. Po ukryciu strony
         * {@link PAGE_TYPE#EDITOR} przechowuje jej CScript, a po ukryciu strony {@link PAGE_TYPE#COMPOSITE}
         * ma wartość {@code null}.
         */
        public Object obj;

        /**
         * Ukryta strona jest wyjęta z aktywnej listy stron w edytorze i istnieje tylko w {@link IsonMultiPageEditor#pageMap}.
         */
        public boolean hidden = false;

        /**
         * Both indexes start equal; originalIndex never changes afterwards, while index follows
         * hiding and showing.
         */
        public PageInfo(IPage page, int index, Object obj) {
            this.page = page;
            this.originalIndex = index;
            this.index = index;
            this.obj = obj;
        }
    }

    /**
     * Mapa identyfikator strony - informacja o stronie. Przechowuje kompozyty i edytory CScript, także ukryte.
     * Jest używana do uaktualnienia stanu stron, sprawdzenia stanu zmian i zapisu zawartości stron.
     */
    private Map<Integer, PageInfo> pageMap = new TreeMap<>();

    /**
     * Zwraca listę wszystkich stron, które kiedykolwiek mogą zostać wyświetlone w edytorze.
     *
     * @return wszystkie strony edytora
     */
    protected abstract IPage[] getPages();

    /**
     * Tworzy strony edytora i pobiera aktualny stan widoczności stron przy użyciu metod {@link #getPages()} i
     * {@link #updatePagesVisibility()}. W kompozytach, które mają interfejs {@link ICompositePage},
     * wywoływana jest dodatkowa metoda, która wypełnia kontrolki kompozytu danymi
     * {@link ICompositePage#fillControls() ICompositePage.fillControls}. Jest to potrzebne,
     * ponieważ niektóre skrypty w edytorze mogą odwoływać się do innych, co powoduje problem,
     * gdy np. skrypt {@code 'page2' == List.getText()} zostanie uruchomiony podczas tworzenia
     * kompozytu ('page1'), który odwołuje się do 'page2' (gdy {@code List} się jeszcze nie utworzyła).
     *
     * {@inheritDoc}
     */
    @Override
    public void createPages() {
        // Every page is created first, so visibility updates and fillControls can reach controls
        // on any other page.
        for (IPage page : getPages()) {
            createPage(page);
        }
        updatePagesVisibility();
        // The TreeMap visits pages in ascending id order, not tab order, so fillControls runs in
        // that order.
        for (PageInfo pageInfo : pageMap.values()) {
            // Pages hidden by updatePagesVisibility are skipped; showPage fills them later.
            if (pageInfo.page.getPageType() == PAGE_TYPE.COMPOSITE && !pageInfo.hidden) {
                ((ICompositePage) pageInfo.obj).fillControls();
            }
        }
    }

    private void createPage(IPage page) {
        if (page.getPageType() == PAGE_TYPE.COMPOSITE) createCompositePage(page);
        else createCScriptPage(page);
    }

    private IChangeableComposite createCompositePage(IPage page) {
        try {
            // A ClassCastException here, or at the Control cast, becomes an error dialog and the
            // page is skipped.
            IChangeableComposite composite = (IChangeableComposite) page.getNewInstance(this);
            // An instance that is not an ICompositePage is dropped without a tab or a pageMap
            // entry, and no dialog is shown.
            if (!(composite instanceof ICompositePage)) return null;
            composite.setEditable(isEditable());
            // Any change in the composite makes the workbench re-query isDirty.
            composite.addChangedListener(() -> firePropertyChange(IEditorPart.PROP_DIRTY));
            int index = addPage((Control) composite);
            setPageText(index, page.getTitle());
            if (pageMap.containsKey(page.getId())) throw new DuplicatedPageId(page);
            pageMap.put(page.getId(), new PageInfo(page, index, composite));
            return composite;
        }
        catch (ClassCastException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showError(null, Messages.PlaceholderEditor_errorCreatingNestedEditor.replace("<EDITOR_NAME>", page.getTitle()));
            return null;
        }
    }

    private IEditorPage createCScriptPage(IPage page) {
        try {
            IEditorPage editor = (IEditorPage) page.getNewInstance(this);
            IEditorInput editorInput = editor.createEditorInput();
            // Nested editors are added before setEditable, once addPage has initialised them with
            // their input.
            int index = addPage(editor, editorInput);
            editor.setEditable(isEditable());
            setPageText(index, page.getTitle());
            if (pageMap.containsKey(page.getId())) throw new DuplicatedPageId(page);
            pageMap.put(page.getId(), new PageInfo(page, index, editor));
            return editor;
        }
        catch (PartInitException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            ErrorDialog.openError(getSite().getShell(), Messages.PlaceholderEditor_errorCreatingNestedEditor.replace("<EDITOR_NAME>", page.getTitle()), null, e.getStatus());
            return null;
        }
        catch (ClassCastException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showError(null, Messages.PlaceholderEditor_errorCreatingNestedEditor.replace("<EDITOR_NAME>", page.getTitle()));
            return null;
        }
    }

    /**
     * Zapisuje wszystkie widoczne strony edytora.
     *
     * @param monitor monitor postępu zapisu
     * @return {@code true}, gdy zapis stron powiedzie się
     */
    protected boolean savePages(IProgressMonitor monitor) {
        // Stops at the first composite whose saveChanges fails. Pages earlier in id order stay
        // saved and later ones are not saved.
        for (PageInfo pageInfo : pageMap.values()) {
            if (pageInfo.hidden) continue;
            if (pageInfo.page.getPageType() == PAGE_TYPE.COMPOSITE) {
                IChangeableComposite composite = (IChangeableComposite)pageInfo.obj;
                if (!composite.saveChanges()) return false;
                // The changed flag is cleared only after a successful save.
                composite.clearChanged();
            }
            else {
                IEditorPage editor = (IEditorPage)pageInfo.obj;
                editor.doSave(monitor);
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        super.init(site, editorInput);
        getSite().getPage().addPartListener(createPartListener());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDirty() {
        // Hidden pages are not counted.
        for (PageInfo pageInfo : pageMap.values()) {
            if (pageInfo.hidden) continue;
            if (pageInfo.page.getPageType() == PAGE_TYPE.COMPOSITE) {
                IChangeableComposite composite = (IChangeableComposite)pageInfo.obj;
                if (composite.isChanged()) return true;
            }
            else {
                IEditorPage editor = (IEditorPage)pageInfo.obj;
                if (editor.isDirty()) return true;
            }
        }
        return false;
    }

    private IPartListener2 createPartListener() {
        return new PartAdapter2() {
            @Override
            public void partClosed(IWorkbenchPartReference partReference) {
                // The listener is registered on the whole workbench page, so it must ignore other
                // parts being closed.
                if (partReference.getPart(false) != IsonMultiPageEditor.this) return;
                partReference.getPage().removePartListener(this);
                if (!isEditable()) return;

                try {
                    IsonFileInfo isonFileInfo = getIsonFileInfo();
                    IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
                    IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                    // The config is unlocked only when the server knows the file and it has no
                    // pending changes. Lookup or unlock failures are only logged and do not stop
                    // the close.
                    if (ifi != null && !ifi.isChanged()) {
                        PubserverLocks.unlockConfig(isonFileInfo.getEclipseProjectName(), isonFileInfo.getRepositoryPath());
                    }
                }
                catch (SQLException | IsonClientApi.NoServerException | PubserverLockException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }
        };
    }

    public abstract IsonFileInfo getIsonFileInfo();

    /**
     * Sprawdzenie, czy edytor jest lub nie jest w trybie edytowalnym.
     *
     * @return {@code true}, gdy edytor jest w trybie edytowalnym
     */
    public abstract boolean isEditable();

    /**
     * Ustawia tryb edytowalny wszystkich widocznych stron zgodnie z {@link #isEditable()}.
     */
    public void updateEditable() {
        for (PageInfo pageInfo : pageMap.values()) {
            if (pageInfo.hidden) continue;
            if (pageInfo.page.getPageType() == PAGE_TYPE.COMPOSITE) {
                IChangeableComposite composite = (IChangeableComposite)pageInfo.obj;
                composite.setEditable(isEditable());
            }
            else {
                IEditorPage editor = (IEditorPage)pageInfo.obj;
                editor.setEditable(isEditable());
            }
        }
    }

    /**
     * Metoda pozyskuje informację o stronie na podstawie jej identyfikatora.
     *
     * @param pageId identyfikator strony
     * @return informację o stronie
     */
    protected PageInfo getPage(int pageId) {
        return pageMap.get(pageId);
    }

    /**
     * Metoda ustawia żądaną stronę pod warunkiem, że nie jest ukryta.
     *
     * @param page strona do ustawienia
     * @see #getPage(int)
     */
    public void changePage(IPage page) {
        // The id must be one returned by getPages, otherwise pageInfo is null.
        PageInfo pageInfo = pageMap.get(page.getId());
        if (!pageInfo.hidden) {
            setActivePage(pageInfo.index);
        }
    }

    /**
     * Usuwa stronę z edytora, nadaje jej stan ukrytej i uaktualnia indeksy innych stron w kolekcji {@link #pageMap}.
     * Jeśli strona jest już ukryta, pozostaje bez zmian.
     *
     * @param page strona do ukrycia
     */
    public void hidePage(IPage page) {
        PageInfo pageInfo = pageMap.get(page.getId());
        if (!pageInfo.hidden) {
            // The flag is set before the loops below, so later iterations skip this page.
            pageInfo.hidden = true;
            if (pageInfo.page.getPageType() == PAGE_TYPE.EDITOR) {
                IEditorPage editor = (IEditorPage)pageInfo.obj;
                // The editor text is kept so showPage can restore unsaved content into a new
                // editor instance.
                pageInfo.obj = editor.getScript();
            }
            else {
                pageInfo.obj = null;
            }
            removePage(pageInfo.index);
            // Later pages shift one tab left. Hidden pages are shifted too, so each keeps the tab
            // position where it would reappear. For example, with pages at 0, 1 and 2, hiding 1
            // moves page 2 to index 1. Showing 1 again inserts it at 1 and moves page 2 back to 2.
            for (PageInfo otherPageInfo : pageMap.values()) {
                if (otherPageInfo.originalIndex > pageInfo.originalIndex) {
                    otherPageInfo.index--;
                }
            }
        }
    }

    /**
     * Jeśli strona jest ukryta, dodaje ją ponownie do edytora jako kompozyt lub edytor CScript
     * (w zależności od typu {@link PAGE_TYPE}). W przypadku kompozytu tworzy nową instancję i wypełnia jej kontrolki.
     * W przypadku CScript'u przywraca za pomocą metody {@link IEditorPage#setScript(String)}
     * niezapisaną zawartość. Jeśli strona jest widoczna, pozostaje bez zmian.
     *
     * @param page strona do odkrycia
     */
    public void showPage(IPage page) {
        PageInfo pageInfo = pageMap.get(page.getId());
        if (pageInfo.hidden) {
            pageInfo.hidden = false;
            if (pageInfo.page.getPageType() == PAGE_TYPE.COMPOSITE) {
                // A hidden composite's instance was discarded, so a fresh one is built. Nothing
                // entered in the old instance is carried over.
                IChangeableComposite composite = (IChangeableComposite) page.getNewInstance(this);
                composite.setEditable(isEditable());
                ((ICompositePage)composite).fillControls();
                // The controls are filled before the listener is attached, so filling them fires
                // no dirty notification.
                composite.addChangedListener(() -> firePropertyChange(IEditorPart.PROP_DIRTY));
                pageInfo.obj = composite;
                // pageInfo.index is already the right insertion point, because it was adjusted
                // while the page was hidden.
                addPage(pageInfo.index, (Control) composite);
            }
            else {
                IEditorPage editor = (IEditorPage)pageInfo.page.getNewInstance(this);
                IEditorInput  input = editor.createEditorInput();
                try {
                    // If adding the editor fails, the error is logged and the page stays hidden
                    // with its script kept.
                    addPage(pageInfo.index, editor, input);
                    editor.setEditable(isEditable());
                }
                catch (PartInitException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    pageInfo.hidden = true;
                    return;
                }
                editor.setScript((String)pageInfo.obj);
                pageInfo.obj = editor;
            }
            // The tab text must be set after the page is inserted at this index.
            setPageText(pageInfo.index, pageInfo.page.getTitle());
            // This mirrors the decrement in hidePage: only pages originally after this one move
            // one tab right.
            for (PageInfo otherPageInfo : pageMap.values()) {
                if (otherPageInfo.originalIndex > pageInfo.originalIndex) {
                    otherPageInfo.index++;
                }
            }
        }
    }

    /**
     * Jeśli jest {@code visible = false}, to wywołuje metodę {@link #hidePage(IPage) hidePage},
     * a dla {@code true} -- {@link #showPage(IPage) showPage}.
     *
     * @param page następna strona do wyświetlenia
     * @param visible czy ma być widoczna
     * @see #hidePage(IPage)
     * @see #showPage(IPage)
     */
    protected void setPageVisiblity(IPage page, boolean visible) {
        if (visible) {
            showPage(page);
        }
        else {
            hidePage(page);
        }
    }

    /**
     * Wywołuje metodę {@link #onUpdatePagesVisibility() onUpdatePagesVisibility}, która powiadamia
     * widoczne kompozyty o aktualizacji widoczności stron.
     */
    public void updatePagesVisibility() {
        // This does not change visibility itself; it only notifies visible composites, which may
        // call setPageVisiblity.
        onUpdatePagesVisibility();
    }

    /**
     * Wywołuje {@link ICompositePage#onPagesUpdate()} dla wszystkich widocznych stron typu {@link PAGE_TYPE#COMPOSITE}.
     */
    private void onUpdatePagesVisibility() {
        for (PageInfo pageInfo : pageMap.values()) {
            // The cast to ICompositePage holds because createCompositePage only registers
            // composites that implement it.
            if (pageInfo.page.getPageType() == PAGE_TYPE.COMPOSITE && !pageInfo.hidden) {
                ICompositePage composite = (ICompositePage)pageInfo.obj;
                composite.onPagesUpdate();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
        // Refreshes the outline view, because its content follows the active page.
        Editors.refreshOutlineView();
    }

}
