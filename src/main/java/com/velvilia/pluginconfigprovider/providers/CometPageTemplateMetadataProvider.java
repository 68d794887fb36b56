/*
 * Provides the metadata config that belongs to a comet page template file. The constructor finds
 * the metadata file with IsonUtils.findMetadata4CometPageTemplate and passes it to the superclass,
 * while getIsonInfo keeps returning the template's own file info. When an entity is initialized,
 * it receives the page template id. That id is either given at construction or looked up once and
 * then cached in a field, so the template config is loaded at most once per instance.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.pluginconfigprovider.PluginConfigProvider;
import com.velvilia.pluginconfigprovider.PluginConfigWithNoCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateMetadata;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Optional;

import javax.xml.bind.JAXBException;

/**
 * Provides {@link PluginConfigType#COMET_PAGE_TEMPLATE_METADATA} for a comet page template Ison file. When no page template
 * id is given, it is read from the {@link CometPageTemplate} via {@link CometPageTemplate#getId()}.
 */
public final class CometPageTemplateMetadataProvider extends PluginConfigWithNoCustomProvider<CometPageTemplateMetadata> {

	/**
	 * File info of the page template itself, not of its metadata file. It is returned by
	 * getIsonInfo and used for the lazy id lookup.
	 */
	private final IsonFileInfo cometPageTemplateIsonFileInfo;

	/**
	 * Empty until an id is passed in or getCometPageTemplateId fills it. Once set, it is never
	 * cleared, so a looked-up id stays for the life of this instance.
	 */
	private Optional<Integer> cometPageTemplateId;

	/**
	 * Use this when the id is already known. Optional.of wraps it, so getCometPageTemplateId never
	 * has to load the template.
	 */
	public CometPageTemplateMetadataProvider(final IsonFileInfo cometPageTemplateIsonFileInfo, final int cometPageTemplateId, final boolean locked)
			throws Exception {
		this(cometPageTemplateIsonFileInfo, Optional.of(cometPageTemplateId), locked);
	}

	/**
	 * Leaves the id empty, so it is read from the template config the first time
	 * getCometPageTemplateId runs.
	 */
	public CometPageTemplateMetadataProvider(final IsonFileInfo cometPageTemplateIsonFileInfo, final boolean locked) throws Exception {
		this(cometPageTemplateIsonFileInfo, Optional.empty(), locked);
	}

	private CometPageTemplateMetadataProvider(final IsonFileInfo cometPageTemplateIsonFileInfo, final Optional<Integer> cometPageTemplateId,
			final boolean locked) throws Exception {
		// The superclass receives the metadata file found for the template, not the template file
		// info passed to this constructor.
		super(IsonUtils.findMetadata4CometPageTemplate(cometPageTemplateIsonFileInfo));
		this.cometPageTemplateIsonFileInfo = cometPageTemplateIsonFileInfo;
		this.cometPageTemplateId = cometPageTemplateId;
		// Both fields are assigned before init is called, so any override reached from init
		// already sees them.
		init(locked);
	}

	@Override
	public IsonInfo getIsonInfo() { return cometPageTemplateIsonFileInfo; }

	@Override
	protected PluginConfigProvider<CometPageTemplateMetadata>.CometEntityAndIsonFileInfo createNewFile(final boolean lock) throws Exception {
		// New metadata files get a generated path. The configuration class name and an empty list
		// are passed on to createNewFileWithGeneratedPath.
		return createNewFileWithGeneratedPath("com.velvilia.pubserver.comet.config.CometConfiguration", new ArrayList<>(), lock);
	}

	@Override
	protected boolean initializeCometEntity(final CometPageTemplateMetadata cometEntity)
			throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, ProjectPropertyFileException,
			WrongTypeOfConfigException, IsonFileNotExist, WebServiceFaultException, JAXBException, SQLException, IsonClientApi.NoServerException, IOException,
			IsonNoCustomConfigException {
		// Overwrites any page template id already on the entity and then returns true. Any
		// exception declared by the lookup passes straight through.
		cometEntity.setPageTemplateId(getCometPageTemplateId());
		return true;
	}

	private int getCometPageTemplateId() throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException,
			ProjectPropertyFileException, WrongTypeOfConfigException, IsonFileNotExist, WebServiceFaultException, JAXBException, SQLException,
			IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException {
		// The template is loaded as the COMET_PAGE_TEMPLATE custom config with false as the last
		// argument, then cast. A config of another class would fail the cast with
		// ClassCastException.
		if (!cometPageTemplateId.isPresent()) {
			final CometPageTemplate cometPageTemplate =
					(CometPageTemplate) PluginConfigType.COMET_PAGE_TEMPLATE.getCustomConfig(cometPageTemplateIsonFileInfo, false);
			// Caching the id here means later calls return it without loading the template again.
			cometPageTemplateId = Optional.of(cometPageTemplate.getId());
		}
		return cometPageTemplateId.get();
	}

	@Override
	protected String getDescription() { return ""; }

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<CometPageTemplateMetadata> cometPageTemplateMetadata) {
		return PluginConfigType.COMET_PAGE_TEMPLATE_METADATA;
	}

	public IsonFileInfo getCometPageTemplateIsonFileInfo() { return cometPageTemplateIsonFileInfo; }

}
