/*
 * Table viewer for editing a list of named elements of any type. Callers supply functions to read
 * and write an element's name and to create a new element. The viewer input must be a mutable
 * Collection of those elements. A context menu adds, renames or removes elements. Each change
 * edits the input collection in place, refreshes the table and then notifies every registered
 * ModifyListener. Names are entered in NameDialog, which receives the names already in use.
 */
package com.velvilia.gui.widgets.table;

import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.NameDialog;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Ein Table Widget um eine Liste von Namen zu verwalten. Leere Namen werden
 * als Standard-Eintrag in dunkelgrau gezeichnet.
 *
 * @param <T>
 *            der Typ der Listenelemente
 */
public class IdentifierTable<T> extends TableViewer
{
    private final List<ModifyListener> modifyListeners = new ArrayList<>();

    private final Function<T, String> identifierGetter;
    private final BiConsumer<T, String> identifierSetter;
    private final Supplier<T> elementCreator;
    private final String identifierLabel;
    /**
     * Only gates the context menu items; selecting rows in the table is unaffected.
     */
    private boolean enabled = true;

    @SuppressWarnings( "unchecked" )
    public IdentifierTable(
            final Composite parent,
            final Function<T, String> identifierGetter,
            final BiConsumer<T, String> identifierSetter,
            final Supplier<T> elementCreator,
            final String identifierLabel )
    {
        // Without SWT.MULTI the table allows a single selection, which is what edit and remove
        // rely on.
        super( parent, SWT.BORDER | SWT.FULL_SELECTION );
        this.identifierGetter = identifierGetter;
        this.identifierSetter = identifierSetter;
        this.elementCreator = elementCreator;
        this.identifierLabel = identifierLabel;

        // Eigenschaften des Tabellen Widget setzen
        getTable().setLinesVisible( true );

        // create columns
        createColumns();

        // Table Layout Handler hinzufuegen
        new TableColumnResizer( this, 1.0f );

        // Content Provider zuweisen
        setContentProvider( new ArrayContentProvider() );
    }

    private void createColumns()
    {
        // Spalte "Name"
        final TableViewerColumn tableViewerColumn = new TableViewerColumn( this, SWT.NONE );
        tableViewerColumn.getColumn().setText( Messages.Name );

        tableViewerColumn.setLabelProvider( new ColumnLabelProvider()
        {
            @Override
            public String getText( final Object element )
            {
                final T item = (T) element;
                String label = identifierGetter.apply( item );
                // Example: an element whose name is "" is shown as "<" + Messages.Default + ">".
                // The getter must not return null, or isEmpty throws.
                if( label.isEmpty() )
                    label = "<" + Messages.Default + ">";
                return label;
            }

            @Override
            public Color getForeground( final Object element )
            {
                final T item = (T) element;
                if( identifierGetter.apply( item ).isEmpty() )
                    return SWTResourceManager.getColor( SWT.COLOR_DARK_GRAY );
                else
                    return super.getForeground( element );
            }
        } );

        // Kontext-Menu hinzufuegen
        final Menu menu = new Menu( getTable() );
        final MenuItem menuItemNew = new MenuItem( menu, SWT.NONE );
        menuItemNew.setText( Messages.Add );
        menuItemNew.addSelectionListener( SelectionListener.widgetSelectedAdapter( event -> add() ) );
        final MenuItem menuItemEdit = new MenuItem( menu, SWT.NONE );
        menuItemEdit.setText( Messages.Edit );
        menuItemEdit.addSelectionListener( SelectionListener.widgetSelectedAdapter( event -> edit() ) );
        final MenuItem menuItemRemove = new MenuItem( menu, SWT.NONE );
        menuItemRemove.setText( Messages.Remove );
        menuItemRemove.addSelectionListener( SelectionListener.widgetSelectedAdapter( event -> remove() ) );
        getTable().setMenu( menu );
        // Enablement is recomputed every time the menu is about to open, so it follows the current
        // selection and the latest setEnabled call. Edit and remove need a selection, so their
        // getFirstElement is never null.
        getTable().addMenuDetectListener( event -> {
            final boolean hasSelection = !getSelection().isEmpty();
            menuItemNew.setEnabled( enabled );
            menuItemEdit.setEnabled( enabled && hasSelection );
            menuItemRemove.setEnabled( enabled && hasSelection );
        } );
    }

    private void add()
    {
        final NameDialog nameDialog = new NameDialog(
                getTable().getShell(),
                identifierLabel,
                "",
                getAllIdentifiers() );
        if( nameDialog.open() == Window.OK )
        {
            // The element is created only after OK, so cancelling leaves the input unchanged.
            final T element = elementCreator.get();
            identifierSetter.accept( element, nameDialog.getName() );
            @SuppressWarnings( "unchecked" )
            final Collection<T> input = (Collection<T>) getInput();
            // The input must be a modifiable collection; an unmodifiable or fixed-size one throws
            // here.
            input.add( element );

            // A new row appears, so the whole table is refreshed. edit refreshes only the changed
            // element.
            refresh();
            callModifyListeners();
        }
    }

    private void edit()
    {
        final IStructuredSelection selection = getStructuredSelection();
        @SuppressWarnings( "unchecked" )
        final T element = (T) selection.getFirstElement();
        final String identifier = identifierGetter.apply( element );

        final List<String> allIdentifiers = getAllIdentifiers();
        // The element's own name is removed from the in-use list so it may be kept unchanged.
        // remove(Object) drops only the first match, so if two elements share the name, the name
        // still counts as taken.
        allIdentifiers.remove( identifier );

        final NameDialog nameDialog = new NameDialog(
                getTable().getShell(),
                identifierLabel,
                identifier,
                allIdentifiers );
        if( nameDialog.open() == Window.OK )
        {
            identifierSetter.accept( element, nameDialog.getName() );
            // Refreshes only this row, since the set of rows is unchanged.
            refresh( element );
            callModifyListeners();
        }
    }

    private void remove()
    {
        final IStructuredSelection selection = getStructuredSelection();
        @SuppressWarnings( "unchecked" )
        final T element = (T) selection.getFirstElement();
        @SuppressWarnings( "unchecked" )
        final Collection<T> input = (Collection<T>) getInput();
        // Removes one element equal to the selected one from the input.
        input.remove( element );

        refresh();
        callModifyListeners();
    }

    private List<String> getAllIdentifiers()
    {
        @SuppressWarnings( "unchecked" )
        final Collection<T> input = (Collection<T>) getInput();
        // Returns a new list, so edit can shorten it without touching the input.
        return input.stream().map( identifierGetter::apply ).collect( Collectors.toList() );
    }

    public boolean addModifyListener( final ModifyListener modifyListener )
    {
        return modifyListeners.add( modifyListener );
    }

    public boolean removeModifyListener( final ModifyListener modifyListener )
    {
        return modifyListeners.remove( modifyListener );
    }

    private void callModifyListeners()
    {
        // Listeners run in registration order, after the table has been refreshed.
        modifyListeners.forEach( ModifyListener::modified );
    }

    /**
     * Aktiviere oder deaktiviere die Bearbeitung ueber das Kontext-Menu.
     *
     * @param enabled
     *            setzt das aktivieren oder nicht
     */
    public void setEnabled( final boolean enabled )
    {
        // Takes effect the next time the context menu opens.
        this.enabled = enabled;
    }

    /**
     * Interface for an event listener in order to notify that the value has been
     * modified.
     */
    public interface ModifyListener
    {
        void modified();
    }
}
