/*
 * Holds the inputs handed to each check rule as a map keyed by parameter type, with one getter per
 * key that casts the stored value to a list. A getter returns null when its key is absent. A value
 * of another type stored under a key makes that getter throw ClassCastException.
 */
package com.velvilia.checkrules.data;

import com.velvilia.checkrules.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class which implements structure to send to CheckRule's to check! 
 *
 */
public class CheckRulesInputData extends HashMap<Utils.CheckRulesParamTypes, Object> {

	// global serial version uid
	private static final long serialVersionUID = 2653862150632184401L;

	// Getters from the map <Utils.CheckRulesParamTypes, Object>
	public ArrayList<?> getEntityModels(){
		// The element type is left unchecked, so callers cast each item themselves; for example,
		// CheckRulesManager turns this map into a typed list of data providers.
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.ENTITYMODELS);
	}
	public ArrayList<?> getEntities(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.ENTITIES);
	}
	public ArrayList<?> getDataProviders(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.DATAPROVIDERS);
	}
	public ArrayList<?> getPlaceholders(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.PLACEHOLDERS);
	}
	public ArrayList<?> getScriptExamples(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.SCRIPTEXAMPLES);
	}
	public ArrayList<?> getPanelActions(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.PANELACTIONS);
	}
	public ArrayList<?> getCometProjects(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.COMETPROJECTS);
	}
	public ArrayList<?> getConfigFiles(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.CONFIGFILES);
	}
	public ArrayList<?> getPlugins(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.PLUGINS);
	}
	public ArrayList<?> getMethods(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.METHODS);
	}
	public ArrayList<?> getMethodsParameters(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.METHODPARAMETERS);
	}
	public ArrayList<?> getContexts(){
		return (ArrayList<?>) this.get(Utils.CheckRulesParamTypes.CONTEXTS);
	}
}
