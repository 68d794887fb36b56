/*
 * Lets the user pick an origin from a combo filled by the SOAP client, then fetches that origin's
 * proposed entities and shows them in a preview tree that fills itself as nodes are expanded.
 * fillTreeViewerPreview rebuilds proposedEntityMap, keyed by entity id, and adds one root item
 * with a placeholder child. expandItem swaps placeholders for real children: the root gets an
 * alphabetical and a hierarchical grouping node, and each entity node in the hierarchy expands to
 * its children. The map is handed out through getProposedEntities, and setModelName relabels the
 * root item. The page counts as complete exactly when an origin is selected.
 */
package com.velvilia.gui.wizards.entitymodeloutofconnection;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.plugin.exception.ConnectorException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.ProposedEntities;
import com.velvilia.pubserver.webservices.ison.ProposedEntity;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewEntityModelOutOfConnectionWizardEntityTreePage extends WizardPage
{
	/**
	 * Pairs a ProposedEntity with the ids of entities whose parent bucket id names it, plus a root
	 * flag for entities that have no parent; filled by fillTreeViewerPreview and read by
	 * expandItem.
	 */
	public static class ProposedEntityWithChildren
	{
		private ProposedEntity proposedEntity = null;
		private List<String> childIdentifiers = new LinkedList<>();
		private boolean isRoot = false;
		
		public ProposedEntityWithChildren(ProposedEntity proposedEntity)
		{
			this.proposedEntity = proposedEntity;
		}
		
		public ProposedEntity getProposedEntity()
		{
			return proposedEntity;
		}
		
		public void addChildIdentifier(String childIdentifier)
		{
			childIdentifiers.add(childIdentifier);
		}
		
		public List<String> getChildIdentifiers()
		{
			return childIdentifiers;
		}
		
		public void setRoot(boolean isRoot)
		{
			this.isRoot = isRoot;
		}
		
		public boolean isRoot()
		{
			return isRoot;
		}
	}
	
	/**
	 * The lookup yields the enclosing class, so the logger is named after it without writing the
	 * class literal.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Passed to CometServer4ApiUtils.getAPI on every fetch of origins or proposed entities.
	 */
	private final String eclipseProjectName;
	
	/**
	 * Used in the root label; until setModelName is called, string concatenation renders it as
	 * "null (Entity model)".
	 */
	private String modelName = null;
	
	private Combo comboOrigins = null;
	private TreeViewer treeViewerPreview = null;
	/**
	 * expandItem compares items against these references by identity to decide which children to
	 * build; the two grouping items exist only after the root has been expanded once.
	 */
	private TreeItem rootItem = null;
	private TreeItem alphabeticallyItem = null;
	private TreeItem hierarchicallyItem = null;
	
	/**
	 * Null until the first origin selection, then replaced by a new map on each selection, and
	 * left empty if the fetch fails.
	 */
	private Map<String, ProposedEntityWithChildren> proposedEntityMap = null;
	
	/**
	 * Calls the super and sets the title.
	 * 
	 * @param eclipseProjectName
	 *            The name of the Eclipse project.
	 */
	public NewEntityModelOutOfConnectionWizardEntityTreePage(String eclipseProjectName)
	{
		super(Messages.NewEntityModelWizardOutOfConnector_WizardTitle);
		setTitle(Messages.NewEntityModelWizard_PageTitle);
		setMessage(Messages.NewEntityModelWizard_PageEntityTreeSubtitle);
		this.eclipseProjectName = eclipseProjectName;
	}
	
	/**
	 * Creates the Controls.
	 */
	@Override
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(2, false));
		
		Label lblOrigin = new Label(container, SWT.NONE);
		lblOrigin.setText(Messages.Origin);
		
		new Label(container, SWT.NONE);
		
		comboOrigins = new Combo(container, SWT.READ_ONLY);
		comboOrigins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Status is updated before the rebuild, so the page becomes complete even if fetching the
		// entities then fails.
		comboOrigins.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				checkProprietyOfData();
				fillTreeViewerPreview();
			}
		});
		// Origins are loaded only here; if the call throws, the error is logged and the combo
		// stays empty, so the page can never become complete.
		fillComboOrigins();
		
		new Label(container, SWT.NONE);
		
		Label separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		treeViewerPreview = new TreeViewer(container, SWT.BORDER);
		Tree tree = treeViewerPreview.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		tree.addTreeListener(new TreeAdapter()
		{
			@Override
			public void treeExpanded(TreeEvent event)
			{
				expandItem(event);
			}
		});
		
		checkProprietyOfData();
		// Forces the page to start incomplete, in addition to the error message that
		// checkProprietyOfData sets for the empty selection.
		setPageComplete(false);
	}
	
	/**
	 * Expands the item.
	 * 
	 * @param event
	 *            The event.
	 */
	private void expandItem(TreeEvent event)
	{
		TreeItem item = (TreeItem) event.item;
		// Children are built only while the item holds just its empty placeholder child, so each
		// node is filled on demand when the user expands it.
		if (item.getItemCount() == 1 && item.getItem(0).getData() == null)
		{
			// Drops the placeholder so it does not stay among the real children added below.
			item.setItemCount(0);
			if (item == rootItem)
			{
				alphabeticallyItem = new TreeItem(rootItem, SWT.NONE);
				alphabeticallyItem.setText("Alphabetically");
				// A single child with no data makes the item expandable and marks it for filling
				// in expandItem.
				alphabeticallyItem.setItemCount(1);
				alphabeticallyItem.setExpanded(false);
				alphabeticallyItem.setImage(Images.loadImage("icons/alphab_sort_co.gif"));
				hierarchicallyItem = new TreeItem(rootItem, SWT.NONE);
				hierarchicallyItem.setText("Hierarchically");
				hierarchicallyItem.setItemCount(1);
				hierarchicallyItem.setExpanded(false);
				hierarchicallyItem.setImage(Images.loadImage("icons/hierarchically_category.gif"));
			}
			else
			{
				Image image = Images.loadImage("icons/pending16/file_pending.gif");
				Collection<ProposedEntityWithChildren> childs = null;
				boolean isExpandable = false;
				if (item == alphabeticallyItem)
				{
					// The TreeMap copy sorts by entity id, so ids "b" and "a" appear as a then b;
					// isExpandable stays false, so this list is flat.
					childs = new TreeMap<>(proposedEntityMap).values();
				}
				else if (item == hierarchicallyItem)
				{
					isExpandable = true;
					childs = new LinkedList<>();
					// HashMap iteration order is unspecified, so the roots appear in no fixed
					// order.
					for (ProposedEntityWithChildren pewc : proposedEntityMap.values())
					{
						if (pewc.isRoot())
						{
							childs.add(pewc);
						}
					}
				}
				else
				{
					isExpandable = true;
					childs = new LinkedList<>();
					// Any other item is an entity node, whose data is the
					// ProposedEntityWithChildren attached when it was created.
					for (String childIdentifier : ((ProposedEntityWithChildren) item.getData()).getChildIdentifiers())
					{
						ProposedEntityWithChildren pewc = proposedEntityMap.get(childIdentifier);
						childs.add(pewc);
					}
				}
				for (ProposedEntityWithChildren pewc : childs)
				{
					TreeItem child = new TreeItem(item, SWT.NONE);
					child.setData(pewc);
					child.setText(pewc.getProposedEntity().getEntityId() + " (" + pewc.getProposedEntity().getEntityType() + ")");
					child.setImage(image);
					// Only entities with children get a placeholder, so leaves show no expand
					// arrow.
					if (isExpandable && !pewc.getChildIdentifiers().isEmpty())
					{
						child.setItemCount(1);
						child.setExpanded(false);
					}
				}
			}
		}
	}
	
	/**
	 * Fills the combo with origins.
	 */
	private void fillComboOrigins()
	{
		comboOrigins.removeAll();
		try
		{
			IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
			List<String> origins = client.getOrigins();
			comboOrigins.setItems(origins.toArray(new String[0]));
		}
		catch (CreateCometServer4ApiException | IsonClientNotConnectedException | ConnectorException | WebServiceFaultException
				| ProjectPropertyFileException e)
		{
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	/**
	 * Fills the TreeViewer.
	 */
	private void fillTreeViewerPreview()
	{
		// Clears the previous tree and map before any fetch, so a failed fetch leaves both empty.
		treeViewerPreview.getTree().removeAll();
		rootItem = null;
		proposedEntityMap = new HashMap<>();
		if (comboOrigins.getSelectionIndex() != -1)
		{
			try
			{
				IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
				ProposedEntities proposedEntities = client.getProposedEntities(comboOrigins.getText());
				// First pass: a repeated entity id keeps its first ProposedEntity, but the entry
				// is flagged as root if any occurrence has no parent.
				for (ProposedEntity proposedEntity : proposedEntities.getProposedEntity())
				{
					if (!proposedEntityMap.containsKey(proposedEntity.getEntityId()))
					{
						proposedEntityMap.put(proposedEntity.getEntityId(), new ProposedEntityWithChildren(proposedEntity));
					}
					if (proposedEntity.getParentBucketEntityId() == null)
					{
						proposedEntityMap.get(proposedEntity.getEntityId()).setRoot(true);
					}
				}
				// Runs after every entity is in the map, so a child listed before its parent still
				// finds it; for example, C with parent P listed before P still adds "C" to P's
				// children.
				for (ProposedEntity proposedEntity : proposedEntities.getProposedEntity())
				{
					if (proposedEntity.getParentBucketEntityId() != null)
					{
						ProposedEntityWithChildren pewc = proposedEntityMap.get(proposedEntity.getParentBucketEntityId());
						pewc.addChildIdentifier(proposedEntity.getEntityId());
					}
				}
				
				// Created only when the fetch succeeds; on an exception rootItem stays null and
				// the tree stays empty.
				rootItem = new TreeItem(treeViewerPreview.getTree(), SWT.NONE);
				rootItem.setText(modelName + " (Entity model)");
				rootItem.setItemCount(1);
				rootItem.setExpanded(false);
				rootItem.setImage(Images.loadImage("icons/reltopics_co.gif"));
			}
			catch (CreateCometServer4ApiException | IsonClientNotConnectedException | ConnectorException | WebServiceFaultException
					| ProjectPropertyFileException e)
			{
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
	}
	
	/**
	 * Checks if the data is valid.
	 * 
	 */
	private void checkProprietyOfData()
	{
		// Validity depends only on whether an origin is selected; the fetched entities are not
		// checked.
		if (comboOrigins.getSelectionIndex() == -1)
		{
			updateStatus(Messages.NewEntityModelWizard_OriginCanNotBeEmpty);
			return;
		}
		updateStatus(null);
	}
	
	/**
	 * Updates the status bar.
	 * 
	 * @param message
	 *            null if valid, else the error message.
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	/**
	 * Returns the live map, which is null before the first selection and replaced on every new
	 * selection.
	 */
	public Map<String, ProposedEntityWithChildren> getProposedEntities()
	{
		return proposedEntityMap;
	}
	
	/**
	 * Sets the MODEL name.
	 * 
	 * @param modelName
	 *            The name of the MODEL.
	 */
	public void setModelName(String modelName)
	{
		this.modelName = modelName;
		// Before the tree exists, the name is only stored and is picked up by the next
		// fillTreeViewerPreview.
		if (rootItem != null)
		{
			rootItem.setText(modelName + " (Entity model)");
		}
	}
}
