/*
 * Loads SWT images from the plugin bundle by relative path and keeps them in a static map keyed by
 * that path, so repeat requests return the same Image. The enums group icon paths and pass them
 * through IsonImageID to loadImage; a failed load falls back to an error icon.
 */
package com.velvilia.utils.swt;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Images {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public interface IsonImageID {
		String getPath();
	}

	/**
	 * These paths are bare file names with no folder, so they are looked up at the bundle root,
	 * unlike the icons/ paths below.
	 */
	public enum ENTITY_ICONS implements IsonImageID {
		BUCKET("2009.gif"),
		CORD("2013.gif"),
		TEXT("2015.gif"),
		MEDIAASSET("2007.gif"),
		PRICE("2006.gif"),
		KEYVALUE("2004.gif"),
		TABLEDATA("2016.gif");

		public final String iconPath;

		ENTITY_ICONS(String iconPath) {
			this.iconPath = iconPath;
		}

		@Override
		public String getPath() {
			return iconPath;
		}
	}

	public enum ENTITY_CATEGORY implements IsonImageID {
		ALPHABETICALLY("icons/alphab_sort_co.gif"),
		HIERARCHICALLY("icons/hierarchically_category.gif"),
		PLANNING("icons/metadata_category.png"),
		PAGE_TEMPLATE("icons/page-template.gif"),
		PAGE_TEMPLATE_ELEMENT("icons/pagetemplate-element.png"),
		REAL_GRID_ELEMENT("icons/real-grid.gif");

		public final String iconPath;

		ENTITY_CATEGORY(String iconPath) {
			this.iconPath = iconPath;
		}

		@Override
		public String getPath() {
			return iconPath;
		}
	}

	public enum PLACEHOLDER implements IsonImageID {
		COMPARE_SCRIPT("icons/placeholders/compare-folder-14.gif");

		public final String iconPath;

		PLACEHOLDER(String iconPath) {
			this.iconPath = iconPath;
		}

		@Override
		public String getPath() {
			return iconPath;
		}
	}

	public static final String ICONS_ICON_FOLDER_GIF = "icons/icon_folder.gif";
	public static final String ICONS_ICON_CONFIG_FOLDER_GIF = "icons/history_obj.gif";
	public static final String ICONS_PC_GIF = "icons/ison.gif";

	/**
	 * Keys are the exact path strings, so icons/x.gif and /icons/x.gif would be cached as separate
	 * entries.
	 */
	private static final HashMap<String, Image> cache = new HashMap<>();

	public static Image loadImage(IsonImageID isonImageID) {
		return loadImage(isonImageID.getPath());
	}

	/**
	 * A null path gives null. Only images that load successfully are cached, so failed loads are
	 * retried on each call; after a failure the error icon is returned instead, or null if it fails too.
	 */
	public static Image loadImage(String path) {
		if(path == null)
			return null;

		if(cache.containsKey(path))
			return cache.get(path);

	    try {
			URL url = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(path), null);
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
			Image result = descriptor.createImage();

			if(result != null) {
				cache.put(path, result);
				return result;
			}
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

	    // Comparing with the error icon's own path stops the fallback from calling itself again.
	    return "/icons/error.gif".equals(path) ? null : loadImage("/icons/error.gif");
	}
}
