package org.solrenex.fta.android.app.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to handle the reading the configuration file from the json file.
 */
public class ConfigUtil {

    private static ConfigUtil configUtil = new ConfigUtil();
    
    private Map<String, JSONObject> configs = new HashMap<String, JSONObject>();

    private Map<String, String> idConfigs = new HashMap<String, String>();
    
    private ConfigUtil() {
    }

    /**
     * To return instance of ConfigUtil
     * @return ConfigUtil
     */
    public static ConfigUtil instance() {
        return configUtil;
    }
    
    /**
     * This method is to read and return the config json from the json name specified.
     * 
     * @param configFileName name of the file to be read, should be present in the assets/confs directory
     * @param context the context config is being displayed
     * @return JSONObject config json object
     */
    public JSONObject getConfig(String configFileName, Context context) {
        if(configs.get(configFileName) == null) {
            configs.put(configFileName, FTAUtil.readConfFile(context, configFileName));
        }
        
        return configs.get(configFileName);
    }

    /**
     * This method is to retrieve the listed config fields and store them in 
     * Map<String, String> idConfigs to avoid reading them through Json file multiple times 
     * @param configFileName - name of the file to be read, should be present in the assets/confs directory
     * @param context
     * @return Map<String, String>
     */
	public  Map<String, String> getIdConfigs(String configFileName, Context context){
		
		String defalutDateFormate = null;
		
		JSONObject mainConfigJSONObject = getConfig(configFileName + ".json", context);
		
		try {
			idConfigs.put("title", mainConfigJSONObject.getString("title"));
			idConfigs.put("type", mainConfigJSONObject.getString("type"));
			idConfigs.put("subtype", mainConfigJSONObject.getString("subtype"));
			idConfigs.put("format", mainConfigJSONObject.getString("format"));
			idConfigs.put("entryDateDestinationFormat", mainConfigJSONObject.getString("entryDateDestinationFormat"));
			
			idConfigs.put("link", mainConfigJSONObject.isNull("link")? null: mainConfigJSONObject.getString("link"));
			idConfigs.put("refreshFlag", mainConfigJSONObject.isNull("refreshFlag")? null: mainConfigJSONObject.getString("refreshFlag"));
			idConfigs.put("sort",mainConfigJSONObject.isNull("sort")? null: mainConfigJSONObject.getString("sort"));
			idConfigs.put("dateFormat", !mainConfigJSONObject.isNull("dateFormat")? mainConfigJSONObject.getString("dateFormat"): defalutDateFormate);
			idConfigs.put("issueListDateFormat", mainConfigJSONObject.isNull("issueListDateFormat")? "MMM dd,yyyy": mainConfigJSONObject.getString("issueListDateFormat"));
			idConfigs.put("currentIssueDateFormat", mainConfigJSONObject.isNull("currentIssueDateFormat")? "MMM dd,yyyy" : mainConfigJSONObject.getString("currentIssueDateFormat"));		

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return idConfigs;
	}

	
}
