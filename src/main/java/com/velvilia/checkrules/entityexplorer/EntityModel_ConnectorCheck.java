/*
 * Validates entity models for the check-rule framework. check takes the entity models out of the
 * input data and runs six private passes on each model in turn, all appending SingleCheckResult
 * errors and warnings to one shared list. The passes cover: the model's label, identifier,
 * connector and entity names; each entity's label, identifier, connector, example data, context
 * definition and icon; bucket reachability from a root; content-to-bucket links; cord endpoints;
 * and the server's root buckets. Connector, icon and root-bucket checks query the publishing
 * server through CometServer4ApiUtils for the given project name. Every pass returns false only
 * after recording a result while stopOn1stError is set, and check then returns at once.
 */
package com.velvilia.checkrules.entityexplorer;

import com.velvilia.checkrules.CheckRulesManager;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils.CheckRuleStatus;
import com.velvilia.checkrules.utils.Utils.CheckRulesParamTypes;
import com.velvilia.checkrules.utils.Utils.ResultObjectType;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.ContextDefinition;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityText;
import com.velvilia.pubserver.util.LocaleUtils;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.utils.others.IdentifierChecker;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs default checks on an entity model and its connector.
 * 
 */
public class EntityModel_ConnectorCheck implements CheckRule {

	/**
	 * Available types for example data checks.
	 */
	private enum EntityClass {
		/**
		 * Constant names must equal the simple class names of the entity types, because
		 * checkEntities maps an entity to a constant with valueOf on getClass().getSimpleName().
		 * EntityKeyValue and EntityMediaAsset are listed so that their lookup succeeds, but they
		 * get no example-data test.
		 */
		EntityBucket,
		EntityCord,
		EntityKeyValue,
		EntityPrice,
		EntityText,
		EntityMediaAsset,
	}


	/**
	 * The logger's class is resolved through MethodHandles.lookup(), so this statement needs no
	 * class literal.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/** The param types. */
	private final static HashMap<CheckRulesParamTypes, Boolean> paramTypes = new HashMap<CheckRulesParamTypes, Boolean>();

	/** The context definitions. */
	private final static String[] contextDefinitions = {
			"not_defined",
			"dynamic_from_connector",
			"static" };

	/** The countries. */
	private final static String[] countries = LocaleUtils.getCountryCodes();

	/** The languages. */
	private final static String[] languages = LocaleUtils.getLanguageCodes();

	static {
		// Registers entity models as the input type this rule needs. getNeededDataTypes hands out
		// this same static map, so a change made through it is seen by every instance of the rule.
		paramTypes.put(CheckRulesParamTypes.ENTITYMODELS, Boolean.TRUE);
	}

	@Override
	public String getName() {
		return "Connector Check";
	}

	@Override
	public String getRuleGroup() {
		// Results of this rule are grouped under the entity-model result type string.
		return ResultObjectType.ENTITYMODEL.getType();
	}

	@Override
	public String getDescription() {
		return "Check if the model has the default connector. If yes check if the connector and his instance exists.";
	}

