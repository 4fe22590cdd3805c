package com.elbebex.twostore.ws;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.ImageUtils;
import com.elbebex.twostore.ws.core.API;
import com.elbebex.twostore.ws.core.WebConnection;
import com.elbebex.twostore.ws.core.WebConnectionProtocolSecurity;
import com.elbebex.twostore.ws.core.WebServiceProtocolSecurity;

import java.io.File;

import org.json.JSONObject;

/**
 * Esta clase se dedica de delegar la funcionalidad de los web service relacionados a la seguridad.
 */
public class WSSecurity {
    final String TAG = getClass().getSimpleName();
    Context context;

    //    Interfaz para el uso del WebService
    WebServiceProtocolSecurity listener;

    //    Identificador del proceso en curso
    String typeProcess;

    //    Librería Web
    WebConnection webConnection;

    public WSSecurity(final WebServiceProtocolSecurity listener, Context context) {
        this.context = context;
        this.listener = listener;

        webConnection = new WebConnection(new WebConnectionProtocolSecurity() {
            @Override
            public void connectionFinish(int codeMessage, String message) {
                Log.d( TAG, message  );
                // Codes below 400 are passed on as success; 400 and above count as failure.
                if (codeMessage < 400) {
                    listener.connectionDidFinishInLoading(codeMessage, message, typeProcess);
                } else {
                    listener.connectionDidFailWithError(codeMessage, message, typeProcess);
                }
            }

            @Override
            public void connectionFail(String error) {
                try {
                    // Connection failures use code 0 and the tag "errorServer" rather than
                    // typeProcess.
                    listener.connectionDidFailWithError(0, error, "errorServer");
                } catch (Exception e) {
                    // On a listener exception the failure is reported again with a generic
                    // message; an exception from that second call escapes.
                    error = "Error desconocido";
                    listener.connectionDidFailWithError(0, error, "errorServer");
                }
                Log.d( TAG, error  );
            }
        }, context);
    }

    /**
     * @param jsonObject parametros a enviar al WebService de login
     */
    public void login(JSONObject jsonObject) {
        typeProcess = context.getString(R.string.login);
        webConnection.RequestPOSTSecurity(API.URL_LOGIN, jsonObject);
    }

    /**
     * @param jsonObject parametros a enviar al WebService de update account
     */
    public void updateProfile(JSONObject jsonObject) {
        // Uses the same process tag as login, so the listener cannot tell a profile update from a
        // login by tag alone.
        typeProcess = context.getString(R.string.login);
        webConnection.RequestPOSTSecurity(API.URL_UPDATE_ACCOUNT, jsonObject);
    }
    /**
     * Sends the bitmap as the multipart field "image_profile" with the JSON fields.
     */
    public void updateProfile(JSONObject jsonObject,Bitmap bitmap) {
        ImageUtils imageUtils = new ImageUtils();
        // Any failure while turning the bitmap into a file falls back to a plain update without
        // the image.
        try {
            Uri tempUri = imageUtils.getImageUri(context, bitmap);
            File finalFile = new File(imageUtils.getRealPathFromURI(context,tempUri));
            typeProcess = context.getString(R.string.login);
            webConnection.RequestPOSTMultipar(API.URL_UPDATE_ACCOUNT, jsonObject,finalFile,"image_profile",context);
        }catch (Exception e){
            e.printStackTrace();
            typeProcess = context.getString(R.string.login);
            webConnection.RequestPOSTSecurity(API.URL_UPDATE_ACCOUNT, jsonObject);
        }

    }

    /**
     * @param jsonObject parametros a enviar al WebService de register user
     */
    public void register(JSONObject jsonObject) {
        typeProcess = context.getString(R.string.registerws);
        webConnection.RequestPOSTSecurity(API.URL_REGISTER, jsonObject);
    }


}
