/*
 * Reads the area.json asset into a JSONObject and turns it into lookup data held on
 * AngApplication. The lookup data covers provinces, one Cities entry per province, Regions for
 * each city that has districts, child-to-parent code maps, and code-to-name dictionaries for every
 * other top-level key. loadAreaJson gets and checks the text through readJson. parseDicts then
 * walks the keys, handing nested areas to parseCities and parseRegions and flat lists to
 * parseCodeNames. Read or JSON failures surface as DataDicNotFoundException.
 */
package com.solverex.ai.manager;

import android.content.Context;

import com.solverex.ai.R;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.exception.DataDicNotFoundException;
import com.solverex.ai.task.bean.Cities;
import com.solverex.ai.task.bean.Regions;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.IoUtil;
import com.solverex.ai.util.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据字典加载器
 *
 */
public class DataDicLoader {

    public static Context getContext() {
        return AngApplication.getContext();
    }

    /**
     * The asset stream is closed in finally whether reading succeeds or fails; any exception,
     * including the one readJson throws, is logged and rethrown as a new DataDicNotFoundException
     * carrying the same message.
     */
    public static JSONObject loadAreaJson() throws DataDicNotFoundException {
        JSONObject json = null;
        InputStream is = null;
        try {
            is = getContext().getAssets().open("area.json");
            json = readJson(is);
        } catch (Exception e) {
            AppLogger.logException(e.getMessage(), e);
            throw new DataDicNotFoundException(e.getMessage());
        } finally {
            IoUtil.closeQuietly(is);
        }
        return json;
    }

    /**
     * 解析数据字典
     */
    public static void parseDicts(JSONObject jsonDicts) throws DataDicNotFoundException {
        // Collects dictionaries for the non-area keys; it is published in the finally block, so a
        // failed parse still replaces the common dictionaries with whatever was gathered before
        // the failure.
        HashMap<String,TreeMap<Integer,String>> dicts = new HashMap<String,TreeMap<Integer,String>>();
        try {
            Iterator<String> it = jsonDicts.keys();
            if (it != null) {
                // The province, city, district and relation collections are emptied before
                // refilling, so a second parse does not append duplicates.
                AngApplication.getProvinces().clear();
                AngApplication.getCitiesArray().clear();
                AngApplication.getCityRelatedProvince().clear();
                AngApplication.getRegionsArray().clear();
                AngApplication.getRegionRelatedCity().clear();

                while (it.hasNext()) {
                    String key = it.next();
                    if ("area".equalsIgnoreCase(key)) {
                        JSONArray provinces = jsonDicts.getJSONArray(key);
                        for (int i = 0; i < provinces.length(); i++) {
                            JSONObject jsonProvince = provinces.getJSONObject(i);
                            // A missing id becomes 0; indexes maps a code to its list position,
                            // e.g. a second province with id 11 gives indexes {11: 1}.
                            int pid = jsonProvince.optInt("id");
                            AngApplication.getProvinces().codes.add(pid);
                            AngApplication.getProvinces().names.add(jsonProvince.optString("name", ""));
                            AngApplication.getProvinces().indexes.put(pid, i);
                            //市
                            Cities cities = parseCities(jsonProvince.optJSONArray("cities"),pid);
                            // Adds the province code with the province's position to the same map
                            // that parseCities keyed by city codes.
                            cities.indexes.put(pid,i);
                            AngApplication.getCitiesArray().add(cities);
                        }
                    } else {
                        // getJSONArray throws JSONException when the value is not an array, which
                        // aborts the whole parse.
                        JSONArray jsonCodeNames = jsonDicts.getJSONArray(key);
                        TreeMap<Integer,String> codeNames = parseCodeNames(jsonCodeNames);
                        dicts.put(key, codeNames);
                    }
                }
            }
        } catch (JSONException e) {
            // The JSONException text is replaced by the localized resource message; the finally
            // block still runs afterwards.
            throw new DataDicNotFoundException(getContext().getResources().getString(R.string.data_dic_not_found_exception));
        } finally {
            AngApplication.setCommonDics(dicts);
        }
    }

    /**
     * 将城市添加到列表中，返回城市对象
     */
    private static Cities parseCities(JSONArray jsonArray,int pid) {
        Cities cities = new Cities();
        cities.provinceCode = pid;
        // A province without a "cities" array gets an empty Cities.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            int cid = jsonObject.optInt("id");
            cities.codes.add(cid);
            cities.names.add(jsonObject.optString("name"));
            cities.indexes.put(cid,i);
            // Records the city-to-province link so a city code can be traced back to its province.
            AngApplication.getCityRelatedProvince().put(cid,pid);
            //区
            JSONArray regionsArray = jsonObject.optJSONArray("districts");
            // Cities without a districts array add no Regions, so positions in the regions list do
            // not line up with city positions once any city lacks districts.
            if(regionsArray != null) {
                Regions regions = parseRegions(regionsArray,cid);
                // Adds the city code with the city's position to the map keyed by district codes.
                regions.indexes.put(cid,i);
                AngApplication.getRegionsArray().add(regions);
            }
        }
        return cities;
    }

    /**
     * 将区域添加到列表中，返回区对象
     */
    private static Regions parseRegions(JSONArray jsonArray,int cid) {
        Regions regions = new Regions();
        regions.cityCode = cid;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            int did = jsonObject.optInt("id");
            regions.codes.add(did);
            regions.names.add(jsonObject.optString("name"));
            regions.indexes.put(did,i);
            // Records the district-to-city link, the second level of the child-to-parent lookup.
            AngApplication.getRegionRelatedCity().put(did,cid);
        }
        return regions;
    }

    /**
     * Unlike the area parsing, getInt and getString are strict, so an entry without id or name
     * throws; the TreeMap orders names by code, and a repeated code keeps the last name.
     */
    private static TreeMap<Integer,String> parseCodeNames(JSONArray jsonCodeNames) throws JSONException {
        TreeMap<Integer,String> codeNames = new TreeMap<Integer, String>();
        for (int i = 0; i < jsonCodeNames.length(); i++) {
            JSONObject jsonCodeName = jsonCodeNames.getJSONObject(i);
            int code = jsonCodeName.getInt("id");
            String name = jsonCodeName.getString("name");
            codeNames.put(code, name);
        }
        return codeNames;
    }

    /**
     * Empty text and malformed JSON both end in DataDicNotFoundException, while read errors from
     * IoUtil.readString propagate unchanged.
     */
    private static JSONObject readJson(InputStream inputStream) throws Exception {
        JSONObject jsonObject = null;
        String jsonString = IoUtil.readString(inputStream);
        try {
            if (!StringUtils.isEmpty(jsonString)){
                jsonObject = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            jsonObject = null;
        }
        if (jsonObject == null) {
            throw new DataDicNotFoundException(getContext().getResources().getString(R.string.data_dic_not_found_exception));
        }
        return jsonObject;
    }

}
