/*
 * Abstract store for a tree of ContentMetaData. Subclasses supply the root list, root add and
 * remove, validity and dirty marking. Child levels are handled here by mutating the parent's own
 * getContentMetaData list. Each public operation dispatches on its Optional parent, going to the
 * child variant when present and the root variant when empty.
 */
package com.velvilia.gui.widgets.metadata;

import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

public abstract class MetadataManager {
	public static class MetadataManagerException extends Exception {

		private static final long serialVersionUID = 7854613715822947014L;

		public MetadataManagerException() {
			super();
		}

		public MetadataManagerException(String message, Throwable cause) {
			super(message, cause);
		}

		public MetadataManagerException(String message) {
			super(message);
		}

		public MetadataManagerException(Throwable cause) {
			super(cause);
		}
	}

	public abstract boolean isValid();

	/**
	 * An empty parent yields the root level; otherwise the parent's own child list is returned as
	 * is.
	 */
	public List<ContentMetaData> getMetadatas(Optional<ContentMetaData> parent) throws MetadataManagerException {
		if (parent.isPresent()) {
			return getChildMetadatas(parent.get());
		} else {
			return getRootMetadatas();
		}
	}

	public abstract List<ContentMetaData> getRootMetadatas() throws MetadataManagerException;

	public List<ContentMetaData> getChildMetadatas(ContentMetaData parent) {
		return parent.getContentMetaData();
	}

	public void addMetadata(Optional<ContentMetaData> parent, ContentMetaData newContentMetaData)
			throws MetadataManagerException {
		if (parent.isPresent()) {
			addChildMetadata(parent.get(), newContentMetaData);
		} else {
			addRootMetadata(newContentMetaData);
		}
	}

	public abstract void addRootMetadata(ContentMetaData newContentMetaData) throws MetadataManagerException;

	public void addChildMetadata(ContentMetaData parent, ContentMetaData newContentMetaData) {
		// The parent's list must be modifiable; the new entry is appended at its end.
		parent.getContentMetaData().add(newContentMetaData);
	}

	/**
	 * An edit is a remove followed by an add, so an edited child moves to the end of its list. If
	 * the remove throws, the add never runs.
	 */
	public void editMetadata(Optional<ContentMetaData> parent, ContentMetaData oldContentMetaData,
			ContentMetaData newContentMetaData) throws MetadataManagerException {
		if (parent.isPresent()) {
			removeChildMetadata(parent.get(), oldContentMetaData);
			addChildMetadata(parent.get(), newContentMetaData);
		} else {
			removeRootMetadata(oldContentMetaData);
			addRootMetadata(newContentMetaData);
		}
	}

	public void removeMetadata(Optional<ContentMetaData> parent, ContentMetaData oldContentMetaData)
			throws MetadataManagerException {
		if (parent.isPresent()) {
			removeChildMetadata(parent.get(), oldContentMetaData);
		} else {
			removeRootMetadata(oldContentMetaData);
		}
	}

	public abstract void removeRootMetadata(ContentMetaData oldContentMetaData) throws MetadataManagerException;

	public void removeChildMetadata(ContentMetaData parent, ContentMetaData oldContentMetaData)
			throws MetadataManagerException {
		List<ContentMetaData> contentMetaDatas = parent.getContentMetaData();
		// Removal uses equals and drops the first match. An absent element throws an exception
		// wrapping NoSuchElementException.
		if (!contentMetaDatas.remove(oldContentMetaData)) {
			throw new MetadataManagerException(new NoSuchElementException());
		}
	}

	/**
	 * Callers invoke this after a successful change so that the subclass can record unsaved state.
	 */
	public abstract void markDirty() throws MetadataManagerException;
}
