/*
 * Serves two kinds of predefined metadata behind one provider typed as CometEntity: page template
 * metadata and page template element metadata. The config type is picked from the entity's runtime
 * class. When no entity is available yet, the type is found from the file through
 * PluginConfigType.findByFile. The two typed getters cast whatever entity is held, so callers
 * should check getPluginConfigType first and choose the matching getter.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.pluginconfigprovider.SimplePluginConfigWithNoCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonUnknownConfigTypeException;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementPredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePredefinedMetadata;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Optional;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataPredefinedValuesProvider extends SimplePluginConfigWithNoCustomProvider<CometEntity> {

	/**
	 * Logger named after this class, found through MethodHandles.lookup().
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public MetadataPredefinedValuesProvider(final IsonFileInfo isonFileInfo, final boolean lock) throws Exception {
		super(isonFileInfo, lock);
	}

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<CometEntity> cometEntity) {
		// Anything that is not CometPageTemplatePredefinedMetadata is treated as the element kind.
		// A third entity class would therefore also be reported as ELEMENT_PREDEFINED_METADATA.
		if (cometEntity.isPresent()) {
			if (cometEntity.get() instanceof CometPageTemplatePredefinedMetadata) {
				return PluginConfigType.COMET_PAGE_TEMPLATE_PREDEFINED_METADATA;
			}
			else {
				return PluginConfigType.COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA;
			}
		}

		try {
			return PluginConfigType.findByFile(getIsonFileInfo());
		}
		catch (SQLException | IsonClientApi.NoServerException | IOException | JAXBException | IsonFileNotExist | IsonUnknownConfigTypeException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			// A failed lookup is logged and shown in a dialog, and null is returned instead of an
			// exception, so callers must handle a null type.
			return null;
		}
	}

	/**
	 * Same rule as above, applied to get() with no file lookup. If get() returns null, instanceof
	 * is false and the element type is returned.
	 */
	public PluginConfigType getPluginConfigType() {
		if (get() instanceof CometPageTemplatePredefinedMetadata) {
			return PluginConfigType.COMET_PAGE_TEMPLATE_PREDEFINED_METADATA;
		}
		else {
			return PluginConfigType.COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA;
		}
	}

	/**
	 * Throws ClassCastException when the held entity is the element kind. The getter below fails
	 * the same way for the page template kind.
	 */
	public CometPageTemplatePredefinedMetadata geCometPageTemplatePredefinedMetadata() { return (CometPageTemplatePredefinedMetadata) get(); }

	public CometPageTemplateElementPredefinedMetadata geCometPageTemplateElementPredefinedMetadata() {
		return (CometPageTemplateElementPredefinedMetadata) get();
	}

}
