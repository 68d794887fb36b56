/*
 * Lets a table cell edit a Translation's value for whichever language the combo shows at that
 * moment. getValue and setValue both read the combo on every call, so switching the language
 * changes which Entry a cell reads and writes. Every row is editable through one shared text cell
 * editor.
 */
package com.velvilia.gui.editors.translationeditor;

import com.velvilia.gui.editors.helpers.composites.ICreatableComposite;
import com.werkii.planning.ejb.gui.Entry;
import com.werkii.planning.ejb.gui.Translation;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Combo;

public class TranslationEditingSupport extends EditingSupport {

  private final TableViewer viewer;
  private final Combo comboLang;
  private final CellEditor editor;
  private final ICreatableComposite composite;

  public TranslationEditingSupport(TableViewer viewer, Combo comboLang, ICreatableComposite composite) {
    super(viewer);
    this.viewer = viewer;
    this.comboLang = comboLang;
    this.composite = composite;
    this.editor = new TextCellEditor(viewer.getTable());
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    return editor;
  }

  @Override
  protected boolean canEdit(Object element) {
    return true;
  }

  @Override
  protected Object getValue(Object element) {

    Translation t = (Translation) element;
    // The first entry whose language matches wins; if none matches, the cell starts with an empty
    // string.
    for (Entry entry : t.getEntries()) {
      if (comboLang.getText().equals(entry.getLang()))
        return entry.getValue();
    }
    return "";
  }

  @Override
  protected void setValue(Object element, Object userInputValue) {
    Translation t = (Translation) element;
    ArrayList<String> existingLang = new ArrayList<String>();
    ArrayList<Entry> entryList = new ArrayList<Entry>();
    String lang = comboLang.getText();

    boolean valueSeted = false;
    // The loop does not stop at a match, so every entry with the chosen language receives the new
    // value.
    for (Entry entry : t.getEntries()) {
      existingLang.add(entry.getLang());
      if (lang.equals(entry.getLang())) {
        entry.setValue(String.valueOf(userInputValue));
        valueSeted = true;
      }
      entryList.add(entry);
    }
    // Only when no entry matched is a new Entry appended; the entries list is then replaced by a
    // copy holding the old entries plus the new one.
    if (!valueSeted) {
      Entry entry = new Entry();
      entry.setLang(lang);
      entry.setValue(String.valueOf(userInputValue));
      entryList.add(entry);
      t.setEntries(entryList);
    }

    // Refreshes the row and flags the composite as changed on every edit, even when the value is
    // the same as before.
    this.viewer.update(element, null);
    composite.markChanged();
  }
}
