/*
 * Base node of the tree. It holds a display name, an image, its parent and a cache of child nodes,
 * and subclasses supply the children, the info and a decorator. The content provider reads
 * children through getAndCashChildren, which calls getChildren only when nothing is cached or the
 * cache has outlived the expiry set in the preferences. Equality and hashing compare class, name,
 * the parent chain and info.
 */
package com.velvilia.gui.widgets.isontree.isonitem;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.predefineditems.RefreshItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonItemDecorator;
import com.velvilia.preferences.IsonPreferences;
import com.velvilia.utils.swt.Images;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;

public abstract class IsonItem
{
	private String name;
	
	private Image image;
	
	private String imageName;
	
	private IsonItem parentItem;
	
	//cash config
	private long lastCacheUpdate		= 0;
	private boolean childrenAreCashed	= false;
	private IsonItem[] cashedChildren	= null;
	
	public IsonItem(final IsonItem parent, final String name)
	{
		this(parent, name, (Image)null);
	}
	
	public IsonItem(final IsonItem parent, final String name, final String image){
		this(parent, name, Images.loadImage(image));
		// Only this constructor records the image name; the other constructors leave imageName
		// null.
		imageName = image;
	}
	
	public IsonItem(final IsonItem parent, final String name, final Image image)
	{
		super();
		this.parentItem = parent;
		this.name = name;
		this.image = image;
	}
	
	public void setImage(final Image image){
		this.image = image;
	}
	
	public AbstractIsonPopupItem[] getMenuItems()
	{
		return new AbstractIsonPopupItem[] {RefreshItem.get()};
	}
	
	/**
	 * Method to refresh this IsonItem
	 * <p>
	 * This Method reloads the cached children and then calls sequentially the following methods in this order:
	 * <ul>
	 * <li>{@link #onRefresh(TreeItem)}</li>
	 * <li>{@link IsonTree#onRefresh(TreeItem, IsonItem)}</li>
	 * <li>{@link IsonTree#refresh(IsonItem)}</li>
	 * </ul>
	 * This method should not be overwritten
	 */
	public void refresh(final TreeItem treeItem, final IsonTree isonTree)
	{
		// The cache is reloaded first so that the tree's refresh reads the new children, not the
		// cached ones.
		refreshCache();
		onRefresh(treeItem);
		isonTree.onRefresh(treeItem, this);
		isonTree.refresh(this);
	}
	
	public boolean getChildrenAreCashed() {
		return childrenAreCashed;
	}
	
	public IsonItem[] getCashedChildren() {
		return cashedChildren;
	}
	
	public abstract boolean hasChildren();
	
	protected abstract IsonItem[] getChildren();
	
	public synchronized IsonItem[] getAndCashChildren(){
		// Because lastCacheUpdate starts at 0, the first call always loads. With an expiry of 30
		// seconds, a load made 31000 ms ago is replaced; with an expiry of 0, every call reloads.
		if(!childrenAreCashed || cacheExpired()) {
			cashedChildren = getChildren();
			childrenAreCashed = true;
			lastCacheUpdate = System.currentTimeMillis();
		}
		return cashedChildren;
	}
	
	private boolean cacheExpired(){
		// The preference is in seconds; multiplying by 1000L turns it into milliseconds using long
		// arithmetic.
		final long cacheExpireTime = (IsonPreferences.getInstance().getCacheExpireTime()*1000L);
		final long lastCheck = System.currentTimeMillis() - lastCacheUpdate;
		return lastCheck >= cacheExpireTime;
	}
	
	private synchronized void refreshCache() {
		cashedChildren = getChildren();
		childrenAreCashed = true;
	}
	
	public void onDoubleClick() {
		// template should be overwritten
	}
	
	protected abstract void onRefresh(TreeItem item);
	
	public void setName(final String name){
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Image getImage()
	{
		return image;
	}
	
	public IsonItem getParentItem()
	{
		return parentItem;
	}
	
	public void setParentItem(final IsonItem parentItem)
	{
		this.parentItem = parentItem;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (!(obj instanceof IsonItem))
		{
			return false;
		}
		
		final IsonItem other = (IsonItem) obj;
		if (this == other)
		{
			return true;
		}
		if (!getClass().equals(other.getClass()))
		{
			return false;
		}
		
		// getName must not be null here, or a NullPointerException is thrown. The parent
		// comparison below recurses up the whole ancestor chain.
		if (!getName().equals(other.getName()))
		{
			return false;
		}
		if (getParentItem() == null)
		{
			if (other.getParentItem() != null)
			{
				return false;
			}
		}
		else if (!getParentItem().equals(other.getParentItem()))
		{
			return false;
		}
		if(getIsonInfo() == null ? other.getIsonInfo() != null : !getIsonInfo().equals(other.getIsonInfo()))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int hash = 0;
		// Adds up the same parts that equals compares, so equal items get equal hashes; the
		// parent's hash recurses up to the root.
		hash += getClass().hashCode();
		hash += getName().hashCode();
		hash += getParentItem() == null ? 0 : getParentItem().hashCode();
		hash += getIsonInfo() == null ? 0 : getIsonInfo().hashCode();
		
		return hash;
	}
	
	@Override
	public String toString()
	{
		final String s = "{\"" + getName() + "\"; " + (getImage() == null ? "hasn't" : "has") + " image; " + (getParentItem() == null ? "hasn't" : "has") + " parent" + "}";
		// The prefix is always the base class name, never the subclass name. Example: IsonItem
		// {"src"; has image; hasn't parent}.
		return IsonItem.class.getSimpleName() + " " + s;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(final String imageName) {
		this.imageName = imageName;
	}
	
	public abstract IsonInfo getIsonInfo();

	public Object getID() {
		return null;
	}
	
	public String getLabel() {
		final IsonInfo isonInfo = getIsonInfo();
		// For file info with a non-blank origin, the label is the origin with the first match of
		// the prefix removed: /pubserver/pluginconfig/a/b.xml gives /a/b.xml. In every other case,
		// including a null or blank origin, the name is used.
		if(isonInfo != null){
			if(isonInfo instanceof IsonFileInfo){
				final IsonFileInfo isonFileInfo = (IsonFileInfo)isonInfo;
				final String origin = isonFileInfo.getOrigin();
				if(origin != null && !origin.trim().isEmpty()){
					return origin.replaceFirst("/pubserver/pluginconfig", "");
				}
			}
		}
		return getName();
	}

	abstract public IsonItemDecorator<?> getDecorator();
}
