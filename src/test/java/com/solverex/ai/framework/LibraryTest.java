/*
 * Calls helper code directly, with no screen involved. It covers the two a_2.a calls, AesCipher's
 * round trip and refusals, and DataDicLoader.parseDicts filling AngApplication's province, city,
 * district and common dictionaries from one JSON object. parseDicts is also checked for its
 * exception on malformed input.
 */
package com.solverex.ai.framework;

import com.alipay.security.mobile.module.c.a_2;
import com.solverex.ai.R;
import com.solverex.ai.app.AngApplication;
import com.solverex.ai.exception.DataDicNotFoundException;
import com.solverex.ai.manager.DataDicLoader;
import com.solverex.ai.task.bean.Cities;
import com.solverex.ai.task.bean.Regions;
import com.solverex.ai.util.AesCipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The library calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void configValueIsReadBackFromPropertyThenFromExternalFile() {
        AppHost.device();
        String id = "solverex.test.cfg";
        a_2.a(id, "设备-42");
        assertEquals("设备-42", a_2.a(id));
        System.clearProperty(id);
        assertEquals("设备-42", a_2.a(id));
    }

    /**
     * Plain, Chinese and empty text must each survive encrypt then decrypt unchanged.
     */
    @Test
    public void aesRoundTripsTextAndRefusesWhatItDidNotMake() {
        AesCipher aes = AesCipher.getInstance();
        for (String text : new String[]{"token=abc&uid=7", "拍照识菜，记录体脂", ""}) {
            assertEquals(text, aes.decrypt(aes.encrypt(text)));
        }
        // decrypt returns null rather than throwing, both for text that is not ciphertext and for
        // a well-formed string that encrypt did not produce.
        assertNull(aes.decrypt("不是密文"));
        assertNull(aes.decrypt("c29tZSBwbGFpbiB0ZXh0IGhlcmU="));
    }

    /**
     * Expected indexes follow input order: provinces 11 and 44 sit at 0 and 1, and Guangdong's
     * cities 4401 and 4403 at 0 and 1. Guangdong's own code 44 is also mapped to its province
     * index 1 in that map. Only cities with districts get a Regions entry: 1101 and 4403 do, 4401
     * does not, which gives two.
     */
    @Test
    public void parseDictsFillsAreaTreeAndCodeLists() throws Exception {
        // The regions list is emptied first because the size asserted below counts every entry in
        // it.
        AngApplication.getRegionsArray().clear();
        DataDicLoader.parseDicts(new JSONObject("{\"area\":["
                + "{\"id\":11,\"name\":\"北京\",\"cities\":[{\"id\":1101,\"name\":\"北京市\",\"districts\":"
                + "[{\"id\":110101,\"name\":\"东城区\"},{\"id\":110105,\"name\":\"朝阳区\"}]}]},"
                + "{\"id\":44,\"name\":\"广东\",\"cities\":[{\"id\":4401,\"name\":\"广州\"},{\"id\":4403,\"name\":\"深圳\","
                + "\"districts\":[{\"id\":440305,\"name\":\"南山区\"}]}]}],"
                + "\"sex\":[{\"id\":2,\"name\":\"女\"},{\"id\":1,\"name\":\"男\"}]}"));
        assertEquals(List.of(11, 44), AngApplication.getProvinces().codes);
        assertEquals(List.of("北京", "广东"), AngApplication.getProvinces().names);
        assertEquals(1, AngApplication.getProvinces().getIndexByCode(44));
        Cities guangdong = AngApplication.getCitiesArray().get(1);
        assertEquals(44, guangdong.provinceCode);
        assertEquals(List.of("广州", "深圳"), guangdong.names);
        assertEquals(Map.of(4401, 0, 4403, 1, 44, 1), guangdong.indexes);
        assertEquals(Integer.valueOf(44), AngApplication.getCityRelatedProvince().get(4403));
        assertEquals(2, AngApplication.getRegionsArray().size());
        Regions nanshan = AngApplication.getRegionsArray().get(1);
        assertEquals(4403, nanshan.cityCode);
        assertEquals(List.of(440305), nanshan.codes);
        assertEquals(Integer.valueOf(1101), AngApplication.getRegionRelatedCity().get(110105));
        // The sex entries arrive as 2 then 1 but print as 1 then 2, so the dictionary is ordered
        // by id, not by input.
        assertEquals("{1=男, 2=女}", AngApplication.getCommonDics().get("sex").toString());

        // An area given as an object instead of an array, and a sex entry without a name, must
        // each throw DataDicNotFoundException carrying the resource message.
        for (String wrong : new String[]{"{\"area\":{\"id\":11}}", "{\"sex\":[{\"id\":1}]}"}) {
            try {
                DataDicLoader.parseDicts(new JSONObject(wrong));
                fail(wrong);
            } catch (DataDicNotFoundException e) {
                assertEquals(AngApplication.getContext().getString(R.string.data_dic_not_found_exception), e.getMessage());
            }
        }
        // A province without cities is kept, with none under it.
        DataDicLoader.parseDicts(new JSONObject("{\"area\":[{\"id\":50,\"name\":\"重庆\"}]}"));
        assertEquals(List.of(50), AngApplication.getProvinces().codes);
        // The province without cities still gets a city list at the same index, with no codes in
        // it.
        assertEquals(List.of(), AngApplication.getCitiesArray().get(0).codes);
    }
}
