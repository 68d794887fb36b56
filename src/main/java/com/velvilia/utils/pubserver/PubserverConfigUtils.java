/*
 * Copies tree file info fields one-to-one into new ConfigFileProperties objects, keeping input
 * order for lists.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.document.ConfigFileProperties;

import java.util.ArrayList;
import java.util.List;

public final class PubserverConfigUtils {
	
	/**
	 * Returns a new list the same size as the input; an empty input gives an empty list.
	 */
	public static List<ConfigFileProperties> convertIIsonFileInfoList2ConfigFileProperties(List<? extends IIsonFileInfo> isonFileInfos)
	{
		List<ConfigFileProperties> result = new ArrayList<>();
		for (IIsonFileInfo fileInfo : isonFileInfos) 
		{
			ConfigFileProperties configFileProperties =convertIIsonFileInfo2ConfigFileProperties(fileInfo); 
			result.add(configFileProperties);
		}
		
		return result;
	}
	
	public static ConfigFileProperties convertIIsonFileInfo2ConfigFileProperties(IIsonFileInfo isonFileInfo)
	{
		ConfigFileProperties configFileProperties = new ConfigFileProperties();
		configFileProperties.setDescription(isonFileInfo.getDescription());
		// The absolute local path becomes the local file path, and the repository path is stored
		// as the path.
		configFileProperties.setLocalFilePath(isonFileInfo.getAbsoluteLocalPath());
		configFileProperties.setPath(isonFileInfo.getRepositoryPath());
		configFileProperties.setFilename(isonFileInfo.getFileName());
		// Every converted entry is marked active whatever its source; the remaining fields are
		// copied unchanged.
		configFileProperties.setActive(true);
		configFileProperties.setType(isonFileInfo.getConfigType());
		return configFileProperties;
	}
}
