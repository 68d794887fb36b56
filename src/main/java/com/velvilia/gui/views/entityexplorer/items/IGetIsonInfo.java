package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonInfo;

/**
 * Interface to provide ison info.
 */
public interface IGetIsonInfo {

  /**
   * Returns the IsonInfo that backs the implementing item.
   */
  public IsonInfo getIsonInfo();
}
