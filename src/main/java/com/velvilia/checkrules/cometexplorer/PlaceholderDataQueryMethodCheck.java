/*
 * Checks every placeholder in the input for the four context-rule query methods it can select:
 * assortment, language, country and well. Each selection is compared with the CONTEXTRULE plugin
 * methods that the Comet server reports for the project. check gathers the placeholders and
 * fetches the server list once. For each slot it reports one of three things: nothing is selected,
 * the selection matches no server method, or the parameter list of each matching server method is
 * compared position by position. The private make helpers build the per-placeholder and warning
 * results, so those share the rule, project name and PLACEHOLDER object type. Any exception ends
 * the walk and adds one ERROR entry, and the finished list is cut at the first ERROR when
 * stopOn1stError is set.
 */
package com.velvilia.checkrules.cometexplorer;

import com.velvilia.checkrules.CheckRulesManager;
import com.velvilia.checkrules.data.CheckRule;
import com.velvilia.checkrules.data.CheckRulesInputData;
import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.exception.CometException;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * <b>Description:</b>   Check object CometPlaceholder: if selected DataQueryMethod for allowed type and this
 * method exists... Also checks parameters of every query method.
**/
public class PlaceholderDataQueryMethodCheck  implements CheckRule {
	
	/**
	 * Shared by all instances. MethodHandles.lookup().lookupClass() resolves to this class, so log
	 * output is attributed here. The catch in check and the path lookups in makeError and makeOK
	 * both use it.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Input kinds this rule asks for, returned as-is by getNeededDataTypes. Only PLACEHOLDERS is
     * present, mapped to true. The map is static, so every instance hands out the same object.
     */
    private static final HashMap<Utils.CheckRulesParamTypes, Boolean> paramTypes = new HashMap<Utils.CheckRulesParamTypes, Boolean> ();
    /**
     * Fills the map once at class load, before any instance can call getNeededDataTypes.
     */
    static
    {
    	paramTypes.put(Utils.CheckRulesParamTypes.PLACEHOLDERS, true);
    }

	@Override
	public String getName() {
		// Besides naming the rule, this text is prefixed to the description of the ERROR entry
		// that check builds when it catches an exception.
		return "Placeholder Data Query Method check";
	}

	@Override
	public String getRuleGroup() {
		// The rule is grouped under the Comet project type, while every result it produces carries
		// ResultObjectType.PLACEHOLDER as its object type.
		return Utils.ResultObjectType.COMETPROJECT.getType();
	}

	@Override
	public String getDescription() {
		// Human-readable summary of the rule; check itself does not call it.
		return "Check selection DataQueryMethod in CometPlaceholder";
	}

