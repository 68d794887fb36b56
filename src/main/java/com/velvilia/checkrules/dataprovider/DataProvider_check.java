/*
 * Checks each data provider in the input data against the plugin methods the server currently
 * offers, and adds one result entry per problem found. check takes the data providers out of the
 * input and calls checkDataProviders for each one. That method fetches four method lists by type
 * from the server API for the given project and compares the provider's getter and setter mapping
 * and query methods with them. All results go into one list passed down from check, and when
 * stopOn1stError is set, the first error or warning ends both loops.
 */
package com.velvilia.checkrules.dataprovider;

import com.velvilia.checkrules.CheckRulesManager;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProvider_check implements CheckRule {

	// member variables for DataProvider CheckRule
	private static final HashMap<Utils.CheckRulesParamTypes, Boolean> paramTypes = new HashMap<>();

	// CheckRule initialization
    static{
    	// Only the data provider list is required; this static map is shared by all instances and
    	// returned as is by getNeededDataTypes.
    	paramTypes.put(Utils.CheckRulesParamTypes.DATAPROVIDERS, true);
    }
    

    // logger variable
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());


	// Function return name of CheckRule. Can be displayed in UI
	@Override
	public String getName() {
		return "DataProvider";
	}

	// Function return name of Group of CheckRule
	@Override
	public String getRuleGroup() {
		// The same object type is set on every result this rule produces.
		return Utils.ResultObjectType.DATAPROVIDER.getType();
	}

	@Override
	public String getDescription() {
		return "Check plugins, methods, and parameters";
	}
                      
	@SuppressWarnings("null")
	@Override
	public List<SingleCheckResult> check(CheckRulesInputData  data, boolean stopOn1stError, String eclipseProjectName) {

		// Stays empty when data is null, lacks the data provider key, or yields a null list, so
		// callers always get a list and never null.
		List<SingleCheckResult> result = new ArrayList<>();

		try {
	        
			// get dataproviders from data
			if(data != null && data.containsKey(Utils.CheckRulesParamTypes.DATAPROVIDERS)){
				
				List<DataProvider> dataproviders = CheckRulesManager.getDataProvidersFromData(data);
				
				if(dataproviders != null){
					
					for(DataProvider dataprovider : dataproviders){
		
						// check CheckRule logic - if check method has false as result and stopOn1stError is set, break check
						if( checkDataProviders(dataprovider, eclipseProjectName, stopOn1stError, result) == false ){
							if( stopOn1stError ){
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Catching every Exception means a runtime failure on one provider ends the loop, but
			// the results gathered up to that point are still returned.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return result;
	}
	
	// returns false if the check stopped on an error, true otherwise
	private boolean checkDataProviders(DataProvider dataProvider, String eclipseProjectName, boolean stopOn1stError, List<SingleCheckResult> result){
		
		// get executable query/mapping plugin methods from service 
		List<PluginMethod> mappingPluginMethodList = null;
		List<PluginMethod> queryPluginMethodList = null;
		List<PluginMethod> reversedMappingPluginMethodList = null;
		List<PluginMethod> setterPluginMethodList = null;
		try {
			// The lists are fetched again for every data provider. If a call fails, the error is
			// logged and that list stays null, so every slot relying on it is reported as not
			// existing.
			mappingPluginMethodList = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getPluginMethodsByType(PluginMethod.MethodType.DATA_MAPPING.name());
			// Each call asks getAPI again with the same arguments, and a throw skips the calls
			// after it: if the query call fails, the query, reversed mapping and setter lists stay
			// null while the mapping list is kept.
			queryPluginMethodList = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getPluginMethodsByType(PluginMethod.MethodType.DATA_QUERY.name());
			reversedMappingPluginMethodList = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getPluginMethodsByType(PluginMethod.MethodType.DATA_MAPPING_REVERSED.name());
			setterPluginMethodList = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getPluginMethodsByType(PluginMethod.MethodType.DATA_SETTER.name());
		} catch (CreateCometServer4ApiException | IsonClientNotConnectedException
				| WebServiceFaultException | ProjectPropertyFileException e) {
			// The checks go on after this with whatever lists were fetched.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// Pairs each method slot with a label for messages and with the service list it must be
		// found in: the kind of method the data provider editor offers for that slot (getter
		// DATA_MAPPING and DATA_QUERY, setter DATA_MAPPING_REVERSED and DATA_SETTER).
		class MethodToTest{
			public final String methodLabel;
			public final PluginMethod method;
			public final List<PluginMethod> methodList;
			// public constructor - as we have class
			public MethodToTest(String methodLabel, PluginMethod method, List<PluginMethod> methodList) {
				this.methodLabel = methodLabel;
				this.method = method;
				this.methodList = methodList;
			}
		}
		
		// This order fixes the order of results for one provider: getter mapping, getter query,
		// setter mapping, setter query.
		MethodToTest[] methodsToTest = new MethodToTest[]{ new MethodToTest("getter mapping method",  dataProvider.getDataProviderGetter().getDataMappingMethod(), mappingPluginMethodList), 
														   new MethodToTest("getter query method",   dataProvider.getDataProviderGetter().getQueryMethod(), queryPluginMethodList),
														   new MethodToTest("setter mapping method", dataProvider.getDataProviderSetter().getDataMappingMethod(), reversedMappingPluginMethodList),
														   new MethodToTest("setter query method",   dataProvider.getDataProviderSetter().getQueryMethod(), setterPluginMethodList)};

		for (MethodToTest methodToTest : methodsToTest){
			
			// A slot with no method or an empty method name counts as not chosen and gets a
			// WARNING in the else branch, not an ERROR.
			if(methodToTest.method != null && methodToTest.method.getMethodName().isEmpty() == false ){
				
				PluginMethod pluginMethod = null;
				if(methodToTest.methodList != null){
					// The scan does not break on a match, so if several service methods share the
					// name, the last one found is used.
					for(PluginMethod i : methodToTest.methodList){
						if(methodToTest.method.getMethodName().equals(i.getMethodName()))
							pluginMethod = i;
					}
				}
				
				// check if methodToTest exists in services
				if( pluginMethod == null ){

					// A name that is not found, including when the service list is null, is an
					// ERROR; with stopOn1stError set, the remaining slots are skipped.
					SingleCheckResult res = new SingleCheckResult();
					res.setDescription( "DataProvider identifier=\""+dataProvider.getIdentifier()+"\" choosen " + methodToTest.methodLabel + "doesn't exist" );
					res.setRule(this);
					res.setObjectType(Utils.ResultObjectType.DATAPROVIDER);
					res.setObject(dataProvider);
					res.setEclipseprojectName(eclipseProjectName);
					res.setStatus(Utils.CheckRuleStatus.ERROR);
					result.add(res);
					if( stopOn1stError )
						return false;
					
				} else {

					// check plugginMappedName of methodToTest
					if( methodToTest.method.getPluginMappedName().equals(pluginMethod.getPluginMappedName()) == false ){
						
						SingleCheckResult res = new SingleCheckResult();
						res.setDescription("DataProvider identifier=\""+dataProvider.getIdentifier()+"\" choosed " + methodToTest.methodLabel + "has incorrect plugginMappedName");
						res.setRule(this);
						res.setObjectType(Utils.ResultObjectType.DATAPROVIDER);
						res.setObject(dataProvider);
						res.setEclipseprojectName(eclipseProjectName);
						res.setStatus(Utils.CheckRuleStatus.ERROR);
						result.add(res);
						if( stopOn1stError )
							return false;
					}
					
					// check plugginMappedName of methodToTest
					if( methodToTest.method.getPluginMappedName().equals(pluginMethod.getPluginMappedName()) == false ){
						
						SingleCheckResult res = new SingleCheckResult();
						res.setDescription("DataProvider identifier=\""+dataProvider.getIdentifier()+"\" choosed " + methodToTest.methodLabel + "has incorrect plugginMappedName");
						res.setRule(this);
						res.setObjectType(Utils.ResultObjectType.DATAPROVIDER);
						res.setObject(dataProvider);
						res.setEclipseprojectName(eclipseProjectName);
						res.setStatus(Utils.CheckRuleStatus.ERROR);
						result.add(res);
						if( stopOn1stError )
							return false;
					}
					
					// check methodToTest parameters list
					boolean parametersAreOK = (methodToTest.method.getParameters().size() == pluginMethod.getParameters().size());
					if( parametersAreOK ){
						
						for(PluginMethod.Parameter parameterToTest : methodToTest.method.getParameters() ){
							
							PluginMethod.Parameter parameter = null;
							for(PluginMethod.Parameter i : pluginMethod.getParameters()){
								// Matching is by name, so the two parameter lists need not be in
								// the same order.
								if( parameterToTest.getName().equals(i.getName()) ){
									parameter = i; 
									break;
								}
							}
							
							// if exists parameter with this name
							if( parameter != null ){
								// check the parameter type
								if( parameterToTest.getType().equals(parameter.getType()) ){
									// check parameter default value - is a value from list of values
									if( parameter.getListOfValues() != null && parameter.getListOfValues().length != 0 ){
										// contains compares with equals, so a null default value
										// passes only if the list itself holds null.
										if( Arrays.asList(parameter.getListOfValues()).contains(parameterToTest.getDefaultValue()) == false ){
											parametersAreOK = false;
											break;
										}
									}
								} else {
									parametersAreOK = false;
									break;
								}
							} else {
								parametersAreOK = false;
								break;
							}
						}
					}
					// One ERROR is reported per slot for whichever parameter mismatch was found
					// first; a pluginMappedName error above does not skip this check unless
					// stopOn1stError is set.
					if( parametersAreOK == false ){
						SingleCheckResult res = new SingleCheckResult();
						res.setDescription("DataProvider identifier=\""+dataProvider.getIdentifier()+"\" choosed " + methodToTest.methodLabel + "has incorrect parameters");
						res.setRule(this);
						res.setObjectType(Utils.ResultObjectType.DATAPROVIDER);
						res.setObject(dataProvider);
						res.setEclipseprojectName(eclipseProjectName);
						res.setStatus(Utils.CheckRuleStatus.ERROR);
						result.add(res);
						if( stopOn1stError )
							return false;
					}
				}
			} else {

				// A missing method is only a WARNING, yet with stopOn1stError set it still ends
				// the check for this provider and for every provider after it.
				SingleCheckResult res = new SingleCheckResult();
				res.setDescription("DataProvider identifier=\""+dataProvider.getIdentifier()+"\" " + methodToTest.methodLabel + "isn't choosen" );
				res.setRule(this);
				res.setObjectType(Utils.ResultObjectType.DATAPROVIDER);
				res.setObject(dataProvider);
				res.setEclipseprojectName(eclipseProjectName);
				res.setStatus(Utils.CheckRuleStatus.WARNING);
				result.add(res);
				if( stopOn1stError )
					return false;
			}
		}
		
        // Reached when stopOn1stError is false or every slot passed; in the first case any
        // findings have already been added to result.
        return true;
	}
	
	@Override
	public HashMap<Utils.CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		// The shared static map itself is returned, so a caller that changes it changes it for
		// every instance.
		return paramTypes;
	}
}
