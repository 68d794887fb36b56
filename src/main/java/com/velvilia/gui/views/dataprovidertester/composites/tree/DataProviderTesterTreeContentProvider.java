/*
 * Supplies a JFace tree with a hierarchy read from a CometServer4 connection. The levels are
 * project roots, their clients, each client's entity models, a model's buckets and sub-buckets,
 * and then per-bucket groups of texts, media assets, key values and prices whose items become
 * leaves. getChildren dispatches on the node type and calls the server for the root, client, model
 * and bucket levels. The group levels reuse bucket data already held by their node. hasChildren
 * answers from the node type alone, so the real content is only known once getChildren runs.
 * Failures are logged, often shown in a dialog, and leave that level with null children or, for
 * models, a single error bucket.
 */
package com.velvilia.gui.views.dataprovidertester.composites.tree;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.BucketNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.ClientNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.CordSubNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.CordsNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.KeyValuesNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.MediaAssetsNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.ModelNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.PricesNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.RootNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.SubNode;
import com.velvilia.gui.views.dataprovidertester.composites.tree.items.TextsNode;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.DocumentLock;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.plugin.exception.EntityManagerException;
import com.velvilia.pubserver.webclients.ison.Counter;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;
import com.velvilia.pubserver.webservices.ison.KeyValue4Soap;
import com.velvilia.pubserver.webservices.ison.MediaAsset4Soap;
import com.velvilia.pubserver.webservices.ison.Price4Soap;
import com.velvilia.pubserver.webservices.ison.Text4Soap;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProviderTesterTreeContentProvider implements ITreeContentProvider {

	/**
	 * Named after the enclosing class through the method-handle lookup, so the declaration needs
	 * no class literal.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Holds no per-input state, so there is nothing to reset when the viewer input changes and
	 * nothing to release in dispose.
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The viewer input is expected to be an array whose entries become the top-level rows; it
		// is returned cast and unchanged, and the last line takes any other array of IsonItem.
		if (inputElement instanceof RootNode[]) {
			return (RootNode[]) inputElement;
		}
		if (inputElement instanceof ClientNode) {
			return (ClientNode[]) inputElement;
		}
		if (inputElement instanceof ModelNode) {
			return (ModelNode[]) inputElement;
		}
		if (inputElement instanceof BucketNode) {
			return (BucketNode[]) inputElement;
		}
		   if(inputElement instanceof TextsNode) {
	         return (TextsNode[])inputElement;
	        }
	     if(inputElement instanceof MediaAssetsNode) {
	         return (MediaAssetsNode[])inputElement;
	        }
	     if(inputElement instanceof KeyValuesNode) {
	         return (KeyValuesNode[])inputElement;
	        }
	  if(inputElement instanceof PricesNode) {
	         return (PricesNode[])inputElement;
	        }
	     if(inputElement instanceof CordsNode) {
	         return (CordsNode[])inputElement;
	        }
	     if (inputElement instanceof SubNode) {
	    	    return (SubNode[])inputElement;
	    }
	    if(inputElement instanceof CordSubNode) {
		  	    return (CordSubNode[])inputElement;
		}
		return (IsonItem[])inputElement;
	}
	    

	@Override
	public Object[] getChildren(Object parentElement) {
		// A null parent falls through to the final null, meaning no children.
		if (parentElement != null) {
			/**
			 * First Level: Projects
			 */
			if (parentElement instanceof RootNode) {
				// The root's name is passed to getAPI as the project name, so each root node gets
				// the server API of its own project.
				RootNode node = (RootNode) parentElement;
				List<Client> clientList = null;
				try {
					// The second argument to getAPI is true here and at every later level.
					// Connection and web-service faults are shown in a dialog, while anything else
					// is only logged. Each case leaves this level with no children.
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(node.getName(), true);
					clientList = cometServer4Api.getClient().getClientList();
				} catch (IsonClientNotConnectedException e) {
					IsonDialogs.showException(e);
					return null;
				} catch (WebServiceFaultException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
					return null;
				} catch (Exception e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					return null;
				}
				// One ClientNode per client, in server order before sorting. Each copies the
				// root's file info and points at that client's entity-manager config folder, e.g.
				// client demo gives /pubserver/pluginconfig/EntityManager/demo/.
				IsonItem[] childs = new IsonItem[clientList.size()];
				for (int i = 0 ; i != clientList.size() ; i++) {
					String clientName = clientList.get(i).getLabel();
					String repositoryPath = "/pubserver/pluginconfig/EntityManager/" + clientName + "/";
					IsonFileInfo childIsonFileInfo = new IsonFileInfo(node.getIsonInfo());
					childIsonFileInfo.setName(clientName);
					childIsonFileInfo.setClientName(clientName);
					childIsonFileInfo.setEclipseProjectName(node.getName());
					childIsonFileInfo.setRepositoryPath(repositoryPath);
					childs[i] = new ClientNode(node, childIsonFileInfo);
				}
				// sortchildren orders the clients by name ignoring case and turns an empty client
				// list into null.
				return sortchildren(childs);
			} 
			/**
			 * 2nd Level clients in project
			 */
			else if (parentElement instanceof ClientNode) {
				ClientNode clientNode = (ClientNode) parentElement;
				try {
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(clientNode.getEclipseProjectName(), true);
					// Lists the model config files for this client; each entry supplies the file
					// name, repository path, revision and lock used below.
					List<ConfigFileProperties>  modelConfigFiles = cometServer4Api.getClient().getEntityModels(clientNode.getName());				
					// Models are fetched concurrently: one thread per config file, all writing
					// into this synchronized list and a shared Counter, while the calling thread
					// waits for the counter to reach the number of files.
					List<IsonItem> children = Collections.synchronizedList(new ArrayList<IsonItem>());
					// The counter key joins client and project names with a bar, e.g. demo|shop;
					// its expected count equals the number of threads started in the loop below.
					Counter counter = new Counter(clientNode.getName() + "|" + clientNode.getEclipseProjectName(), modelConfigFiles.size());
					for (ConfigFileProperties configFileProperties : modelConfigFiles) {
						Thread modelThread = new Thread(new Runnable() {
							@Override public void run() {
								EntityModel model = null;
								try {
									// Each thread loads its full model from the server and gets a
									// shared IsonFileInfo keyed by the generated file name,
									// repository path and project. It then sets the revision,
									// client, lock and config type from the listing entry.
									model = cometServer4Api.getClient().getEntityModel(clientNode.getName(), configFileProperties.getFilename());
									
									String repositoryPath = configFileProperties.getPath();
									IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
											PubserverPathUtils.generateEntityModelFileName(model),
											repositoryPath,
											clientNode.getEclipseProjectName()
											);
									DocumentLock documentLockInfo = configFileProperties.getLock();
									childIsonFileInfo.setRevision(configFileProperties.getRevision());															
									childIsonFileInfo.setClientName(clientNode.getName());
									childIsonFileInfo.refreshLockInfo(documentLockInfo);
									childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY_MODEL.label);
									childIsonFileInfo.setEclipseProjectName(clientNode.getEclipseProjectName());
									ModelNode modelNode = new ModelNode(clientNode, childIsonFileInfo, model);
									// The label comes from the decorator, so the sort below orders
									// models by that label, not by file name.
									modelNode.setName(Decorators.generateLabel4EntityModel(model));
									children.add(modelNode);
									// Incremented in both the success and the error path so the
									// waiting loop sees every file accounted for; a thread that
									// failed contributes no node.
									counter.increment();
								} catch (Exception e) {
									// A failure on one model shows a dialog naming the file,
									// project, client and message but does not stop the other
									// threads.
									IsonDialogs.showError(Messages.EntityModelViewContentProvider_ErrorOpeningProjectTitle, String
										.format(Messages.EntityModelViewContentProvider_ErrorGettingFileForProjectAndClient,
											configFileProperties.getFilename(),
											clientNode.getEclipseProjectName(),
											clientNode.getName(),
											e.getMessage()));
									counter.increment();
								}								
							}
						});
						modelThread.start();						
					}
					
					// Waiting for all models are read!
					while (!counter.isMaxCountReached()) {
						// Polls every 10 ms on the calling thread until every model thread has
						// counted; an interrupt is only logged and the loop keeps waiting.
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {					
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}															
					// Sorted by lower-cased label because the threads finish in no fixed order.
					IsonItem[] result = children.toArray(new IsonItem[children.size()]);
					Arrays.sort(result, new Comparator<IsonItem>() {
						@Override public int compare(IsonItem item1, IsonItem item2) {
							return item1.getName().toLowerCase().compareTo(item2.getName().toLowerCase());
						}
					});
					return result;		
				} catch (IsonClientNotConnectedException e) {
					// Errors from getting the API or listing the models end this level with null.
					// Only CreateCometServer4ApiException is logged without a dialog, and
					// ProjectPropertyFileException is both shown and logged.
					IsonDialogs.showError(Messages.EntityModelViewContentProvider_ErrorOpeningProjectTitle,
							String.format(Messages.EntityModelViewContentProvider_ErrorNoModelsForProjectAndClient,
									clientNode.getEclipseProjectName(),
									clientNode.getName(),
									e.getMessage()));
					return null;
				} catch (WebServiceFaultException e) {
					IsonDialogs.showException(e);	
					return null;
				} catch (DocumentManagerException e) {		
					IsonDialogs.showException(e);
					return null;
				} catch (CreateCometServer4ApiException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					return null;
				} catch (ProjectPropertyFileException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					return null;
				}					
			}
			/**
			 * 3rd Level: model, buckets
			 */
			else if (parentElement instanceof ModelNode) {
	            ModelNode model = (ModelNode)parentElement;  
	            BucketNode[] result = null;
		         try {
					// Root buckets are requested by the model's identifier with three empty string
					// arguments. Null entries are skipped, and an empty outcome yields null rather
					// than an empty array.
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(
						model.getIsonInfo().getEclipseProjectName(), true);
					List<Bucket4Soap> bucketsRoot = cometServer4Api
						.getClient()
						.getRootBuckets(
							model.getModel().getIdentifier(),"","","");
						if (bucketsRoot != null && !bucketsRoot.isEmpty()) {
		                 List<BucketNode> resList = new ArrayList<BucketNode>();
		                 for(Bucket4Soap bucket : bucketsRoot) {
		                     if (bucket != null) {
		                    	 IsonFolderInfo iInfo = new IsonFolderInfo();
		                    	 iInfo.setClientName(model.getIsonFolderInfo().getClientName());								
		                    	 iInfo.setEclipseProjectName(model.getEclipseProjectName());
		                         // Each bucket node takes client and project names from the model
		                         // node and keeps the model, so deeper levels can query with its
		                         // identifier.
		                         BucketNode bucketNode = new BucketNode(model, iInfo, bucket, model.getModel());
		                         resList.add(bucketNode);
		                     }
		                 }
		                 if (resList != null && !resList.isEmpty()) {
		                    result = resList.toArray(new BucketNode[resList.size()]);		                      
		                 }
					}					
					return result;
				} catch (IsonClientNotConnectedException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					// On any failure the model shows a single placeholder Bucket4Soap whose label
					// carries the error text, in place of BucketNode children.
					return new Bucket4Soap[] { getErrorBucket(e) };
				} catch (EntityManagerException e) {					
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					return new Bucket4Soap[] { getErrorBucket(e) };
				} catch (Exception e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					return new Bucket4Soap[] { getErrorBucket(e) };
				}	          
	        }
			/**
			 * Further levels buckets
			 */			
			else if (parentElement instanceof BucketNode) {
	            BucketNode bucketNode = (BucketNode)parentElement; 	           	            
	            List<IsonFolderItem> resList = new ArrayList<IsonFolderItem>();
	            IsonFolderItem[] result = null;
				try {
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(
						bucketNode.getEclipseProjectName(), true);
					// fillBucketValues returns the bucket with its value lists loaded. That same
					// object is handed to the group nodes below, which later build their leaves
					// from it without another server call.
					Bucket4Soap parent = cometServer4Api
						.getClient().fillBucketValues(
							bucketNode.getModel().getIdentifier(),
							bucketNode.getBucket());

					// Country and language are set to empty strings on the filled bucket before it
					// is passed as the parent of the sub-bucket query.
					parent.setCountry("");
					parent.setLanguage("");
					List<Bucket4Soap> buckets = cometServer4Api.getClient()
						.getSubBuckets(bucketNode.getModel().getIdentifier(),
							parent);					
	                // Sub-buckets come first in the result. They are followed by one group node
	                // per non-empty value list in the fixed order texts, media assets, key values,
	                // prices; an empty list adds no group.
	                if(buckets != null && !buckets.isEmpty()) {
	                	for(Bucket4Soap bucket : buckets) {
	                        if (bucket != null) {
	                        	 IsonFolderInfo iInfo = new IsonFolderInfo();
	                        	 iInfo.setClientName(bucketNode.getIsonFolderInfo().getClientName());								
	                        	 iInfo.setEclipseProjectName(bucketNode.getEclipseProjectName());
	                            BucketNode bucketNodeR = new BucketNode(bucketNode,iInfo, bucket, bucketNode.getModel());
	                            resList.add(bucketNodeR);
	                        }
	                    }
	                }
					if(!parent.getTexts().isEmpty()) {    
						IsonFolderInfo iInfo = new IsonFolderInfo();
						iInfo.setClientName(bucketNode.getIsonFolderInfo().getClientName());
						iInfo.setEclipseProjectName(bucketNode.getEclipseProjectName());
						iInfo.setName("Textes");
						TextsNode textsNode = new TextsNode(iInfo,parent, bucketNode.getModel());
							resList.add(textsNode);
					}
				
					if(!parent.getMediaAssets().isEmpty()) {
						IsonFolderInfo iInfo = new IsonFolderInfo();
						iInfo.setClientName(bucketNode.getIsonFolderInfo().getClientName());
						iInfo.setEclipseProjectName(bucketNode.getEclipseProjectName());
						iInfo.setName("Media Assets");
						MediaAssetsNode maNode = new MediaAssetsNode(iInfo, parent, bucketNode.getModel());
							resList.add(maNode);
					}
					
					if(!parent.getKeyValues().isEmpty()) {
						IsonFolderInfo iInfo = new IsonFolderInfo();
						iInfo.setClientName(bucketNode.getIsonFolderInfo().getClientName());
						iInfo.setEclipseProjectName(bucketNode.getEclipseProjectName());
						iInfo.setName("Key Values");
						KeyValuesNode kvNode = new KeyValuesNode(iInfo, parent, bucketNode.getModel());
							resList.add(kvNode);
					}

					if(!parent.getPrices().isEmpty()) {
						IsonFolderInfo iInfo = new IsonFolderInfo();
						iInfo.setClientName(bucketNode.getIsonFolderInfo().getClientName());
						iInfo.setEclipseProjectName(bucketNode.getEclipseProjectName());
						iInfo.setName("Prices");
						PricesNode pricessNode = new PricesNode(iInfo, parent, bucketNode.getModel());
							resList.add(pricessNode);
					}
					// result stays null when nothing was added. It also stays null when an
					// exception is caught above, since the nodes gathered so far are then dropped.
					if(resList!= null && !resList.isEmpty()) {
		                result = resList.toArray(new IsonFolderItem[resList.size()]);	
				    }
				} catch (WebServiceFaultException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				} catch (IsonClientNotConnectedException e) {
					  logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		                IsonDialogs.showException(e);
				} catch (EntityManagerException e) {
					 logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		                IsonDialogs.showException(e);
				} catch (Exception e) {
					 logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		             IsonDialogs.showException(e);
				}			
				return result;
	        }	  	
			/**
			 * TextsNode & MediaAssetsNode & PricesNode & KeyValuesNode & CordsNode & CordSubNode
			 */	
	        else if (parentElement instanceof TextsNode) {
	        	// Leaves are built from the bucket already held by the group node: one SubNode per
	        	// text, tagged text and named by the text's identifier. The array is sized to the
	        	// list, so a bucket with three texts fills indices 0 to 2.
	        	TextsNode textNode = (TextsNode)parentElement; 
	            SubNode[] result = new SubNode[textNode.getBucket().getTexts().size()];
	            int index = 0;
	            for (Text4Soap text : textNode.getBucket().getTexts()) {
	            	IsonFolderInfo iInfo = new IsonFolderInfo();
	            	iInfo.setClientName(textNode.getIsonFolderInfo().getClientName());
	            	iInfo.setEclipseProjectName(textNode.getEclipseProjectName());
	            	iInfo.setName(text.getIdentifier());
	            	SubNode subNode = new SubNode(iInfo, text, "text",  textNode.getEntityModel());
	                result[index++] = subNode;
	            }	            	            
	            return result;
	        }  
	        else if (parentElement instanceof MediaAssetsNode) {
	        	// Same pattern as texts, with the tag mediasset for each media asset.
	        	MediaAssetsNode maNode = (MediaAssetsNode)parentElement; 	        	
	            SubNode[] result = new SubNode[maNode.getBucket().getMediaAssets().size()];
	            int index = 0;
	            for (MediaAsset4Soap ma : maNode.getBucket().getMediaAssets()) {
	            	IsonFolderInfo iInfo = new IsonFolderInfo();
	            	iInfo.setClientName(maNode.getIsonFolderInfo().getClientName());
	            	iInfo.setEclipseProjectName(maNode.getEclipseProjectName());
	            	iInfo.setName(ma.getIdentifier());
	            	SubNode subNode = new SubNode(iInfo, ma, "mediasset",  maNode.getEntityModel());
	                result[index++] = subNode;
	            }	            	            
	            return result;
	        } 
	        else if (parentElement instanceof PricesNode) {
	        	// Same pattern as texts, with the tag price for each price entry.
	        	PricesNode priceNode = (PricesNode)parentElement; 	        	
	            SubNode[] result = new SubNode[priceNode.getBucket().getPrices().size()];
	            int index = 0;
	            for (Price4Soap price : priceNode.getBucket().getPrices()) {
	            	IsonFolderInfo iInfo = new IsonFolderInfo();
	            	iInfo.setClientName(priceNode.getIsonFolderInfo().getClientName());
	            	iInfo.setEclipseProjectName(priceNode.getEclipseProjectName());
	            	iInfo.setName(price.getIdentifier());
	            	SubNode subNode = new SubNode(iInfo, price, "price",  priceNode.getEntityModel());
	                result[index++] = subNode;
	            }	            	            
	            return result;
	        } 
	        else if (parentElement instanceof KeyValuesNode) {
	        	// Same pattern as texts, with the tag keyvalue for each key value.
	        	KeyValuesNode kvNode = (KeyValuesNode)parentElement; 	        	
	            SubNode[] result = new SubNode[kvNode.getBucket().getKeyValues().size()];
	            int index = 0;
	            for (KeyValue4Soap kv : kvNode.getBucket().getKeyValues()) {
	            	IsonFolderInfo iInfo = new IsonFolderInfo();
	            	iInfo.setClientName(kvNode.getIsonFolderInfo().getClientName());
	            	iInfo.setEclipseProjectName(kvNode.getEclipseProjectName());
	            	iInfo.setName(kv.getIdentifier());
	            	SubNode subNode = new SubNode(iInfo, kv, "keyvalue",  kvNode.getEntityModel());
	                result[index++] = subNode;
	            }	            	            
	            return result;
	        } 
	        else if (parentElement instanceof CordsNode) {
	        	// Same pattern for cords, but each becomes a CordSubNode holding only the cord and
	        	// no entity model, and it can expand further into its buckets.
	        	CordsNode cordsNode = (CordsNode)parentElement;
	        	CordSubNode[] result = new CordSubNode[cordsNode.getBucket().getCords().size()];
	            int index = 0;
	            for (Cord4Soap cord : cordsNode.getBucket().getCords()) {
	            	IsonFolderInfo iInfo = new IsonFolderInfo();
	            	iInfo.setClientName(cordsNode.getIsonFolderInfo().getClientName());
	            	iInfo.setEclipseProjectName(cordsNode.getEclipseProjectName());
	            	iInfo.setName(cord.getIdentifier());
	            	CordSubNode subNode = new CordSubNode(iInfo, cord);
	                result[index++] = subNode;
	            }	            	            
	            return result;
	        }	        
	        else if (parentElement instanceof CordSubNode) {
	        	CordSubNode cordsNode = (CordSubNode)parentElement; 	        	
	        	// A cord's children are its linked buckets in the order content, destination,
	        	// source, skipping any that are null. They are returned as raw Bucket4Soap
	        	// objects, or null when a cord has none.
	        	Cord4Soap parent = cordsNode.getCord();
	        	Bucket4Soap[] result = null;  
	        	List<Bucket4Soap> buckets = new ArrayList<>();
	        	if(parent.getContentBucket() != null) {
	        		buckets.add(parent.getContentBucket());
	        	}
	        	if(parent.getDestinationBucket() != null) {
	        		buckets.add(parent.getDestinationBucket());
	        	}
	        	if(parent.getSourceBucket() != null) {
	        		buckets.add(parent.getSourceBucket());
	        	}
	        	if (buckets != null && !buckets.isEmpty()) {
	        		result = buckets.toArray(new Bucket4Soap[buckets.size()]);
	        	}
	        	return result;
	        }        
		}
		// Reached for a null parent or an element type not handled above, such as a SubNode leaf
		// or a raw Bucket4Soap.
		return null;
	}

	/**
	 * Builds a placeholder bucket whose label is Error: followed by the exception's localized
	 * message, e.g. Error: timeout. The identifier fields are set to empty strings rather than
	 * left unset.
	 */
	private Bucket4Soap getErrorBucket(Exception e) {
		Bucket4Soap result = new Bucket4Soap();
		result.setLabel("Error: " + e.getLocalizedMessage());
		result.setIdentifier("");
		result.setGroupIdentifier("");
		result.setTemplate("");
		result.setEntityBucketId("");
		return result;
	}
	
    /**
     * Sorts in place by name ignoring case with a full double loop that swaps whenever the item at
     * i sorts before the item at j, which leaves the array ascending. For example, with [b, a], at
     * i=1 and j=0 a precedes b, so they swap to [a, b]. It uses quadratic comparisons and returns
     * null for a null or empty array.
     */
    private IsonItem[] sortchildren(IsonItem[] children) {
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                for (int j = 0; j < children.length; j++) {
                    if (children[i].getName().compareToIgnoreCase(children[j].getName()) < 0) {
                        IsonItem cn = children[i];
                        children[i] = children[j];
                        children[j] = cn;
                    }
                }
            }
        } else {
            return null;
        }
        return children;
    }

	/**
	 * No parent links are kept, so the viewer is never told the parent of any element.
	 */
	@Override
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Answers from the node type alone without contacting the server, so a node marked expandable
	 * may turn out empty once getChildren runs.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof RootNode) {
			return Boolean.TRUE;
		}    
		if (element instanceof ClientNode) {
			return Boolean.TRUE;
		}   
		if (element instanceof ModelNode) {
			return Boolean.TRUE;
		}
		if (element instanceof BucketNode) {
			// A bucket node reports true whether or not its value lists are empty; its real
			// children come from the server calls in getChildren.
			BucketNode bucketNode = (BucketNode)element;
			Bucket4Soap bucket = bucketNode.getBucket();
			if (bucket.getSubBuckets().isEmpty() 
					&& bucket.getTexts().isEmpty()
					&& bucket.getMediaAssets().isEmpty()
					&& bucket.getKeyValues().isEmpty()
					&& bucket.getPrices().isEmpty()) {
				return Boolean.TRUE;
			}
			return Boolean.TRUE;
		}  
		if (element instanceof TextsNode) {
			return Boolean.TRUE;
		} 
		if (element instanceof MediaAssetsNode) {
			return Boolean.TRUE;
		}
		if (element instanceof PricesNode) {
			return Boolean.TRUE;
		} 
		if (element instanceof KeyValuesNode) {
			return Boolean.TRUE;
		} 
		if (element instanceof CordsNode) {
			return Boolean.TRUE;
		} 
		// SubNode items are leaves; a CordSubNode stays expandable because it can list up to three
		// linked buckets.
		if(element instanceof SubNode) {
			return Boolean.FALSE;
		}
		if (element instanceof CordSubNode) {
		    return true;
		}
		// Any other element has no children, including raw Bucket4Soap entries shown under cords
		// or as error placeholders.
		return Boolean.FALSE;
	}	  
}
