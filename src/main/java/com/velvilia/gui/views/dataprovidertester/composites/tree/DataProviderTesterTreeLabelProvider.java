/*
 * Supplies the label text and icon for each element of a JFace tree built from clients, entity
 * models, buckets, grouped folders of texts, key-values, prices, media assets and cords, and their
 * single entries. getText tests the element's type in a fixed order and builds a string from the
 * node's name, child counts or the entry's fields plus an optional country/language suffix.
 * getImage returns bundled icons for folder-like nodes, but for sub nodes and bucket nodes it
 * looks the entity up on the server and decodes the entity's named icon into an SWT Image. Decoded
 * images live per instance in customImages and are freed in dispose, while fallback icon paths are
 * cached in the static iconHash, shared by every instance until clearIcoHashMap empties it.
 */
package com.velvilia.gui.views.dataprovidertester.composites.tree;

import com.velvilia.constants.LoggerConstants;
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
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;
import com.velvilia.pubserver.webservices.ison.KeyValue4Soap;
import com.velvilia.pubserver.webservices.ison.MediaAsset4Soap;
import com.velvilia.pubserver.webservices.ison.Price4Soap;
import com.velvilia.pubserver.webservices.ison.Text4Soap;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.ByteArrayInputStream;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProviderTesterTreeLabelProvider extends LabelProvider {
	
	private static final String ICONS_PROJECT = "icons/ison.gif";
	private static final String ICONS_FOLDER_PENDING = "icons/folder_pending.gif";
	private static final String ICONS_MODEL 		= "icons/reltopics_co.gif";
	/**
	 * Public, unlike the other paths, and used as the default icon for raw buckets and for
	 * entities that have no icon of their own.
	 */
	public static final String ICONS_CONFIG			= "icons/pending16/file_pending.gif";
	
	// The logger
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Returns the result of the first type test that matches. An element of none of the listed
	 * types gets the literal "test".
	 */
	public String getText(Object element) {
		
		if (element instanceof RootNode) {
			RootNode root = (RootNode) element;
			return root.getName();
		}
		
		if (element instanceof ClientNode) {
			ClientNode client = (ClientNode) element;
			return client.getName();
		}
		
		if (element instanceof ModelNode) {
			ModelNode modelNode = (ModelNode) element;
			return modelNode.getName();
		}
		if (element instanceof BucketNode) {
			BucketNode bucketNode = (BucketNode) element;
			Bucket4Soap bucket = bucketNode.getBucket();
			String name = bucket.getLabel();
			// An empty label shows as "empty". A bucket labelled "Shoes" with 3 sub buckets reads
			// "Shoes (3)", and one with no sub buckets reads just "Shoes".
			if (name.isEmpty()) {
				name = "empty";
			}
			if (!bucket.getSubBuckets().isEmpty()) {
				name += " (" + bucket.getSubBuckets().size() + ")";
			}
			return name;
		}
		
		if (element instanceof TextsNode) {
			TextsNode node = (TextsNode) element;
			// Each folder node shows its name followed by the size of the matching list in its
			// bucket, so a texts folder over 12 texts reads "<name> (12)".
			return node.getName() + " (" + node.getBucket().getTexts().size() + ")";
		}
		
		if (element instanceof KeyValuesNode) {
			KeyValuesNode node = (KeyValuesNode) element;
			return node.getName() + " (" + node.getBucket().getKeyValues().size() + ")";
		}
		
		if (element instanceof PricesNode) {
			PricesNode node = (PricesNode) element;
			return node.getName() + " (" + node.getBucket().getPrices().size() + ")";
		}
		
		if (element instanceof MediaAssetsNode) {
			MediaAssetsNode node = (MediaAssetsNode) element;
			return node.getName() + " (" + node.getBucket().getMediaAssets().size() + ")";
		}
		
		if (element instanceof CordsNode) {
			CordsNode node = (CordsNode) element;
			return node.getName() + " (" + node.getBucket().getCords().size() + ")";
		}
		
		
		// The node's type string picks which payload class is expected. If the type is not one of
		// the four handled here, or the payload is null or of another class, the method falls
		// through to the plain node name.
		if (element instanceof SubNode) {
			SubNode node = (SubNode) element;
			String label = node.getName();
			if (node.getType().equals("text")) {
				Object o = node.getObject();
				if (o != null && o instanceof Text4Soap) {
					Text4Soap t = (Text4Soap) o;
					
					EntityModel em = node.getEntityModel();
					String entityName = "";
					// If the entity model has no entity with this id, entityName stays empty and
					// the label keeps both separating spaces around it.
					if (em.getEntity(t.getEntityTextId()) != null) {
						entityName = em.getEntity(t.getEntityTextId()).getLabel();
					}
					boolean hasCountryOrLanguage = (t.getCountry() != null 	&& !t.getCountry().equals(""))
							|| (t.getLanguage() != null && !t.getLanguage().equals(""));
					// Null and empty country or language count alike. Text "Hello" for entity
					// "Shirt" with country "DE" and language "de" gives "Hello Shirt  (DE_de)".
					// Country only gives "(DE)", language only "(de)", and neither gives "Hello
					// Shirt " with no parentheses.
					label = t.getText() + " " + entityName + " " + (hasCountryOrLanguage ? " (" 
							+ ((t.getCountry() != null 	&& !t.getCountry().isEmpty()) ? t.getCountry() 
									+  (((t.getLanguage() != null && !t.getLanguage().isEmpty()) ?  "_" + t.getLanguage() + ")" 
									: ")"))
									: (t.getLanguage() != null && !t.getLanguage().equals("") 
											?  t.getLanguage() + ")" : ")" )) 
									: "");
					
				
					return label;
				}
					
			} else if (node.getType().equals("mediasset")) {
				Object o = node.getObject();
				if (o != null && o instanceof MediaAsset4Soap) {
					MediaAsset4Soap ma = (MediaAsset4Soap) o;
					
					EntityModel em = node.getEntityModel();
					String entityName = "";
					if (em.getEntity(ma.getEntityMediaAssetId()) != null) {
						entityName = em.getEntity(ma.getEntityMediaAssetId()).getLabel();
					}
					boolean hasCountryOrLanguage = (ma.getCountry() != null 	&& !ma.getCountry().equals(""))
							|| (ma.getLanguage() != null && !ma.getLanguage().equals(""));
					// Built like the text label, but from the media asset's label, and with the
					// same country/language suffix.
					label = ma.getLabel() + " " + entityName + " " + (hasCountryOrLanguage ? " (" 
							+ ((ma.getCountry() != null 	&& !ma.getCountry().isEmpty()) ? ma.getCountry() 
									+  (((ma.getLanguage() != null && !ma.getLanguage().isEmpty()) ?  "_" + ma.getLanguage() + ")" 
									: ")"))
									: (ma.getLanguage() != null && !ma.getLanguage().equals("") 
											?  ma.getLanguage() + ")" : ")" )) 
									: "");
					
					return label;
				}
					
			} else if (node.getType().equals("price")) {
				Object o = node.getObject();
				if (o != null && o instanceof Price4Soap) {
					Price4Soap price = (Price4Soap) o;
					
					EntityModel em = node.getEntityModel();
					String entityName = "";
					if (em.getEntity(price.getEntityPriceId()) != null) {
						entityName = em.getEntity(price.getEntityPriceId()).getLabel();
					}
					boolean hasCountryOrLanguage = (price.getCountry() != null 	&& !price.getCountry().equals(""))
							|| (price.getLanguage() != null && !price.getLanguage().equals(""));
					// A non-empty currency is bracketed and padded, otherwise a single space
					// separates value and entity name. Label "Base", value 9.5, currency "EUR" and
					// entity "Price" with no country or language give "Base 9.5 [EUR] Price ".
					String unit = price.getCurrency() != null ? !price.getCurrency().equals("") ? " [" + price.getCurrency() + "] " : " " : " ";
					label = price.getLabel()  + " " + price.getValue() + unit + entityName + " " + (hasCountryOrLanguage ? " (" 
							+ ((price.getCountry() != null 	&& !price.getCountry().isEmpty()) ? price.getCountry() 
									+  (((price.getLanguage() != null && !price.getLanguage().isEmpty()) ?  "_" + price.getLanguage() + ")" 
									: ")"))
									: (price.getLanguage() != null && !price.getLanguage().equals("") 
											?  price.getLanguage() + ")" : ")" )) 
									: "") ;
					
					return label;
				}
					
			} else if (node.getType().equals("keyvalue")) {
				Object o = node.getObject();
				if (o != null && o instanceof KeyValue4Soap) {
					KeyValue4Soap kv = (KeyValue4Soap) o;
					
					EntityModel em = node.getEntityModel();
					String entityName = "";
					if (em.getEntity(kv.getEntityKeyValueId()) != null) {
						entityName = em.getEntity(kv.getEntityKeyValueId()).getLabel();
					}
					boolean hasCountryOrLanguage = (kv.getCountry() != null 	&& !kv.getCountry().equals(""))
							|| (kv.getLanguage() != null && !kv.getLanguage().equals(""));
					// The referenced key-value's value goes inside the brackets, which stay empty
					// when there is no reference. Key "Color", value "red", no reference and
					// entity "Attr" give "Color red [] Attr ".
					label = kv.getKeyLabel() + " " + kv.getValue() + " [" 
					+ (kv.getRefKeyValue() != null ? kv.getRefKeyValue().getValue() : "")
					+ "] " + entityName + " " + (hasCountryOrLanguage ? " (" 
							+ ((kv.getCountry() != null 	&& !kv.getCountry().isEmpty()) ? kv.getCountry() 
									+  (((kv.getLanguage() != null && !kv.getLanguage().isEmpty()) ?  "_" + kv.getLanguage() + ")" 
									: ")"))
									: (kv.getLanguage() != null && !kv.getLanguage().equals("") 
											?  kv.getLanguage() + ")" : ")" )) 
									: "") ;
					
					return label;
				}
					
			}
			
			return node.getName();
		}
		
		// Cord entries always show both parts. A null language or country is printed by string
		// concatenation as "null", e.g. "Main (null_DE)".
		if (element instanceof CordSubNode) {
			CordSubNode node = (CordSubNode) element;
			
			Cord4Soap cord =  node.getCord();
			return cord.getLabel() + " (" + cord.getLanguage() + "_" + cord.getCountry() +")"; 
		}
		
		// Raw bucket objects in the tree are labelled like cords: label plus "(language_country)".
		if (element instanceof Bucket4Soap) {
			Bucket4Soap node = (Bucket4Soap) element;
			return node.getLabel() + " (" + node.getLanguage() + "_" + node.getCountry() + ")"; 
		}
		
		return "test";
	}
	
	
	/**
	 * get the Image for Elements
	 * 
	 * Entity icons are loaded from the server; if none can be loaded a fallback icon is used
	 * and its path is cached.
	 */
	public Image getImage(Object element) {
		
		// Folder-like nodes get fixed bundled icons through Images.loadImage. These images are
		// never put in customImages, so dispose does not free them.
		if (element instanceof RootNode) return Images.loadImage(ICONS_PROJECT); 
		
		if (element instanceof ClientNode) return Images.loadImage(ICONS_FOLDER_PENDING);
		
		if (element instanceof ModelNode) return Images.loadImage(ICONS_MODEL);
		if (element instanceof TextsNode) return Images.loadImage(ICONS_FOLDER_PENDING);
		if (element instanceof KeyValuesNode) return Images.loadImage(ICONS_FOLDER_PENDING);
		if (element instanceof PricesNode) return Images.loadImage(ICONS_FOLDER_PENDING);
		if (element instanceof MediaAssetsNode) return Images.loadImage(ICONS_FOLDER_PENDING);
		if (element instanceof CordsNode) return Images.loadImage(ICONS_FOLDER_PENDING);
		
		if (element instanceof SubNode) {
			//try to load icon here
			SubNode subNode = (SubNode) element;
			// getIsonFolderInfo and getEntityModel must be non-null here, since the key is built
			// from them before any check.
			Object o = subNode.getObject();
			String entityID = ""; 
			String eclipseProjectname = subNode.getIsonFolderInfo().getEclipseProjectName();
			String clientName = subNode.getIsonFolderInfo().getClientName();
			String entitymodelID = subNode.getEntityModel().getIdentifier();
			
			// Only these four payload types set the entity id. A null payload or any other type
			// leaves it empty, which leads to the error icon below.
			if (o != null) {
				if (o instanceof Text4Soap) {
					Text4Soap t = (Text4Soap) o;
					entityID = t.getEntityTextId();
				} else if (o instanceof MediaAsset4Soap) {
					MediaAsset4Soap ma = (MediaAsset4Soap) o;
					entityID = ma.getEntityMediaAssetId();
				} else 	if (o instanceof KeyValue4Soap) {
					KeyValue4Soap kv = (KeyValue4Soap) o;
					entityID = kv.getEntityKeyValueId();
				} else if (o instanceof Price4Soap) {
					Price4Soap price = (Price4Soap) o;
					entityID = price.getEntityPriceId();
				} 
			}
			//creating key for ico hasMap
			String key = eclipseProjectname + "|" + clientName + "|" + entitymodelID + "|" + entityID;

			// An entry without an entity id is cached under the error path and returns before any
			// server call or customImages lookup.
			if (entityID.isEmpty())  {
				iconHash.put(key, "icons/error.gif");
				return Images.loadImage("icons/error.gif");
				
			}
						
			// A server image made earlier for this key wins over everything else, because such
			// keys never get an iconHash entry.
			if (customImages.containsKey(key)) return customImages.get(key);

			//check if icon is already loaded
			if (!iconHash.containsKey(key)) {
			
				// Reached only on the first request for a key, or after clearIcoHashMap. Every
				// branch below ends by returning either a server image or a cached fallback path.
				Image result = null;
				
				Entity newEntity = null; 

				if (!entityID.isEmpty()) {
					
					try {
						// Any failure is logged and shown in a dialog, leaving newEntity null.
						// Because the fallback path is then cached, the same key is not looked up
						// again, and the dialog does not reappear for it, until the cache is
						// cleared.
						newEntity = CometServer4ApiUtils
								.getAPI(eclipseProjectname, true)
								.getClient()
								.getEntity(
										clientName,
										entityID,
										entitymodelID);

					} catch (IsonFileNotExist ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
						IsonDialogs.showException(ex);
						
					} catch (IsonClientNotConnectedException ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
						IsonDialogs.showException(ex);

					} catch (Exception ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
						IsonDialogs.showException(ex);
						
					}

					if (newEntity != null) {
						String iconName = newEntity.getIconName();
						if (iconName != null && !iconName.isEmpty()) {

							try {
								// The icon is read from the server as a config file whose path
								// ends in the entity's icon name.
								String file = CometServer4ApiUtils.getAPI(eclipseProjectname, true).getClient()
										.getConfigFile("/pubserver/pluginconfig/globals/entity_icons/" + iconName);

								try {

									// The file is parsed as XML into ConfigData, and its binary
									// content holds the raw image bytes.
									ConfigData b64s = PluginConfig
											.fromXML(file, ConfigData.class)
											.getCustomConfig(ConfigData.class);

									byte[] data = b64s.getBinaryContent();

									// The provider lambda ignores the zoom level and decodes the
									// same bytes every time, so one resolution is used at every
									// zoom.
									ImageDescriptor descriptor = ImageDescriptor
											.createFromImageDataProvider(zoom -> (new ImageData(
													new ByteArrayInputStream(data))));

									// createImage makes a new SWT Image on each call. Storing it
									// in customImages lets later calls reuse it and lets dispose
									// free it exactly once.
									result = descriptor.createImage();

									if (result != null) {
										// The server icon is kept in customImages, not in
										// iconHash, and disposed with this provider. iconHash
										// caches only fallback paths.
										customImages.put(key, result);
										return result;
									}

								} catch (Exception ex) {
									// A decoding failure is shown and logged, and result stays
									// null so the code falls through to the fallback icons.
									IsonDialogs.showException(ex);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
								}

							} catch (IsonFileNotExist ex) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
								IsonDialogs.showException(ex);
								
							} catch (IsonClientNotConnectedException ex) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
								IsonDialogs.showException(ex);

							} catch (Exception ex) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
								IsonDialogs.showException(ex);
								
							}
						}
					}
		
					// Fallback choice. An entity bucket with at least one sub entity gets the
					// folder icon, and every other case, including a failed lookup, gets the
					// config icon. Each choice is cached in iconHash.
					if (result == null) {
						if (newEntity != null && newEntity instanceof EntityBucket) {
							EntityBucket entityBucket = (EntityBucket) newEntity;
		
							if (entityBucket.getSubEntities() != null
									&& !entityBucket.getSubEntities().isEmpty()) {
								iconHash.put(key, "icons/icon_folder.gif");
								return Images.loadImage("icons/icon_folder.gif");
							}
							iconHash.put(key, ICONS_CONFIG);
							
							return Images.loadImage(ICONS_CONFIG);
						}
						iconHash.put(key, ICONS_CONFIG);
						
						return Images.loadImage(ICONS_CONFIG);
					} 

					return Images.loadImage(ICONS_CONFIG);
				}
			} else {
				// A cached fallback path is loaded again instead of asking the server.
				return Images.loadImage(iconHash.get(key));
			}
			
			iconHash.put(key, "icons/error.gif");
			return Images.loadImage("icons/error.gif");
		}
		
		// Cord entries and raw bucket objects never have server icons.
		if (element instanceof CordSubNode) return Images.loadImage(ICONS_FOLDER_PENDING);
		
		if (element instanceof Bucket4Soap)  {
			return Images.loadImage(ICONS_CONFIG);
		}			
		
		// Follows the same lookup, server-icon and fallback order as sub nodes, but takes the
		// entity id from the bucket and the model from the node's own model.
		if (element instanceof BucketNode) {

			//try to load icon here
			BucketNode bucketNode = (BucketNode) element;
			Bucket4Soap bucket = bucketNode.getBucket();
			String entityID = bucket.getEntityBucketId(); 
			
			String eclipseProjectname = bucketNode.getIsonFolderInfo().getEclipseProjectName();
			String clientName = bucketNode.getIsonFolderInfo().getClientName();
			String entitymodelID = bucketNode.getModel().getIdentifier();
			// The key is built before the id is checked, so a null id appears as "null" in the key
			// while an empty id leaves the last segment blank. Both still reach the error icon.
			String key = eclipseProjectname + "|" + clientName + "|" + entitymodelID + "|" + entityID;
			
			if (customImages.containsKey(key)) return customImages.get(key);

			//check if icon is already loaded
			if (!iconHash.containsKey(key)) {
			
				Image result = null;
				
				Entity newEntity = null; 

				
				if (bucket.getEntityBucketId() != null && !bucket.getEntityBucketId().equals("")) {
					
					try {
						newEntity = CometServer4ApiUtils
								.getAPI(bucketNode.getIsonFolderInfo().getEclipseProjectName(), true)
								.getClient()
								.getEntity(
										bucketNode.getIsonFolderInfo().getClientName(),
										bucket.getEntityBucketId(),
										bucketNode.getModel().getIdentifier());

					} catch (IsonFileNotExist ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
						IsonDialogs.showException(ex);
						
					} catch (IsonClientNotConnectedException ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
						IsonDialogs.showException(ex);

					} catch (Exception ex) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
						IsonDialogs.showException(ex);
						
					}

					if (newEntity != null) {
						String iconName = newEntity.getIconName();
						if (iconName != null && !iconName.isEmpty()) {

							try {
								// The config file is fetched through the API opened for the bucket
								// node's own project name.
								String file = CometServer4ApiUtils.getAPI(bucketNode.getEclipseProjectName(), true).getClient()
										.getConfigFile("/pubserver/pluginconfig/globals/entity_icons/" + iconName);

								try {

									ConfigData b64s = PluginConfig
											.fromXML(file, ConfigData.class)
											.getCustomConfig(ConfigData.class);

									byte[] data = b64s.getBinaryContent();

									ImageDescriptor descriptor = ImageDescriptor
											.createFromImageDataProvider(zoom -> (new ImageData(
													new ByteArrayInputStream(data))));

									result = descriptor.createImage();

									if (result != null) {
										// As for sub nodes, a loaded server icon is kept in
										// customImages; iconHash caches only the fallback paths.
										customImages.put(key, result);
										return result;
									}

								} catch (Exception ex) {
									IsonDialogs.showException(ex);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
								}

							} catch (IsonFileNotExist ex) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
								IsonDialogs.showException(ex);
								
							} catch (IsonClientNotConnectedException ex) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
								IsonDialogs.showException(ex);

							} catch (Exception ex) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
								IsonDialogs.showException(ex);
								
							}
						}
					}
		
					// Same fallback rule as for sub nodes: folder icon for an entity bucket with
					// sub entities, config icon otherwise, and the path is cached.
					if (result == null) {
						if (newEntity != null && newEntity instanceof EntityBucket) {
							EntityBucket entityBucket = (EntityBucket) newEntity;
		
							if (entityBucket.getSubEntities() != null
									&& !entityBucket.getSubEntities().isEmpty()) {
								iconHash.put(key, "icons/icon_folder.gif");
								return Images.loadImage("icons/icon_folder.gif");
							}
							iconHash.put(key, ICONS_CONFIG);
							
							return Images.loadImage(ICONS_CONFIG);
						}
						iconHash.put(key, ICONS_CONFIG);
						
						return Images.loadImage(ICONS_CONFIG);
					}
					return Images.loadImage(ICONS_CONFIG);
				}

				// A bucket without an entity id gets the error icon, cached so later calls skip
				// straight to the stored path.
				iconHash.put(key, "icons/error.gif");
				return Images.loadImage("icons/error.gif");
			} else {
				return Images.loadImage(iconHash.get(key));
			}
		}
		
		// Any element type not handled above gets the project icon.
		return Images.loadImage(ICONS_PROJECT);

	}
	
	// cached icon paths, keyed by project, client, entity model and entity
	private static final HashMap<String, String> iconHash = new HashMap<>();
	
	/**
	 * Static, so it clears cached fallback paths for every provider. The next getImage call for
	 * each key asks the server again. customImages is not touched, so keys that already have a
	 * server image keep returning it.
	 */
	public static final void clearIcoHashMap() {
		iconHash.clear();
	}

	// server icons created by this provider, keyed like iconHash
	private final HashMap<String, Image> customImages = new HashMap<>();

	/**
	 * Frees each server image this instance created, then clears the map so a second dispose does
	 * not dispose them twice. Bundled icons from Images.loadImage are left alone.
	 */
	@Override
	public void dispose() {
		for (Image image : customImages.values()) {
			image.dispose();
		}
		customImages.clear();
		super.dispose();
	}
}
