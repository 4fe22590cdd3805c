/*
 * Turns a JSON object into a ValueObject that carries only its numeric category, copied only for
 * the codes the two switches accept.
 */
package com.elbebex.twostore.BC;

import com.elbebex.twostore.BO.ValueObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingEngine 
{
    public ValueObject getObjectFromDictionary(JSONObject jsonData) throws JSONException
    {
        ValueObject valueObjectResult=new ValueObject();
        //Valid the type
        int cat=jsonData.getInt("cat");
        jsonData.getInt("cad");

        switch (cat) {
            case 1://Store
                valueObjectResult.setCat(cat);

                break;
            case 2:
                valueObjectResult.setCat(cat);

                break;
            case 3:
                valueObjectResult.setCat(cat);

                break;
        }
        // Codes 1 to 3 match above and 11 to 18 here, each setting the same value: cat 12 skips
        // the first switch and is set here, while cat 4 matches neither and setCat is never
        // called.
        switch (cat) {
            case 11://Organization
                valueObjectResult.setCat(cat);

                break;
            case 12://Place
                valueObjectResult.setCat(cat);

                break;
            case 13://Area
                valueObjectResult.setCat(cat);

                break;
            case 14://Campaign
                valueObjectResult.setCat(cat);

                break;
            case 15://Scale
                valueObjectResult.setCat(cat);

                break;
            case 16://CategoryProduct
                valueObjectResult.setCat(cat);

                break;
            case 17://Product
                valueObjectResult.setCat(cat);

                break;
            case 18://order
                valueObjectResult.setCat(cat);

                break;
        }
        return valueObjectResult;
    }
}
