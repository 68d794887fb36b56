package com.velvilia.gui.decorators;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.lang.invoke.MethodHandles;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A decorator for ison-projects.<br/>
 * It display a custom icon if the project has the ison-project-nature.
 */
public class IsonProjectDecorator implements ILightweightLabelDecorator {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** Icon to mark the ison-project-nature. */
	private static final String PROJECT_ICON = "icons/ison.gif";

	/** URL of the custom icon. */
	static final URL project_icon_url =
			(EclipseGetters.ISON_BUNDLE != null ? FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(PROJECT_ICON),
					null) : null);
	/** ImageDescriptor of the custom icon. */
	static final ImageDescriptor descriptor = (project_icon_url != null ? ImageDescriptor
			.createFromURL(project_icon_url) : null);

	@Override
	public void addListener(final ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(final Object element, final String property) {
		// No property change is reported as affecting the decoration.
		return false;
	}

	@Override
	public void removeListener(final ILabelProviderListener listener) {
	}

	/**
	 * Replaces the project icon with the ison icon if the project is open and has the ison-project-nature.
	 *
	 * @see ILightweightLabelDecorator#decorate(Object, IDecoration)
	 */
	@Override
	public void decorate(final Object element, final IDecoration decoration) {
		if (element == null) {
			return;
		}
		// Any element that is not an IProject throws ClassCastException here.
		final IProject project = (IProject) element;
		final DecorationContext dc = (DecorationContext) decoration.getDecorationContext();

		// This context property is set for every decorated project, before the nature check, so it
		// applies even when no overlay is added.
		dc.putProperty("org.eclipse.jface.viewers.IDecoration.disableReplace", true);

		try {
			// isOpen is checked first because hasNature throws CoreException for a closed project.
			// The descriptor is null when the bundle or the icon file was not found.
			if (project.isOpen() && project.hasNature("com.velvilia.natures.IsonNature") && (descriptor != null)) {
				decoration.addOverlay(descriptor, IDecoration.REPLACE);
			}
		} catch (final CoreException e) {
			// A failing nature lookup is only logged, and the project keeps its default icon.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

}
