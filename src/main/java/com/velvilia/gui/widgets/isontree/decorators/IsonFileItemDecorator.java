/*
 * Labels a file item with a suffix and an overlay icon. The suffix holds its version, an optional
 * lock time and an optional remote address. doDecorate adds the suffix first and then the icon,
 * whose status is the highest among the list that extractIsonFileInfos returns.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IDecoration;

public class IsonFileItemDecorator<T extends IsonFileItem> extends IsonItemDecorator<T> {

	@Override
	protected void doDecorate(IDecoration decoration) {
		addSuffix(decoration);
		addConfigStatusIcon(decoration);
	}

	protected void addSuffix(IDecoration decoration) {
		String suffix = getSuffix();
		decoration.addSuffix(suffix);
	}

	/**
	 * The lock time appears only when getLockedBy is non-empty. Example: revision 12, no origin
	 * version, not locked and remote address host give " r12 [host]".
	 */
	protected String getSuffix() {
		IsonFileInfo isonFileInfo =  isonItem.getIsonFileInfo();
		StringBuilder suffixBuilder = new StringBuilder(" r"+getVersion());
		if (!isonFileInfo.getLockedBy().isEmpty()) {
			suffixBuilder.append(" "+isonFileInfo.getLockedOn());
		}
		if (!isonFileInfo.getRemoteAddress().isEmpty()) {
			suffixBuilder.append(" ["+isonFileInfo.getRemoteAddress()+"]");
		}
		return suffixBuilder.toString();
	}

	/**
	 * The origin version wins when it is non-null and non-empty. Otherwise the revision is used.
	 */
	private String getVersion() {
		IsonFileInfo isonFileInfo =  isonItem.getIsonFileInfo();
		boolean hasOriginVersion = isonFileInfo.getOriginVersion() != null && !isonFileInfo.getOriginVersion().isEmpty();
		return hasOriginVersion ? isonFileInfo.getOriginVersion() : isonFileInfo.getRevision();
	}

	protected void addConfigStatusIcon(IDecoration decoration) {
		List<IsonFileInfo> isonFileInfos = extractIsonFileInfos();
		ConfigStatusCache.ConfigStatus configStatus = ConfigStatusCache.getHighest(isonFileInfos);
		addConfigStatusIcon(configStatus, decoration);
	}

	/**
	 * Returns a one-element list by default. Subclasses can override it so that more files take
	 * part in picking the highest status.
	 */
	protected List<IsonFileInfo> extractIsonFileInfos() {
		return Arrays.asList(isonItem.getIsonFileInfo());
	}

}
