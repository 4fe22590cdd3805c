/*
 * Reads, deletes and saves the stored Perfil record and serializes it to a JSONObject with Gson.
 */
package com.elbebex.twostore.DAO;

import com.google.gson.Gson;
import com.elbebex.twostore.BO.Perfil;

import org.json.JSONException;
import org.json.JSONObject;

public class DAOPerfil {

    /**
     * Unlike DAOConfig.getConfig, this returns null when no profile is stored or the query fails.
     */
    public Perfil getPerfil(){
        Perfil perfil = null;

        try {
            perfil = Perfil.listAll(Perfil.class).get(0);
        }catch (Exception e){
        }

        return perfil;
    }

    /**
     * When getPerfil returns null, Gson produces the text null, and the JSONObject constructor
     * then throws JSONException.
     */
    public JSONObject getConfigJson() throws JSONException
    {
        Perfil perfil = getPerfil();

        Gson gson = new Gson();
        JSONObject json = new JSONObject(gson.toJson(perfil));
        return json;
    }


    public boolean deleteAllPerfil()
    {
        try {
            Perfil.deleteAll(Perfil.class);
            return true;
        }catch (Exception e){
            return  false;
        }
    }

    public boolean savePerfil(Perfil perfil)
    {
        try {
            perfil.save();
            return true;
        }catch (Exception e){
            return false;
        }
    }

}
