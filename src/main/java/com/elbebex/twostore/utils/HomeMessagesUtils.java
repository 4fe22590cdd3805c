/*
 * Shows at most one alert telling the user which ordering options remain when home delivery is
 * unavailable for an organization. Only organizations with localized shipping are checked. The
 * schedule test runs first and returns after its message, so the zone test runs only while
 * delivery is in schedule. Each test offers branch pickup if pickup is in schedule, otherwise
 * parcel shipping if enabled, otherwise a generic text. When both schedule and zone allow
 * delivery, nothing is shown.
 */
package com.elbebex.twostore.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elbebex.twostore.BO.Organization;
import com.elbebex.twostore.R;

public class HomeMessagesUtils {

    public static void show(Organization organization, Context context) {

        if (organization.isOrganization_localized_shipping()) {
            if (!organization.isOrganization_location_available_schedule()) {
                if (organization.isOrganization_ipickup_shipping_available_schedule())
                    showError(context, organization.getOrganization_name(), "En este momento no está disponible" +
                            " el servicio a domicilio, pero puedes pedir y" +
                            " seleccionar una sucursal para pasarlo a buscar."
                    );
                else {
                    if (organization.isOrganization_parcel_shipping())
                        showError(context, organization.getOrganization_name(), "En este momento no está disponible" +
                                " el servicio a domicilio, pero puedes pedir y" +
                                " te lo enviaremos por paquetería."
                        );
                    else
                        showError(context, organization.getOrganization_name(), "En este momento no está disponible" +
                                " el servicio a domicilio, pero puedes ver todo" +
                                " lo que tenemos para ti."
                        );
                }
                // Returning here keeps the out-of-zone check from stacking a second dialog.
                return;
            }

            if (!organization.isOrganization_location_available_zone()) {

                if (organization.isOrganization_ipickup_shipping_available_schedule())
                    showError(context, organization.getOrganization_name(), "Al parecer te encuentras fuera del área de servicio a domicilio, pero puedes pedir y" +
                            " seleccionar una sucursal para pasar a buscarlo."
                    );
                else {

                    // Without pickup or parcel shipping, the message offers choosing a delivery
                    // spot inside the coverage zone.
                    if (organization.isOrganization_parcel_shipping())
                        showError(context, organization.getOrganization_name(), "Al parecer te encuentras fuera" +
                                " del área de servicio a domicilio, pero " +
                                "puedes pedir y te lo " +
                                "enviamos por paquetería." );
                    else
                        showError(context, organization.getOrganization_name(), "Al parecer te encuentras fuera" +
                                " del área de servicio, pero puedes realizar tu " +
                                "pedido y seleccionar donde te lo enviamos en la " +
                                "zona de cobertura." );
                }

            }
        }
    }

    /**
     * Builds a themed, cancelable dialog titled with the organization name. Showing it needs a
     * Context that can host a window, such as an Activity.
     */
    private static void showError(Context context, String title, String msg) {
        AlertDialog.Builder adb;
        adb = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        adb.setTitle(title);
        adb.setMessage(msg);
        adb.setCancelable(true);
        adb.setIcon(context.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        // "Aceptar" only cancels the dialog; no further action follows.
        adb.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adb.create().show();
    }
}
