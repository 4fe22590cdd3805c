/*
 * Shows the weekly opening schedule of a campaign passed in the "campaign" intent extra. onCreate
 * loads a blurred background from the campaign image. It shows a "Del … al …" date range unless
 * the scheduling is permanent, then keeps the scheduling's detail list. fillScheduling then walks
 * that list and adds one "De … a … hrs." row per entry into one of seven fixed weekday containers.
 * The two SimpleDateFormat fields turn the server's date and time strings into Date objects, and
 * DateUtils formats them for display.
 */
package com.elbebex.twostore.views.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbebex.twostore.BO.Campaign;
import com.elbebex.twostore.BO.CampaignScheduling;
import com.elbebex.twostore.R;
import com.elbebex.twostore.utils.BlurTransform;
import com.elbebex.twostore.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SchedulingDetailActivity extends AppCompatActivity {

    public Campaign promo;
    public LinearLayout layout;
    public ArrayList<CampaignScheduling> details;
    ImageView imgBackgroundScheduling;
    TextView txtDateSchedul;

    String strfrom_date ="";
    String strto_date ="";


    /**
     * Time-of-day parser for each detail's from/to strings; single pattern letters accept any
     * digit count, so both zero-padded and unpadded hours, minutes and seconds parse.
     */
    SimpleDateFormat simpleDateFormatHrs = new SimpleDateFormat("H:m:s");
    /**
     * Parser for the scheduling's hyphen-separated year-month-day from/to strings; the header
     * reads them only when the scheduling is not permanent.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d");

    /**
     * Stay null if parsing fails, and are then handed to DateUtils as they are.
     */
    Date  from_date = null;
    Date  to_date = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling_detail);
        layout = (LinearLayout) findViewById(R.id.schedulingLinear);
        txtDateSchedul = (TextView) findViewById(R.id.txtDateSchedul);
        // The campaign extra must be present and carry a scheduling object; the next line
        // dereferences it without a check.
        promo = (Campaign) getIntent().getSerializableExtra("campaign");
        imgBackgroundScheduling = (ImageView) findViewById(R.id.imgBackgroundScheduling);

        boolean is_permanent = promo.getCampaign_scheduling().is_permanent();

        Picasso.with(this).load(promo.getCampaign_image()).transform(new BlurTransform(this,25)).into(imgBackgroundScheduling);

        // A permanent campaign has no date range, so the header text is removed from the layout
        // instead of being filled.
        if (is_permanent) {
            txtDateSchedul.setVisibility(View.GONE);
        } else {

            try {
                // A ParseException on either string is only printed; whichever date was not parsed
                // keeps its previous value.
                from_date = simpleDateFormat.parse(promo.getCampaign_scheduling().getFrom_date());
                to_date = simpleDateFormat.parse(promo.getCampaign_scheduling().getTo_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            strfrom_date = promo.getCampaign_scheduling().getFrom_date();
            strto_date = promo.getCampaign_scheduling().getTo_date();

            DateUtils fromDate = new DateUtils(from_date);
            DateUtils toDate = new DateUtils(to_date);

            // Builds the Spanish header "Del <day> de <month> al <day> de <month>" from the day
            // and month parts DateUtils returns.
            String fechas = "Del "+fromDate.getDay()+" de "+fromDate.getMonth()+" al "+toDate.getDay()+" de "+toDate.getMonth();

            txtDateSchedul.setText(fechas);
        }
        // Must be assigned before fillScheduling runs, because that method iterates this list.
        details = promo.getCampaign_scheduling().getDetail();

        setToolbar();
        fillScheduling();
    }

    public void fillScheduling() {
        // onCreate already runs on the UI thread, so runOnUiThread executes this block immediately
        // rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (CampaignScheduling detail : details) {
                    // The weekday number 0 to 6 picks container sche0 to sche6; any other value
                    // leaves the sche0 container that was chosen as the default.
                    int id = detail.getWeekday();

                    LinearLayout generalLayout = (LinearLayout) View.inflate(SchedulingDetailActivity.this, R.layout.scheduling_detail_item, null);
                    //Dias de la semana
                    LinearLayout day = (LinearLayout) findViewById(R.id.sche0);
                    switch (id) {
                        case 0:
                            day = (LinearLayout) findViewById(R.id.sche0);
                            break;
                        case 1:
                            day = (LinearLayout) findViewById(R.id.sche1);
                            break;
                        case 2:
                            day = (LinearLayout) findViewById(R.id.sche2);
                            break;
                        case 3:
                            day = (LinearLayout) findViewById(R.id.sche3);
                            break;
                        case 4:
                            day = (LinearLayout) findViewById(R.id.sche4);
                            break;
                        case 5:
                            day = (LinearLayout) findViewById(R.id.sche5);
                            break;
                        case 6:
                            day = (LinearLayout) findViewById(R.id.sche6);
                            break;
                    }
                    // A weekday container is made visible only when at least one detail entry
                    // targets it.
                    day.setVisibility(View.VISIBLE);

                    Date  fromTime = null;
                    Date  toTime = null;
                    try {
                        // If a time fails to parse, its Date stays null and is still passed to
                        // DateUtils below.
                        fromTime = simpleDateFormatHrs.parse(detail.getFrom_time());
                        toTime = simpleDateFormatHrs.parse(detail.getTo_time());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    DateUtils fromutil = new DateUtils(fromTime);
                    DateUtils toutil = new DateUtils(toTime);

                    // For example, times formatted as 9:00 and 18:00 give "De 9:00 a 18:00 hrs.",
                    // in whatever form DateUtils.getTime returns.
                    String stringHrs = "De "+fromutil.getTime()+" a "+toutil.getTime()+" hrs.";

                    ((TextView)generalLayout.findViewById(R.id.txtHorarioScheduling)).setText(stringHrs);

                    // Several details with the same weekday append several rows to the same
                    // container, in list order.
                    day.addView(generalLayout);
                }
            }
        });
    }

    /**
     * Uses the layout's toolbar as the action bar with a back arrow and the title "Horarios"; the
     * home item is handled in onOptionsItemSelected.
     */
    private void setToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            actionBar.setTitle("Horarios");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so that the closing activity animates with the
        // right_in/right_out pair.
        this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Maps the same 0-based weekday numbers used by fillScheduling to Spanish names, with 0 as
     * Monday ("Lunes") and 6 as Sunday ("Domingo"); out-of-range values fall back to "Lunes".
     */
    public String getDay(int day) {
        String strDay = "Lunes";

        switch (day) {
            case 0:
                strDay = "Lunes";
                break;
            case 1:
                strDay = "Martes";
                break;
            case 2:
                strDay = "Miércoles";
                break;
            case 3:
                strDay = "Jueves";
                break;
            case 4:
                strDay = "Viernes";
                break;
            case 5:
                strDay = "Sábado";
                break;
            case 6:
                strDay = "Domingo";
                break;
        }

        return strDay;
    }
}