	/**
	 * Runs the whole validation for one project. eclipseProjectName selects the Comet server
	 * connection and is copied into each result. Results come back in the order they were
	 * produced: for each placeholder, assortment first, then language, country and well.
	 * stopOn1stError does not stop the walk early; it only trims the finished list.
	 */
	@Override
	public List<SingleCheckResult> check(	CheckRulesInputData data, boolean stopOn1stError,
											String eclipseProjectName) {
		// Holds every result, and the catch block appends to it too, so entries added before an
		// exception are kept and returned.
		List<SingleCheckResult>		result = new ArrayList<SingleCheckResult>();
		// The try covers the server call as well as the comparisons, so exceptions from either are
		// caught below and do not propagate out of check.
		try
		{
			// A null input yields a single WARNING and no server call.
			if (data != null)
			{
				List<CometPlaceholder> placeholderList = CheckRulesManager.getPlaceholdersFromData(data);
				// A null or empty placeholder list gives the same single WARNING, so the server is
				// contacted only when at least one placeholder exists.
				if (placeholderList != null && !placeholderList.isEmpty())
				{
					// check placeholders
					List<PluginMethod> pluginMethods  = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getPluginMethodsByType(PluginMethod.MethodType.CONTEXTRULE.name());
					// pluginMethods is fetched once just above and reused for all four slots of
					// every placeholder. If the server returned null, the first loop over it would
					// throw a NullPointerException, which the outer catch turns into an ERROR
					// entry.
					for (CometPlaceholder placeholder : placeholderList)
					{
						//getContextRuleAssortment
						if (placeholder.getContextRuleAssortment() != null)
						{
							// Assortment slot. The same steps are repeated below for language,
							// country and well, with differences in how OK results for parameters
							// are reported.
							PluginMethod pluginMethod = placeholder.getContextRuleAssortment();
							// selected Query Method to compare it with test-data
                            boolean exist = Boolean.FALSE;
							// exist, declared just above, becomes true on any match. The loop does
							// not break, so if the server list holds several equal entries, the
							// parameter checks and their results are repeated for each one.
							for (PluginMethod plm : pluginMethods) {
								// A server method matches only when label, method name and plugin
								// mapped name are all equal. Null entries in the server list are
								// skipped. A null field on a server entry throws inside equals,
								// while a null field on the selection simply fails the match.
								if (plm != null && plm.getLabel().equals(pluginMethod.getLabel()) 
                                    	&& plm.getMethodName().equals(pluginMethod.getMethodName())
                                    	&& plm.getPluginMappedName().equals(pluginMethod.getPluginMappedName()) )
								{
									// Once found, the slot is never reported as non-existent, even
									// if the parameter comparison below produces only errors.
									exist = Boolean.TRUE;
									// check if pluginMethod.getParameters() correct - check Parameters in queryMethod
                                	if (pluginMethod.getParameters() != null) {
                                    	// If the selection has parameters but the server entry's
                                    	// list is null, nothing is reported for this match; only
                                    	// the exist flag is set.
                                    	if (plm.getParameters() != null)
                                    	{
	                                    	// Parameters are compared only when both lists have
	                                    	// the same length; otherwise a single count ERROR is
	                                    	// emitted. Example: 2 selected against 3 on the server
	                                    	// gives "takes 2 parameters and should be 3".
	                                    	if (plm.getParameters().size() == pluginMethod.getParameters().size()) {
	                                        	// index walks the server list in step with the
	                                        	// for-each over the selected list, and the equal
	                                        	// sizes keep get(index) in range.
	                                        	int index = 0;
                                            	// error stays false only if every position matched
                                            	// by name and type. It decides whether the single OK
                                            	// after the loop is added.
                                            	boolean error = Boolean.FALSE;
	                                            // Only the selected list is iterated; because the
	                                            // sizes are equal, every server position is visited
	                                            // exactly once.
	                                            for(PluginMethod.Parameter param : pluginMethod.getParameters()) {
	                                                // compare parameters
	                                                if(!param.getName().equals(plm.getParameters().get(index).getName())){
                                                        // A name mismatch marks the failure at once. The
                                                        // nested type check can add a second ERROR for the
                                                        // same position without setting the flag again.
                                                        error = Boolean.TRUE;
	                                                	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleAssortment name= " + pluginMethod.getLabel() + "\" query method, but this method has wrong parameter name=\"" + param.getName() + "\"(Should be type=\"" + plm.getParameters().get(index).getName() + "\")." , placeholder, eclipseProjectName);
	                                                    // With both name and type wrong, one position
	                                                    // produces two ERROR entries. Example: selected
	                                                    // (id:String) against server (key:int) yields a name
	                                                    // error followed by a type error.
	                                                    if(!param.getType().equals(plm.getParameters().get(index).getType())){
	                                                    	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleAssortment name= " + pluginMethod.getLabel() + "\" query method, but this method has parameter name=\"" + param.getName() + "\" with wrong type=\"" + param.getType() + "\" (Should be type=\"" + plm.getParameters().get(index).getType() + "\").",  placeholder, eclipseProjectName);
	                                                    }
	                                                } else {
	                                                    // Names agree here, so only the type can fail. In
	                                                    // this slot a matching type adds nothing per
	                                                    // parameter.
	                                                    if(!param.getType().equals(plm.getParameters().get(index).getType())){
                                                            error = Boolean.TRUE;
	                                                    	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleAssortment name= " + pluginMethod.getLabel() + "\" query method, but this method has parameter name=\"" + param.getName() + "\" with wrong type=\"" + param.getType() +  "\" (Should be type=\"" + plm.getParameters().get(index).getType() + "\")." , placeholder, eclipseProjectName);
	                                                    }
	                                                }
	                                                index++;
	                                            }
                                                // The assortment slot reports at most one OK for the
                                                // whole parameter list, and only when no position
                                                // failed. With two empty lists the loop does not
                                                // run, so this OK is still added.
                                                if (!error)
                                                    makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleAssortment name= " + pluginMethod.getLabel() + "\" query method. List of parameter is correct.", placeholder, eclipseProjectName);
	                                        } else {
	                                        	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleAssortment name= " + pluginMethod.getLabel() + "\" query method, but this method takes " + pluginMethod.getParameters().size() + " parameters and should be " + plm.getParameters().size() + "." , placeholder, eclipseProjectName);
	                                        }
                                    	}
                                	}
	                                   else {
	                                    	// pluginMethod.getParameters() == null  - possible false error
                                        if (plm.getParameters() != null) {
                                            // Reached when the selection's parameter list is null.
                                            // A non-empty server list is an ERROR quoting the
                                            // server count; an empty or null server list both
                                            // count as a method without parameters and give OK.
                                            if (!plm.getParameters().isEmpty()) {
                                                makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleAssortment name= " + pluginMethod.getLabel() + "\" query method, but this method takes no parameters and should be " + plm.getParameters().size() + ".", placeholder, eclipseProjectName);
                                            } else
                                                makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleAssortment name= " + pluginMethod.getLabel() + "\" query method. This method has no any parameters.", placeholder, eclipseProjectName);
                                        } else
                                            makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleAssortment name= " + pluginMethod.getLabel() + "\" query method. This method has no any parameters.", placeholder, eclipseProjectName);
                                    }

								}
							}
							// check if placeholder has pluginMethod what really exists
	                        if (!exist) {
	                        	// Added only after the whole server list has been scanned. The
	                        	// message quotes the method name from the placeholder, not its
	                        	// label.
	                        	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected non-existent \"getContextRuleAssortment\" query method name=\"" + placeholder.getContextRuleAssortment().getMethodName() + "\"" , placeholder, eclipseProjectName);
	                        }
						} else {
                            // An empty slot is not treated as a failure. It produces an OK entry,
                            // so unselected slots still appear in the results.
                            makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has no selected any \"getContextRuleAssortment\" query method" , placeholder, eclipseProjectName);
                        }
						//getContextRuleLanguage
						if (placeholder.getContextRuleLanguage() != null)
						{
							// Language slot. Matching and null handling follow the assortment
							// block, but there is no error flag, and OK is reported per parameter
							// instead of once per list.
							PluginMethod pluginMethod = placeholder.getContextRuleLanguage();
							// selected Query Method to compare it with test-data
                            boolean exist = Boolean.FALSE;
							for (PluginMethod plm : pluginMethods) {
								if (plm != null && plm.getLabel().equals(pluginMethod.getLabel()) 
                                    	&& plm.getMethodName().equals(pluginMethod.getMethodName())
                                    	&& plm.getPluginMappedName().equals(pluginMethod.getPluginMappedName()) )
								{
									exist = Boolean.TRUE;
									// check if pluginMethod.getParameters() correct - check Parameters in queryMethod
                                	if (pluginMethod.getParameters() != null) {
                                    	// With a non-null selected list and a null server list, no
                                    	// entry is added for this match, so a language selection
                                    	// can end up with no result at all.
                                    	if (plm.getParameters() != null)
                                    	{
	                                    	// Here each position that matches in both name and
	                                    	// type adds its own OK. A list with three good
	                                    	// parameters gives three OK entries, and two empty
	                                    	// lists give none.
	                                    	if (plm.getParameters().size() == pluginMethod.getParameters().size()) {
	                                        	int index = 0;
	                                            for(PluginMethod.Parameter param : pluginMethod.getParameters()) {
	                                                // compare parameters
	                                                if(!param.getName().equals(plm.getParameters().get(index).getName())){
	                                                	// As in the assortment block, a wrong name and a
	                                                	// wrong type at one position give two ERROR entries,
	                                                	// and that position gets no OK.
	                                                	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleLanguage name= " + pluginMethod.getLabel() + "\" query method, but this method has wrong parameter name=\"" + param.getName() +  "\"(Should be type=\"" + plm.getParameters().get(index).getName() + "\").", placeholder, eclipseProjectName);
	                                                    if(!param.getType().equals(plm.getParameters().get(index).getType())){
	                                                    	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleLanguage name= " + pluginMethod.getLabel() + "\" query method, but this method has parameter name=\"" + param.getName() + "\" with wrong type=\"" + param.getType() + "\" (Should be type=\"" + plm.getParameters().get(index).getType() + "\").",  placeholder, eclipseProjectName);
	                                                    }
	                                                } else {
	                                                    if(!param.getType().equals(plm.getParameters().get(index).getType())){
	                                                    	// The type differs while the name agrees, giving one
	                                                    	// ERROR for this position. Other positions are still
	                                                    	// checked and may add OK entries, so OK and ERROR
	                                                    	// results can be mixed for one method.
	                                                    	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleLanguage name= " + pluginMethod.getLabel() + "\" query method, but this method has parameter name=\"" + param.getName() + "\" with wrong type=\"" + param.getType() +  "\" (Should be type=\"" + plm.getParameters().get(index).getType() + "\").", placeholder, eclipseProjectName);
	                                                    } else
	                                                    	makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleLanguage name= " + pluginMethod.getLabel() + "\" query method. List of parameter is correct", placeholder, eclipseProjectName);
	                                                }
	                                                index++;
	                                            }
	                                        } else {
	                                        	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleLanguage name= " + pluginMethod.getLabel() + "\" query method, but this method takes " + pluginMethod.getParameters().size() + " parameters and should be " + plm.getParameters().size() + "." , placeholder, eclipseProjectName);
	                                        }
                                    	}
                                	}
	                                   else {
	                                    	// pluginMethod.getParameters() == null  - possible false error
                                        if (plm.getParameters() != null) {
                                            if (!plm.getParameters().isEmpty()) {
                                                makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleLanguage name= " + pluginMethod.getLabel() + "\" query method, but this method takes no parameters and should be " + plm.getParameters().size() + ".", placeholder, eclipseProjectName);
                                            } else
                                                makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleLanguage name= " + pluginMethod.getLabel() + "\" query method. This method has no any parameters.", placeholder, eclipseProjectName);
                                        } else
                                            makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleLanguage name= " + pluginMethod.getLabel() + "\" query method. This method has no any parameters.", placeholder, eclipseProjectName);
                                    }

								}
							}
							// check if placeholder has pluginMethod what really exists
	                        if (!exist) {
	                        	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected non-existent \"getContextRuleLanguage\" query method name=\"" + placeholder.getContextRuleLanguage().getMethodName() + "\"" , placeholder, eclipseProjectName);
	                        }
						} else {
                            makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has no selected any \"getContextRuleLanguage\" query method" , placeholder, eclipseProjectName);
                        }
						//getContextRuleCountry
						if (placeholder.getContextRuleCountry() != null)
						{
							// Country slot, built the same way as the language block, including
							// the per-parameter OK entries.
							PluginMethod pluginMethod = placeholder.getContextRuleCountry();
							// selected Query Method to compare it with test-data
                            boolean exist = Boolean.FALSE;
							for (PluginMethod plm : pluginMethods) {
								// Same three-field match as the other slots. A change to the
								// matching rule has to be made in all four blocks to keep the
								// slots consistent.
								if (plm != null && plm.getLabel().equals(pluginMethod.getLabel()) 
                                    	&& plm.getMethodName().equals(pluginMethod.getMethodName())
                                    	&& plm.getPluginMappedName().equals(pluginMethod.getPluginMappedName()) )
								{
									exist = Boolean.TRUE;
									// check if pluginMethod.getParameters() correct - check Parameters in queryMethod
                                	if (pluginMethod.getParameters() != null) {
                                    	if (plm.getParameters() != null)
                                    	{
	                                    	if (plm.getParameters().size() == pluginMethod.getParameters().size()) {
	                                        	int index = 0;
	                                            for(PluginMethod.Parameter param : pluginMethod.getParameters()) {
	                                                // compare parameters
	                                                if(!param.getName().equals(plm.getParameters().get(index).getName())){
	                                                	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleCountry name= " + pluginMethod.getLabel() + "\" query method, but this method has wrong parameter name=\"" + param.getName() + "\"(Should be type=\"" + plm.getParameters().get(index).getName() + "\").", placeholder, eclipseProjectName);
	                                                    if(!param.getType().equals(plm.getParameters().get(index).getType())){
	                                                    	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleCountry name= " + pluginMethod.getLabel() + "\" query method, but this method has parameter name=\"" + param.getName() + "\" with wrong type=\"" + param.getType() + "\" (Should be type=\"" + plm.getParameters().get(index).getType() + "\").",  placeholder, eclipseProjectName);
	                                                    }
	                                                } else {
	                                                    if(!param.getType().equals(plm.getParameters().get(index).getType())){
	                                                    	// A type mismatch at one position does not remove OK
	                                                    	// entries already added for earlier positions of the
	                                                    	// same method.
	                                                    	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleCountry name= " + pluginMethod.getLabel() + "\" query method, but this method has parameter name=\"" + param.getName() + "\" with wrong type=\"" + param.getType() +  "\" (Should be type=\"" + plm.getParameters().get(index).getType() + "\").", placeholder, eclipseProjectName);
	                                                    } else
	                                                    	makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleCountry name= " + pluginMethod.getLabel() + "\" query method. List of parameter is correct", placeholder, eclipseProjectName);
	                                                }
	                                                index++;
	                                            }
	                                        } else {
	                                        	// With a size mismatch no per-position result is
	                                        	// produced for this match; only this count ERROR is
	                                        	// added.
	                                        	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleCountry name= " + pluginMethod.getLabel() + "\" query method, but this method takes " + pluginMethod.getParameters().size() + " parameters and should be " + plm.getParameters().size() + "." , placeholder, eclipseProjectName);
	                                        }
                                    	}
                                	}
	                                   else {
	                                    	// pluginMethod.getParameters() == null  - possible false error
                                        if (plm.getParameters() != null) {
                                            if (!plm.getParameters().isEmpty()) {
                                                makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleCountry name= " + pluginMethod.getLabel() + "\" query method, but this method takes no parameters and should be " + plm.getParameters().size() + ".", placeholder, eclipseProjectName);
                                            } else
                                                makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleCountry name= " + pluginMethod.getLabel() + "\" query method. This method has no any parameters.", placeholder, eclipseProjectName);
                                        } else
                                            makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleCountry name= " + pluginMethod.getLabel() + "\" query method. This method has no any parameters.", placeholder, eclipseProjectName);
                                    }

								}
							}
							// check if placeholder has pluginMethod what really exists
	                        if (!exist) {
	                        	// exist is local to this block, so a country selection found on
	                        	// the server does not affect the language or well results.
	                        	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected non-existent \"getContextRuleCountry\" query method name=\"" + placeholder.getContextRuleCountry().getMethodName() + "\"" , placeholder, eclipseProjectName);
	                        }
						} else {
                            makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has no selected any \"getContextRuleCountry\" query method" , placeholder, eclipseProjectName);
                        }
						//getContextRuleWell
						if (placeholder.getContextRuleWell() != null)
						{
							// Well slot, with the same steps as country and language. It is the
							// last slot checked before the loop moves to the next placeholder.
							PluginMethod pluginMethod = placeholder.getContextRuleWell();
							// selected Query Method to compare it with test-data
                            boolean exist = Boolean.FALSE;
							for (PluginMethod plm : pluginMethods) {
								if (plm != null && plm.getLabel().equals(pluginMethod.getLabel()) 
                                    	&& plm.getMethodName().equals(pluginMethod.getMethodName())
                                    	&& plm.getPluginMappedName().equals(pluginMethod.getPluginMappedName()) )
								{
									exist = Boolean.TRUE;
									// check if pluginMethod.getParameters() != null - check Parameters in queryMethod
                                	if (pluginMethod.getParameters() != null) {
                                    	if (plm.getParameters() != null)
                                    	{
	                                    	// The equal sizes guard get(index) below. Without this
	                                    	// check a shorter server list would throw
	                                    	// IndexOutOfBoundsException, which the outer catch
	                                    	// would turn into a generic ERROR.
	                                    	if (plm.getParameters().size() == pluginMethod.getParameters().size()) {
	                                        	int index = 0;
	                                            // Comparison is by position, not by looking names
	                                            // up, so the selected order must match the server's.
	                                            // Example: selected (b, a) against server (a, b)
	                                            // reports two name errors.
	                                            for(PluginMethod.Parameter param : pluginMethod.getParameters()) {
	                                                // compare parameters
	                                                if(!param.getName().equals(plm.getParameters().get(index).getName())){
	                                                	
	                                                	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleWell name= " + pluginMethod.getLabel() + "\" query method, but this method has wrong parameter name=\"" + param.getName() + "\"(Should be type=\"" + plm.getParameters().get(index).getName() + "\").", placeholder, eclipseProjectName);
	                                                    if(!param.getType().equals(plm.getParameters().get(index).getType())){
	                                                    	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleWell name= " + pluginMethod.getLabel() + "\" query method, but this method has parameter name=\"" + param.getName() + "\" with wrong type=\"" + param.getType() + "\" (Should be type=\"" + plm.getParameters().get(index).getType() + "\").",  placeholder, eclipseProjectName);
	                                                    }
	                                                } else {
	                                                    if(!param.getType().equals(plm.getParameters().get(index).getType())){
	                                                    	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleWell name= " + pluginMethod.getLabel() + "\" query method, but this method has parameter name=\"" + param.getName() + "\" with wrong type=\"" + param.getType() +  "\" (Should be type=\"" + plm.getParameters().get(index).getType() + "\").", placeholder, eclipseProjectName);
	                                                    }  else
	                                                    	makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleWell name= " + pluginMethod.getLabel() + "\" query method. List of parameter is correct", placeholder, eclipseProjectName);
	                                                }
	                                                // index is advanced after both comparisons, so it
	                                                // always refers to the server parameter at the same
	                                                // position as param.
	                                                index++;
	                                            }
	                                        } else {
	                                        	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleWell name= " + pluginMethod.getLabel() + "\" query method, but this method takes " + pluginMethod.getParameters().size() + " parameters and should be " + plm.getParameters().size() + "." , placeholder, eclipseProjectName);
	                                        }
                                    	}
                                	}
	                                   else {
	                                    	// pluginMethod.getParameters() == null  - possible false error
                                        if (plm.getParameters() != null) {
                                            // Selection without a parameter list: a server method
                                            // with parameters gives an ERROR quoting its count,
                                            // for example "takes no parameters and should be 2".
                                            // Otherwise the result is OK.
                                            if (!plm.getParameters().isEmpty()) {
                                                makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleWell name= " + pluginMethod.getLabel() + "\" query method, but this method takes no parameters and should be " + plm.getParameters().size() + ".", placeholder, eclipseProjectName);
                                            } else
                                                makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleWell name= " + pluginMethod.getLabel() + "\" query method. This method has no any parameters.", placeholder, eclipseProjectName);
                                        } else
                                            makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected existing \"getContextRuleWell name= " + pluginMethod.getLabel() + "\" query method. This method has no any parameters.", placeholder, eclipseProjectName);
                                    }
								}								
							}
							// check if placeholder has pluginMethod what really exists
	                        if (!exist) {
	                        	// Reported once per unmatched slot, regardless of how many server
	                        	// methods were scanned.
	                        	makeError(result, "Placeholder \"" + placeholder.getLabel() + "\" has selected non-existent \"getContextRuleWell\" query method name=\"" + placeholder.getContextRuleWell().getMethodName() + "\"", placeholder, eclipseProjectName);
	                        }
						} else {
                            // Last result for this placeholder; nothing else is added between
                            // placeholders.
                            makeOK(result, "Placeholder \"" + placeholder.getLabel() + "\" has no selected any \"getContextRuleWell\" query method" , placeholder, eclipseProjectName);
                        }
					}
				}
				else
					makeWarning(result, eclipseProjectName);
			}
			else
				makeWarning(result, eclipseProjectName);
		}
		catch (Exception e)
		{
			// Any exception, including one from the server call, is logged and recorded as one
			// ERROR result without a placeholder. The results gathered up to that point are
			// returned together with that error entry.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			// Built inline instead of through makeError because no placeholder is attached. The
			// object is null and no path is set.
			SingleCheckResult 	res = new SingleCheckResult();
			// The exception message is concatenated as-is; a null message shows up as the text
			// null.
			res.setDescription(getName() + " could not be completed: " + e.getMessage());
			res.setRule(this);
			res.setObjectType(Utils.ResultObjectType.PLACEHOLDER);
			res.setEclipseprojectName(eclipseProjectName);
			res.setObject(null);
			res.setStatus(Utils.CheckRuleStatus.ERROR);
			result.add(res);
		}
		// Never null. With stopOn1stError the results end at the first ERROR.
		for (int i = 0; stopOn1stError && i < result.size(); i++)
			if (result.get(i).getStatus() == Utils.CheckRuleStatus.ERROR)
				return result.subList(0, i + 1);
		// Reached when stopOn1stError is off or no ERROR is present, and returns the full list
		// including OK and WARNING entries. When trimming happens above, the caller gets a subList
		// view backed by result instead.
		return result;
	}

	@Override
	public HashMap<Utils.CheckRulesParamTypes, Boolean> getNeededDataTypes() {
		// Returns the static map itself, not a copy, so a change made by a caller is seen by every
		// instance of this rule.
		return paramTypes;
	}
	
	/**
	 * Builds one ERROR result for placeholder and appends it to result. placeholder must not be
	 * null, since getRepositoryPath is called on it; every call in check passes the current loop
	 * element.
	 */
	private void makeError(List<SingleCheckResult>	result, String errorLabel, CometPlaceholder placeholder, String eclipseProjectName)
	{
		SingleCheckResult 	res = new SingleCheckResult();
		res.setDescription(errorLabel);
		res.setRule(this);
		res.setObjectType(Utils.ResultObjectType.PLACEHOLDER);
		res.setEclipseprojectName(eclipseProjectName);
		res.setObject(placeholder);
		// A failure to read the repository path is only logged. The result is still added, just
		// without a path, so an unreadable path does not drop the error itself.
		try {
			res.setPath(placeholder.getRepositoryPath());
		} catch (CometException e) {
			//if cannot get repository path...
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		res.setStatus(Utils.CheckRuleStatus.ERROR);
		result.add(res);
	}
	
	/**
	 * Same construction as makeError; the two differ only in the status they set.
	 */
	private void makeOK(List<SingleCheckResult>	result, String description, CometPlaceholder placeholder, String eclipseProjectName)
	{
		SingleCheckResult 	res = new SingleCheckResult();
		res.setDescription(description);
		res.setRule(this);
		res.setObjectType(Utils.ResultObjectType.PLACEHOLDER);
		res.setEclipseprojectName(eclipseProjectName);
		res.setObject(placeholder);
		try {
			res.setPath(placeholder.getRepositoryPath());
		} catch (CometException e) {
			//if cannot get repository path...
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		res.setStatus(Utils.CheckRuleStatus.OK);
		result.add(res);
	}
	
	/**
	 * Single WARNING for the cases with no input data or no placeholders. No placeholder is
	 * involved, so the object is null, no path is set and the description is fixed text.
	 */
	private void makeWarning(List<SingleCheckResult>	result, String eclipseProjectName)
	{
		SingleCheckResult 	res = new SingleCheckResult();
		res.setDescription("No any placeholders");
		res.setEclipseprojectName(eclipseProjectName);
        res.setRule(this);
        res.setObjectType(Utils.ResultObjectType.PLACEHOLDER);
        res.setObject(null);
        res.setStatus(Utils.CheckRuleStatus.WARNING);
        result.add(res);
	}

}