	/**
	 * Performs various checks on the given entity model data stored in a
	 * {@link CheckRulesInputData} object. Possible errors include:
	 * <ul>
	 * <li>uninitialized entity model or entity label</li>
	 * <li>invalid identifier</li>
	 * <li>entities with duplicated name</li>
	 * <li>entity model without a connector or linked to a connector that is
	 * not installed on the publishing server</li>
	 * <li>entity model without bucket root</li>
	 * <li>basis backend errors when trying to load tree from buckets</li>
	 * <li>enity without a connector</li>
	 * <li>empty example data for entities in an entity model</li>
	 * <li>entities without valid context entries</li>
	 * <li>enity icon does not exist on publishing server</li>
	 * <li>entity buckets without root</li>
	 * <li>contents linked to more than one bucket or to none</li>
	 * <li>cords with missing source or destination bucket</li>
	 * </ul>
	 */
	@Override
	public List<SingleCheckResult> check(CheckRulesInputData data,
			boolean stopOn1stError, String eclipseProjectName) {
		// Results from all models and all passes accumulate in this one list. When an exception
		// ends the run, the entries already added are still returned.
		List<SingleCheckResult> result = new ArrayList<SingleCheckResult>();

		try {

			// Null data, or data without entity models, yields an empty list rather than an error.
			if (data != null && data.containsKey(CheckRulesParamTypes.ENTITYMODELS) == true) {
				List<EntityModel> entityModels = CheckRulesManager.getEntityModelsFromData(data);
				if (entityModels != null) {
					for (EntityModel entityModel : entityModels) {
						// The passes run in this fixed order for each model. The stopOn1stError
						// test is always true whenever a pass returns false, because passes return
						// false only when that flag is set.
						if(checkEntityModel(entityModel, eclipseProjectName, stopOn1stError, result)==false && stopOn1stError==true) return result;
						if(checkEntities(entityModel, eclipseProjectName, stopOn1stError, result)==false && stopOn1stError==true) return result;
						if(checkEntityBuckets(entityModel, eclipseProjectName, stopOn1stError, result)==false && stopOn1stError==true) return result;
						if(checkEntityContents(entityModel, eclipseProjectName, stopOn1stError, result)==false && stopOn1stError==true) return result;
						if(checkEntityCords(entityModel, eclipseProjectName, stopOn1stError, result)==false && stopOn1stError==true) return result;
						if(checkBucketTree(entityModel, eclipseProjectName, stopOn1stError, result)==false && stopOn1stError==true) return result;
					}
				}

			}

		} catch (Exception e) {
			// Any exception ends processing of the current and all remaining models, including the
			// checked server exceptions thrown by checkEntities and a failing enum lookup. It is
			// only logged, so the caller gets a partial list with no result describing the
			// failure.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return result;
	}

	/**
	 * Check entity model label, identifier, connector and entity names.
	 *
	 * @param entityModel the entity model
	 * @param eclipseProjectName the eclipse project name
	 * @param stopOn1stError the stop on 1st error
	 * @param result the result
	 * @return true, if successful
	 */
	private boolean checkEntityModel(EntityModel entityModel, String eclipseProjectName, boolean stopOn1stError, List<SingleCheckResult> result){
		// A null or empty label is an ERROR. Without stopOn1stError the method goes on to the
		// remaining model checks, so one model can collect several results.
		if (entityModel.getLabel() == null || 
				(entityModel.getLabel() != null && entityModel.getLabel().isEmpty())) {

			SingleCheckResult res = new SingleCheckResult();
			res.setDescription("EntityModel identifier=\"" + entityModel.getIdentifier() + "\" has empty label");
			res.setRule(this);
			res.setObjectType(ResultObjectType.ENTITYMODEL);
			res.setObject(entityModel);
			res.setEclipseprojectName(eclipseProjectName);
			res.setStatus(CheckRuleStatus.ERROR);
			result.add(res);
			if(stopOn1stError) return false;
		}
		
		try {
			// Any exception from the identifier check becomes a single invalid-identifier ERROR.
			// This covers both the empty-identifier case and anything thrown by IdentifierChecker.
			checkEntityModelIdentifier(entityModel);
		} catch (Exception e) {
			SingleCheckResult res = new SingleCheckResult();
			res.setDescription("EntityModel identifier=\"" + entityModel.getIdentifier() + "\" is invalid");
			res.setRule(this);
			res.setObjectType(ResultObjectType.ENTITYMODEL);
			res.setObject(entityModel);
			res.setEclipseprojectName(eclipseProjectName);
			res.setStatus(CheckRuleStatus.ERROR);
			result.add(res);
			if(stopOn1stError) return false;
		}
		
		

		// A missing or empty connector list is only a WARNING, and the server lookup in the else
		// branch is skipped.
		if (entityModel.getConnectorOfEntityModels() == null || 
				(entityModel.getConnectorOfEntityModels() != null && entityModel.getConnectorOfEntityModels().isEmpty())) {

			SingleCheckResult res = new SingleCheckResult();
			res.setDescription("EntityModel identifier=\"" + entityModel.getIdentifier() + "\" has no selected connector ");
			res.setRule(this);
			res.setObjectType(ResultObjectType.ENTITYMODEL);
			res.setObject(entityModel);
			res.setEclipseprojectName(eclipseProjectName);
			res.setStatus(CheckRuleStatus.WARNING);
			result.add(res);
			if(stopOn1stError) return false;
		} else {
			try {
				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

				// Builds two flat lists from the server's connector plugins: every plugin key, and
				// the instance names of all plugins pooled together. An instance is therefore
				// matched without regard to which connector owns it.
				List<ConnectorKeyValueData> connectors = cometServer4Api.getClient().getConnectorPlugins();
				ArrayList<String> itemsInstance = new ArrayList<String>();
				ArrayList<String> itemsConnector = new ArrayList<String>();
				for (ConnectorKeyValueData connector : connectors) {
					for (String i : connector.getValue().getInstance()) {
						itemsInstance.add(i);
					}
					itemsConnector.add(connector.getKey());
				}
				// the connector identifier has the form "connector:instance"
				String con = entityModel.getConnectorOfEntityModels().get(0).getConnectorIdentifier().split(":")[0];
				// Only the first connector of the model is examined. For example, "shop:live"
				// gives con "shop" and the array {"shop", "live"}. Plain "shop" gives a
				// one-element array, so the instance test is skipped. Parts after a second colon
				// are ignored.
				String[] connectorAndInstance = entityModel.getConnectorOfEntityModels().get(0).getConnectorIdentifier().split(":");

				// An uninstalled connector is reported instead of a missing instance, never
				// together with it.
				if (itemsConnector.contains(con) == false) {
					SingleCheckResult res = new SingleCheckResult();
					res.setDescription(
							"EntityModel identifier=\"" + entityModel.getIdentifier()
							+ "\" is linked to non-existing connector. " + "The connector: " + con
							+ " is not installed on the publisihing server. Please install the connector plugin on the publishing server.");
					res.setRule(this);
					res.setObjectType(ResultObjectType.ENTITYMODEL);
					res.setObject(entityModel);
					res.setEclipseprojectName(eclipseProjectName);
					res.setStatus(CheckRuleStatus.ERROR);
					result.add(res);
					if(stopOn1stError) return false;
				} else if (connectorAndInstance.length > 1 && itemsInstance.contains(connectorAndInstance[1]) == false) {
					SingleCheckResult res = new SingleCheckResult();
					res.setDescription(
							"EntityModel identifier=\"" + entityModel.getIdentifier()
							+ "\" is linked to non-existing connector instance. " + "The instance: " + connectorAndInstance[1]
							+ " of the connector: " + con + " does not exist on the publishing server.");
					res.setRule(this);
					res.setObjectType(ResultObjectType.ENTITYMODEL);
					res.setObject(entityModel);
					res.setEclipseprojectName(eclipseProjectName);
					res.setStatus(CheckRuleStatus.ERROR);
					result.add(res);
					if(stopOn1stError) return false;
				}

			} catch (Exception e) {
				// Failures while creating the API or reading the plugin list are only logged and
				// no result is added. An unreachable server therefore lets the connector test pass
				// without a message.
				logger.error("caught an error: ", e);
			}
		}
		// The helper also returns true when any entity has a null or empty label. Such an entity
		// is reported here and again by checkEntities.
		if(hasEntityModelEnitiesWithDuplicatedName(entityModel)==true){
			SingleCheckResult res = new SingleCheckResult();
			res.setDescription("EntityModel =\"" + entityModel.getIdentifier()
					+ "\" has enities with duplicated name");
			res.setRule(this);
			res.setObjectType(ResultObjectType.ENTITYMODEL);
			res.setObject(entityModel);
			res.setEclipseprojectName(eclipseProjectName);
			res.setStatus(CheckRuleStatus.ERROR);
			result.add(res);
			if(stopOn1stError) return false;
		}
		
		
		return true;
	}
	
	
	/**
	 * Check entities.
	 *
	 * @param entityModel the entity model
	 * @param eclipseProjectName the eclipse project name
	 * @param stopOn1stError the stop on 1st error
	 * @param result the result
	 * @return true, if successful
	 * @throws CreateCometServer4ApiException the creates the comet server 4 api exception
	 * @throws DocumentManagerException the document manager exception
	 * @throws IsonClientNotConnectedException the ison client not connected exception
	 * @throws WebServiceFaultException the web service fault exception
	 * @throws ProjectPropertyFileException the project property file exception
	 */
	private boolean checkEntities(EntityModel entityModel, String eclipseProjectName, boolean stopOn1stError, List<SingleCheckResult> result) throws CreateCometServer4ApiException, DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException, ProjectPropertyFileException{
		
		// Each entity goes through six tests in order: label, identifier, connector, example data,
		// context definition and icon. Every failing test adds its own result, so one entity can
		// produce up to six.
		for (Entity entity : entityModel.getEntities().values()) {
			
			
			if(isEntityLableValid(entity)==false){
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("Entity identifier=\"" + entity.getIdentifier() + "\" label is invalid ");
				res.setRule(this);
				res.setObjectType(ResultObjectType.ENTITY);
				res.setObject(entity);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(CheckRuleStatus.ERROR);
				result.add(res);
				if(stopOn1stError) return false;
			}
			
			try {
				checkEntityIdentifier(entity);
			} catch (Exception e) {
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("Entity identifier=\"" + entity.getIdentifier() + "\" is invalid ");
				res.setRule(this);
				res.setObjectType(ResultObjectType.ENTITY);
				res.setObject(entity);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(CheckRuleStatus.ERROR);
				result.add(res);
				if(stopOn1stError) return false;
			}
			
			
			// An entity without a connector is an ERROR, while a model without one is only a
			// WARNING in checkEntityModel.
			if (entity.getConConnector() == null || 
					(entity.getConConnector() != null && entity.getConConnector().isEmpty())) {
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("Entity identifier=\"" + entity.getIdentifier() + "\" has no Connector ");
				res.setRule(this);
				res.setObjectType(ResultObjectType.ENTITY);
				res.setObject(entity);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(CheckRuleStatus.ERROR);
				result.add(res);
				if(stopOn1stError) return false;
			}
				
			
			
			// valueOf throws IllegalArgumentException for a class whose simple name is not an
			// EntityClass constant. That exception leaves this method and reaches the catch in
			// check, which ends the run for all remaining models.
			EntityClass entityClass = EntityClass
					.valueOf(entity.getClass().getSimpleName());
			// Starts as true so that EntityKeyValue, EntityMediaAsset and any other type reaching
			// the default case pass this test.
			boolean exampleDataValid = true;

			switch (entityClass) {
			case EntityBucket:
				exampleDataValid = hasEntityExampleData((EntityBucket) entity);
				break;
			case EntityCord:
				exampleDataValid = hasEntityExampleData((EntityCord) entity);
				break;
			case EntityPrice:
				exampleDataValid = hasEntityExampleData((EntityPrice) entity);
				break;
			case EntityText:
				exampleDataValid = hasEntityExampleData((EntityText) entity);
				break;
			default:
			}
			if (exampleDataValid == false) {
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("Entity identifier=\"" + entity.getIdentifier() + "\" example data is empty ");
				res.setRule(this);
				res.setObjectType(ResultObjectType.ENTITY);
				res.setObject(entity);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(CheckRuleStatus.WARNING);
				result.add(res);
				if(stopOn1stError) return false;
			}
			
			boolean contextDefinitionsValid = true;
			// Only the first context definition is examined. An empty list or a null first element
			// counts as invalid.
			if(entity.getContextDefinitions().isEmpty() == false && entity.getContextDefinitions().get(0)!=null){
				ContextDefinition contextDefinition = entity.getContextDefinitions().get(0);
				
				// The loop visits i = 0 to 3: well, assortment, country and language. The first
				// failing field sets the flag false and breaks, so each entity gets at most one
				// context result.
				for(int i=0; i!=4; i++){
					String definition = null;
					String staticValue = null;
					switch(i){
						case 0: definition = contextDefinition.getWell(); staticValue = contextDefinition.getStaticWell(); break;
						case 1: definition = contextDefinition.getAssortment(); staticValue = contextDefinition.getStaticAssortment(); break;
						case 2: definition = contextDefinition.getCountry(); staticValue = contextDefinition.getStaticCountry(); break;
						case 3: definition = contextDefinition.getLanguage(); staticValue = contextDefinition.getStaticLanguage(); break;
						case 4: definition = contextDefinition.getPublication(); staticValue = contextDefinition.getStaticPublication(); break;
						case 5: definition = contextDefinition.getTargetGroup(); staticValue = contextDefinition.getStaticLanguage(); break;
						case 6: definition = contextDefinition.getMarket(); staticValue = contextDefinition.getStaticMarket(); break;
					}
					
					// A null mode is invalid. A mode must equal one of the three strings in
					// contextDefinitions.
					if(definition == null){
						contextDefinitionsValid = false;
						break;
					}
					
					boolean found = false;
					for(String def : contextDefinitions){
						if(definition.equals(def)){
							found = true;
							break;
						}
					}
					
					if(!found){
						contextDefinitionsValid = false;
						break;
					}else if(found && definition.equals(contextDefinitions[2])){
						// A null or empty static value fails for every field. For well and
						// assortment, any non-empty value is accepted.
						if(staticValue==null || staticValue.length()==0){
							contextDefinitionsValid = false;
							break;
						}else{
							// A static country must appear in the country codes loaded from
							// LocaleUtils at class initialisation. Example: "static" with a value
							// missing from that array sets the flag false.
							if(i==2){
								found = false;
								for(String val : countries){
									if(staticValue.equals(val)){
										found = true;
										break;
									}
								}
								
								if(!found){
									contextDefinitionsValid = false;
									break;
								}
								
							}else if(i==3){
								found = false;
								for(String val : languages){
									if(staticValue.equals(val)){
										found = true;
										break;
									}
								}
								
								if(!found){
									contextDefinitionsValid = false;
									break;
								}
							}
						}
						
					}
				}
				
				
				
			}else{
				contextDefinitionsValid = false;
			}
			
			if(!contextDefinitionsValid){
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("Entity identifier=\"" + entity.getIdentifier() + "\" has no valid context entries ");
				res.setRule(this);
				res.setObjectType(ResultObjectType.ENTITY);
				res.setObject(entity);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(CheckRuleStatus.ERROR);
				result.add(res);
				if(stopOn1stError) return false;
			}
			
			// The API is fetched again for each entity. A failure here throws out of the method
			// into the catch in check.
			CometServer4Api cometServer4Api = CometServer4ApiUtils
					.getAPI(eclipseProjectName, true);
			// The icon is looked up by name under the server's global entity-icon path. A missing
			// icon is only a WARNING.
			if(!cometServer4Api.getClient().exist("/pubserver/pluginconfig/globals/entity_icons/"+entity.getIconName())){
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("Entity identifier=\"" + entity.getIdentifier() + "\" Icon does not exist ");
				res.setRule(this);
				res.setObjectType(ResultObjectType.ENTITY);
				res.setObject(entity);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(CheckRuleStatus.WARNING);
				result.add(res);
				if(stopOn1stError) return false;
			}
			
		}
		
		return true;
	}
	
	/**
	 * Check entity buckets.
	 *
	 * @param entityModel the entity model
	 * @param eclipseProjectName the eclipse project name
	 * @param stopOn1stError the stop on 1st error
	 * @param result the result
	 * @return true, if successful
	 */
	private boolean checkEntityBuckets(EntityModel entityModel, String eclipseProjectName, boolean stopOn1stError, List<SingleCheckResult> result){
		// Maps every bucket to whether it is reachable from a root. Roots start as true and all
		// other buckets as false.
		Map<EntityBucket, Boolean> buckets = new HashMap<EntityBucket, Boolean>();
		boolean rootExists = false;
		for(Entity entity : entityModel.getEntities().values()){
			if(entity instanceof EntityBucket){
				EntityBucket bucket = (EntityBucket) entity;
				if(bucket.isRoot()){
					rootExists = true;
				}
				buckets.put(bucket, bucket.isRoot());
			}
		}
		
		// Without a root, every bucket stays false and is reported again below, unless
		// stopOn1stError ends the pass here.
		if(!rootExists){
			SingleCheckResult res = new SingleCheckResult();
			res.setDescription("EntityModel identifier=\"" + entityModel.getIdentifier() + "\" does not have root bucket");
			res.setRule(this);
			res.setObjectType(ResultObjectType.ENTITYMODEL);
			res.setObject(entityModel);
			res.setEclipseprojectName(eclipseProjectName);
			res.setStatus(CheckRuleStatus.ERROR);
			result.add(res);
			if(stopOn1stError) return false;
		}
		
		// mark all buckets reachable from a root until nothing changes
		boolean change;
		// Each pass spreads true from reached buckets to the buckets they point at, through
		// sub-entity links and through cords. Flags only go from false to true, so the changing
		// passes are at most the number of non-root buckets, plus one final pass. Example: root A
		// has sub-bucket B, and B cords to C. This may take one pass marking B, one marking C,
		// then one with no change.
		do{
			change = false;
			Iterator<Entry<EntityBucket, Boolean>> i = buckets.entrySet().iterator();
			while(i.hasNext()){
				Entry<EntityBucket, Boolean> entry = i.next();
				if(entry.getValue()){
					EntityBucket bucket = entry.getKey();
					for(EntityDependency dependency : bucket.getSubEntities()){
						Entity entity = entityModel.getEntity(dependency.getDestinationEntity());
						if(entity instanceof EntityBucket){
							EntityBucket subbucket = (EntityBucket) entity;
							if(!buckets.get(subbucket)){
								change = true;
								// The put targets a key already in the HashMap, which is not a
								// structural change. The running entry iterator therefore stays
								// valid.
								buckets.put(subbucket, true);
							}
						}
					}
					
					for(EntityDependency dependency : bucket.getCordEntities()){
						String id = dependency.getDestinationEntity();
						// Cord links go through the cord entity to its destination bucket.
						// Boolean.FALSE.equals leaves a bucket that is absent from the map
						// unchanged instead of adding it.
						EntityCord cord = (EntityCord) entityModel.getEntity(id);
						EntityBucket subbucket = (EntityBucket) entityModel.getEntity(cord.getDestinationBucket());
						if(Boolean.FALSE.equals(buckets.get(subbucket))){
							change = true;
							buckets.put(subbucket, true);
						}
					}
				}
			}
		}while(change);
		
		// Each bucket still false after the fixed point gets its own ERROR.
		for(EntityBucket bucket : buckets.keySet()){
			if(!buckets.get(bucket)){
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("EntityBucket identifier=\""
						+ bucket.getIdentifier() + "\" does not have root");
				res.setRule(this);
				res.setObjectType(ResultObjectType.ENTITY);
				res.setObject(bucket);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(CheckRuleStatus.ERROR);
				result.add(res);
				if(stopOn1stError) return false;
			}
		}
		return true;
	}
	
	/**
	 * Check entity contents.
	 *
	 * @param entityModel the entity model
	 * @param eclipseProjectName the eclipse project name
	 * @param stopOn1stError the stop on 1st error
	 * @param result the result
	 * @return true, if successful
	 */
	private boolean checkEntityContents(EntityModel entityModel, String eclipseProjectName, boolean stopOn1stError, List<SingleCheckResult> result){
		// Holds each content identifier the first time any bucket links it. Buckets are visited in
		// the model's map order.
		Set<String> usedContents = new HashSet<String>();
		for(Entity entity : entityModel.getEntities().values()){
			if(entity instanceof EntityBucket){
				EntityBucket bucket = (EntityBucket) entity;
				for(EntityDependency dependency : bucket.getContentEntities()){
					String contentId = dependency.getDestinationEntity();
					// Every link after the first is an ERROR. A content linked from three buckets
					// produces two results, not one.
					if(usedContents.contains(contentId)){
						SingleCheckResult res = new SingleCheckResult();
						res.setDescription("EntityContent identifier=\""
								+ contentId + "\" is linked to more than one bucket");
						res.setRule(this);
						res.setObjectType(ResultObjectType.ENTITY);
						res.setObject(entityModel.getEntity(contentId));
						res.setEclipseprojectName(eclipseProjectName);
						res.setStatus(CheckRuleStatus.ERROR);
						result.add(res);
						if(stopOn1stError) return false;
					}else{
						usedContents.add(contentId);
					}
				}
			}
		}
		
		for(Entity entity : entityModel.getEntities().values()){
			// Only these four types count as contents. Each one that no bucket links gets a
			// WARNING.
			if(entity instanceof EntityKeyValue
					|| entity instanceof EntityMediaAsset
					|| entity instanceof EntityPrice
					|| entity instanceof EntityText){
				if(!usedContents.contains(entity.getIdentifier())){
					SingleCheckResult res = new SingleCheckResult();
					res.setDescription("EntityContent identifier=\""
							+ entity.getIdentifier() + "\" is not linked to any bucket");
					res.setRule(this);
					res.setObjectType(ResultObjectType.ENTITY);
					res.setObject(entity);
					res.setEclipseprojectName(eclipseProjectName);
					res.setStatus(CheckRuleStatus.WARNING);
					result.add(res);
					if(stopOn1stError) return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Check entity cords.
	 *
	 * @param entityModel the entity model
	 * @param eclipseProjectName the eclipse project name
	 * @param stopOn1stError the stop on 1st error
	 * @param result the result
	 * @return true, if successful
	 */
	private boolean checkEntityCords(EntityModel entityModel, String eclipseProjectName, boolean stopOn1stError, List<SingleCheckResult> result){
		for(Entity entity : entityModel.getEntities().values()){
			if(entity instanceof EntityCord){
				EntityCord cord = (EntityCord) entity;
				// Source and destination are checked independently, so a cord missing both gets
				// two results. Only existence in the model is tested, not that the entity found is
				// a bucket.
				if(entityModel.getEntity(cord.getSourceBucket())==null){
					SingleCheckResult res = new SingleCheckResult();
					res.setDescription("EntityCord identifier=\""
							+ entity.getIdentifier() + "\" source bucket does not exist");
					res.setRule(this);
					res.setObjectType(ResultObjectType.ENTITY);
					res.setObject(entity);
					res.setEclipseprojectName(eclipseProjectName);
					res.setStatus(CheckRuleStatus.ERROR);
					result.add(res);
					if(stopOn1stError) return false;
				}
				
				// The same lookup is used in checkEntityBuckets to follow cords to their
				// destination.
				if(entityModel.getEntity(cord.getDestinationBucket())==null){
					SingleCheckResult res = new SingleCheckResult();
					res.setDescription("EntityCord identifier=\""
							+ entity.getIdentifier() + "\" destination bucket does not exist");
					res.setRule(this);
					res.setObjectType(ResultObjectType.ENTITY);
					res.setObject(entity);
					res.setEclipseprojectName(eclipseProjectName);
					res.setStatus(CheckRuleStatus.ERROR);
					result.add(res);
					if(stopOn1stError) return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Check bucket tree.
	 *
	 * @param entityModel the entity model
	 * @param eclipseProjectName the eclipse project name
	 * @param stopOn1stError the stop on 1st error
	 * @param result the result
	 * @return true, if successful
	 */
	private boolean checkBucketTree(EntityModel entityModel, String eclipseProjectName, boolean stopOn1stError, List<SingleCheckResult> result){
		
		try {
			
			// Asks the server for the root buckets of this model by its identifier, passing empty
			// strings for the other three arguments. A null or empty answer is an ERROR.
			List<Bucket4Soap> bucketsRoot = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getRootBuckets(entityModel.getIdentifier(), "", "", "");
			if(bucketsRoot==null || bucketsRoot.isEmpty()){
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("EntityModel identifier=\"" + entityModel.getIdentifier() + "\" does not have buckets root");
				res.setRule(this);
				res.setObjectType(ResultObjectType.ENTITYMODEL);
				res.setObject(entityModel);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(CheckRuleStatus.ERROR);
				result.add(res);
				if(stopOn1stError) return false;
			}
		} catch (Exception e) {
			// Unlike the connector lookup in checkEntityModel, a server failure here is recorded
			// as an ERROR result rather than only logged.
			SingleCheckResult res = new SingleCheckResult();
			res.setDescription("EntityModel identifier=\"" + entityModel.getIdentifier() + "\" has errors in buckets root");
			res.setRule(this);
			res.setObjectType(ResultObjectType.ENTITYMODEL);
			res.setObject(entityModel);
			res.setEclipseprojectName(eclipseProjectName);
			res.setStatus(CheckRuleStatus.ERROR);
			result.add(res);
			if(stopOn1stError) return false;
		}
		return true;
	}
	

	/**
	 * Checks if is entity lable valid.
	 *
	 * @param entity the entity
	 * @return true, if is entity lable valid
	 */
	private boolean isEntityLableValid(Entity entity) {
		// Null and empty labels are both invalid. Any other string, including whitespace, passes.
		if (entity.getLabel() == null || 
				(entity.getLabel() != null && entity.getLabel().isEmpty())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks for entity example data.
	 *
	 * @param entity the entity
	 * @return true, if successful
	 */
	public boolean hasEntityExampleData(EntityBucket entity) {
		// Bucket example data is just its dummy label, which must be non-null and non-empty.
		if (entity.getDummyLabel() == null || 
				(entity.getDummyLabel() != null && entity.getDummyLabel().isEmpty())) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Checks for entity example data.
	 *
	 * @param entity the entity
	 * @return true, if successful
	 */
	public boolean hasEntityExampleData(EntityCord entity) {
		// A cord needs both dummy labels. The destination label is tested first, and either one
		// missing returns false.
		if (entity.getDummyDestinationLabel() == null || 
				(entity.getDummyDestinationLabel() != null && entity.getDummyDestinationLabel().isEmpty())) {
			return false;
		} else {
			if (entity.getDummySourceLabel() == null || 
					(entity.getDummySourceLabel() != null && entity.getDummySourceLabel().isEmpty())) {
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * Checks for entity example data.
	 *
	 * @param entity the entity
	 * @return true, if successful
	 */
	public boolean hasEntityExampleData(EntityText entity) {
		// Text example data is its dummy text, which must be non-null and non-empty.
		if (entity.getDummyText() == null || 
				(entity.getDummyText() != null && entity.getDummyText().isEmpty())) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Checks for entity example data.
	 *
	 * @param entity the entity
	 * @return true, if successful
	 */
	public boolean hasEntityExampleData(EntityPrice entity) {
		// All thirteen dummy price fields must be non-null and non-empty, tested from label down
		// to list price. The first empty one returns false, so a price with every field set except
		// the list price still fails.
		if (entity.getDummyLabel() == null || 
				(entity.getDummyLabel() != null && entity.getDummyLabel().isEmpty())) {
			return false;
		} else {
			if (entity.getDummyPrice() == null || 
					(entity.getDummyPrice() != null && entity.getDummyPrice().isEmpty())) {
				return false;
			} else {
				if (entity.getDummyCurrency() == null || 
						(entity.getDummyCurrency() != null && entity.getDummyCurrency().isEmpty())) {
					return false;
				} else {

					if (entity.getDummyPriceUnit() == null || 
							(entity.getDummyPriceUnit() != null && entity.getDummyPriceUnit().isEmpty())) {
						return false;
					} else {

						if (entity.getDummyPackagingUnit() == null || 
								(entity.getDummyPackagingUnit() != null && entity.getDummyPackagingUnit().isEmpty())) {
							return false;
						} else {

							if (entity.getDummyQuantityOfPackagingUnit() == null || 
									(entity.getDummyQuantityOfPackagingUnit() != null && entity.getDummyQuantityOfPackagingUnit().isEmpty())) {
								return false;
							} else {

								if (entity.getDummyItemPrice() == null || 
										(entity.getDummyItemPrice() != null && entity.getDummyItemPrice().isEmpty())) {
									return false;
								} else {

									if (entity.getDummyMinOrderQuantity() == null || 
											(entity.getDummyMinOrderQuantity() != null && entity.getDummyMinOrderQuantity().isEmpty())) {
										return false;
									} else {

										if (entity.getDummyValidFrom() == null || 
												(entity.getDummyValidFrom() != null && entity.getDummyValidFrom().isEmpty())) {
											return false;
										} else {

											if (entity.getDummyValidTo() == null || 
													(entity.getDummyValidTo() != null && entity.getDummyValidTo().isEmpty())) {
												return false;
											} else {

												if (entity.getDummyOldPrice() == null || 
														(entity.getDummyOldPrice() != null && entity.getDummyOldPrice().isEmpty())) {
													return false;
												} else {

													if (entity.getDummyOldItemPrice() == null || 
															(entity.getDummyOldItemPrice() != null && entity.getDummyOldItemPrice().isEmpty())) {
														return false;
													} else {

														if (entity.getDummyListPrice() == null || 
																(entity.getDummyListPrice() != null && entity.getDummyListPrice().isEmpty())) {
															return false;
														} else {

															return true;
														}
													}
												}
											}
										}
									}
								}

							}

						}
					}
				}
			}
		}

	}

	/**
	 * Checks for entity model enities with duplicated name.
	 *
	 * @param entityModel the entity model
	 * @return true, if successful
	 */
	public boolean hasEntityModelEnitiesWithDuplicatedName(EntityModel entityModel){
		
		// Returns at the first null or empty label, or at the first repeated label. Labels are
		// compared exactly, so "Name" and "name" differ. Example: labels A, B, A return true on
		// the third entity.
		Set<String> entiesName = new HashSet<String>();
		for (Entity entity : entityModel.getEntities().values()) {
			if (entity.getLabel() == null || entity.getLabel().isEmpty() == true || entiesName.contains(entity.getLabel())) {
				return true;
		
			} else{
				entiesName.add(entity.getLabel());
			}
		
		}
		return false; 
	
	}
	
	/**
	 * Check entity identifier.
	 *
	 * @param entity the entity
	 * @throws Exception the exception
	 */
	private void checkEntityIdentifier(Entity entity) throws Exception {
		// The empty test comes first, so IdentifierChecker is never built here with a null or
		// empty identifier. Callers treat any exception from this method as an invalid identifier.
		if (entity.getIdentifier() == null || (entity.getIdentifier() != null && entity.getIdentifier().isEmpty())) {
			throw new Exception("Entity is empty");
		}
		// The identifier is passed as both constructor arguments.
		IdentifierChecker checker = new IdentifierChecker(entity.getIdentifier(), entity.getIdentifier());
		checker.check();
	}
	
	/**
	 * Check entity model identifier.
	 *
	 * @param entityModel the entity model
	 * @throws Exception the exception
	 */
	private void checkEntityModelIdentifier(EntityModel entityModel) throws Exception {
		// Uses the same empty-then-IdentifierChecker sequence as checkEntityIdentifier, applied to
		// the model identifier.
		if (entityModel.getIdentifier() == null || 
				(entityModel.getIdentifier() != null && entityModel.getIdentifier().isEmpty())) {
			throw new Exception("Entity Model is empty");
		}
		IdentifierChecker checker = new IdentifierChecker(entityModel.getIdentifier(), entityModel.getIdentifier());
		checker.check();
	}

	/**
	 * Checks if is entity lable valid.
	 *
	 * @param entityModel the entity model
	 * @return true, if is entity lable valid
	 */
	private boolean isEntityLableValid(EntityModel entityModel) {
		// Applies the same null-or-empty test as the Entity overload to the model label.
		if (entityModel.getLabel() == null || 
				(entityModel.getLabel() != null && entityModel.getLabel().isEmpty())) {
			return false;
		} else {
			return true;
		}
	}

	
	
	@Override
	public HashMap<CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		// Returns the shared static map itself, not a copy.
		return paramTypes;
	}

}
