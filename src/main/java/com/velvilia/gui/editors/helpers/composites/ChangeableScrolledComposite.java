/*
 * Gives a ScrolledComposite the same change tracking as ChangeableComposite. A mark climbs to the
 * nearest IChangeableComposite ancestor after this node's listeners run. Queries, clearing and
 * saving descend through plain composites to the nearest IChangeableComposite descendants.
 * Unforced marks are dropped until enableMarkChanged(true). onSaveChanges runs before the
 * descendants are saved.
 */
package com.velvilia.gui.editors.helpers.composites;

import com.velvilia.gui.editors.helpers.IChangedListener;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChangeableScrolledComposite extends EditableScrolledComposite implements IChangeableComposite {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Sends each text modification to markChanged(), which ignores it while the gate is off.
	 */
	protected class ChangeModifyAdapter implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();
		}
	}

	/**
	 * Sends each selection event to markChanged(), with the same gate.
	 */
	public class ChangeSelectionAdapter extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			markChanged();
		}
	}

	/**
	 * Own mark only; descendant changes are found by walking the tree in isChanged.
	 */
	private boolean changed = false;
	/**
	 * False at construction, so unforced marks are dropped until enableMarkChanged(true).
	 */
	private boolean enableMarkChange = false;
	private List<IChangedListener> changedListeners = new ArrayList<>();

	public ChangeableScrolledComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public boolean isChanged() {
		// A set own flag short-circuits the descendant walk.
		if (changed) {
			return changed;
		}
		return isChanged(this);
	}

	/**
	 * Descends through plain composites and delegates to each IChangeableComposite child, which
	 * answers for its own subtree. A disposed composite reports false.
	 */
	private static boolean isChanged(Composite composite) {
		if (composite.isDisposed()) {
			logger.error("ChangeableComposite.isChanged -> Composite {} is disposed! {}", composite);
			return false;
		}
		for (Control con : composite.getChildren()) {
			if (con instanceof IChangeableComposite) {
				if (((IChangeableComposite) con).isChanged()) {
					return true;
				}
			} else {
				if (con instanceof Composite) {
					if (isChanged((Composite) con)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void markChanged() {
		markChanged(false);
	}

	@Override
	public void markChanged(boolean force) {
		// With force true the gate is bypassed here, and force is passed to ancestors so they
		// bypass theirs too. Each call fires the listeners again.
		if (this.enableMarkChange || force) {
			this.changed = true;
			callListeners();
			markChanged(this, force);
		}
	}

	private static void markChanged(Composite composite, boolean force) {
		if (composite.isDisposed()) {
			logger.error("ChangeableComposite.markChanged -> Composite {} is disposed! {}", composite);
			return;
		}
		// Climbs past plain composites to the first IChangeableComposite, whose own gate decides
		// whether an unforced mark goes further; the climb ends at the top shell, whose parent is
		// null.
		Composite parent = composite.getParent();
		if (parent != null) {
			if (parent instanceof IChangeableComposite) {
				((IChangeableComposite) parent).markChanged(force);
			} else {
				markChanged(parent, force);
			}
		}
	}

	@Override
	public void clearChanged() {
		// Resets this node and its descendants only; ancestors stay marked.
		this.changed = false;
		clearChanged(this);
	}

	private static void clearChanged(Composite composite) {
		if (composite.isDisposed()) {
			logger.error("ChangeableComposite.clearChanged -> Composite {} is disposed! {}", composite);
			return;
		}
		for (Control con : composite.getChildren()) {
			if (con instanceof IChangeableComposite) {
				((IChangeableComposite) con).clearChanged();
			} else {
				if (con instanceof Composite) {
					clearChanged((Composite) con);
				}
			}
		}
	}

	/**
	 * Runs only when a mark passes the gate, never on clearChanged.
	 */
	private void callListeners() {
		for (IChangedListener listener : this.changedListeners) {
			listener.compositeMarkChanged();
		}
	}

	@Override
	public void enableMarkChanged(boolean enable) {
		this.enableMarkChange = enable;
	}

	@Override
	public void addChangedListener(IChangedListener changedListener) {
		this.changedListeners.add(changedListener);
	}

	@Override
	public void removeChangedListener(IChangedListener changedListener) {
		this.changedListeners.remove(changedListener);
	}

	@Override
	public boolean saveChanges() {
		// If this node's own save fails, no descendant is saved. The changed flags are left as
		// they are.
		if (!onSaveChanges()) {
			return false;
		}
		return saveChanges(this);
	}

	/**
	 * Depth-first in child order, returning false at the first failing descendant so the remaining
	 * siblings are not saved. A disposed composite fails.
	 */
	private static boolean saveChanges(Composite composite) {
		if (composite.isDisposed()) {
			logger.error("ChangeableComposite.saveChanges -> Composite {} is disposed! {}", composite);
			return false;
		}
		for (Control con : composite.getChildren()) {
			if (con instanceof IChangeableComposite) {
				if (!(((IChangeableComposite) con).saveChanges())) {
					return false;
				}
			} else {
				if (con instanceof Composite) {
					if (!(saveChanges((Composite) con))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Saves this node's own values; false aborts the save of the whole subtree.
	 */
	protected abstract boolean onSaveChanges();

}
